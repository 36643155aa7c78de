/*
 * Builds the read-aloud settings panel: a speed seek bar, two tappable voice lists, a sleep-timer
 * display, an optional ting entry and an exit button, all tinted from ReadMenuAdapter. Callers
 * must call init (and showRelationTing if wanted) before build, because build reads those fields
 * when it creates the views. Taps, list picks and speed changes go to the ListenerTTSControl set
 * by setListener. setTTSCheckText and setTTSTimeout then sync the highlighted voice and the timer
 * text with the player state.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.tools.DeviceFlags;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSControl;

/**
 * 阅读页面设置TTS窗口
 */
public class WindowReadTTS extends WindowBase {

    private LinearLayout voiceContainer;
    private String[] voiceIds, qualityIds, voiceNames, qualityNames;
    /**
     * selectedGroup picks the container that is highlighted next (0 means voiceContainer, anything
     * else qualityContainer); lastSelectedGroup and selectedVoiceIndex record the highlight that
     * is currently shown, so it can be reset later.
     */
    private int speedValue, timeoutMinutes, selectedVoiceIndex, selectedGroup, lastSelectedGroup, supplierType;

    private ImageView timeoutIcon;
    private TextView timeoutText, supplierText;
    private LinearLayout qualityContainer;

    private ListenerTTSControl listener;

    /**
     * Defaults to false, so the ting view is hidden unless showRelationTing runs before build.
     */
    private boolean relationVisible;

    private RelativeLayout tingView;
    private Line_SeekBar speedSeekBar;
    private View exitView;

    public WindowReadTTS(Context context) {
        super(context);
    }

    public WindowReadTTS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadTTS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 加载配音列表
    private void initVoices() {
        // Voice items are built with type 0 and quality items with type 1; addVoiceViews picks the
        // container and click handler from that type.
        addVoiceViews(voiceIds, voiceNames, 0); // 添加配音列表
        addVoiceViews(qualityIds, qualityNames, 1); // 添加音质列表
    }

    /**
     * 设置二级菜单的checked状态
     *
     * @param container 容器对象
     * @param index     指定索引值
     * @param color     要修改的颜色值
     * @return 生效的索引值
     */
    private int highlightVoice(ViewGroup container, int index, int color) {
        // An index past the end falls back to the first item. For example, with 3 children index 5
        // becomes 0. The next check still skips coloring when the container is empty.
        if (container != null && index >= container.getChildCount())
            index = 0;
        if (container != null && index < container.getChildCount()) {
            ((TextView) container.getChildAt(index).findViewById(R.id.tts_voice)).setTextColor(color);
        }
        // The adjusted index is returned even when nothing was colored, so the caller stores a
        // valid position.
        return index;
    }

    private boolean addVoiceViews(String[] ids, String[] names, int type) {
        if (ids == null || names == null)
            return false;
        for (int i = 0, n = ids.length; i < n; ++i) {
            // The item's position, id and display name are stored as view tags so onVoiceItemClick
            // can read them back without an index lookup.
            ViewGroup item = (ViewGroup) mInflater.inflate(R.layout.tts_block_voices, null);
            TextView voice = ((TextView) item.findViewById(R.id.tts_voice));
            item.setTag(R.id.tts_voice_index_key, i);
            item.setTag(R.id.tts_voice_ids_key, ids[i]);
            item.setTag(R.id.tts_voice_name_key, names[i]);
            voice.setText(names[i]);
            voice.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
            // Items in voiceContainer report through onVoiceItemClick with isQuality true, which
            // makes selectedGroup 0 and matches the container updateVoiceSelection then repaints.
            if (type == 0) {
                item.setOnClickListener(qualityClickListener);
                voiceContainer.addView(item);
            } else {
                item.setOnClickListener(voiceClickListener);
                qualityContainer.addView(item);
            }
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    private void updateTimeoutText() {
        // 设置定时图标和文本
        if (timeoutMinutes <= 0) {
            timeoutText.setText("00:00");
            timeoutText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
            timeoutIcon.setImageResource(R.drawable.img_clock_selector);
        } else {
            timeoutText.setText(timeoutMinutes + ":00");
            timeoutText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
            timeoutIcon.setImageResource(ReadMenuAdapter.getReadMenuTTSClockRes());
        }
    }

    private void updateVoiceSelection(int index) {
        int menu = ReadMenuAdapter.getReadMenuTextColor();
        int color = ReadMenuAdapter.getReadMenuTextRedColor();
        // Repaint the previous highlight in the normal color first, then paint the new one red.
        // The stored group and index then describe what is actually shown.
        ViewGroup old = lastSelectedGroup == 0 ? voiceContainer : qualityContainer;
        highlightVoice(old, selectedVoiceIndex, menu);
        old = (selectedGroup == 0 ? voiceContainer : qualityContainer);
        selectedVoiceIndex = highlightVoice(old, index, color);
        lastSelectedGroup = selectedGroup;
    }

    private int indexOf(String name, String[] array) {
        // A null name or array, or no match, yields 0. For example, "b" in {"a","b"} gives 1,
        // while "z" gives 0, so the first item gets highlighted.
        int index = 0;
        int n = (name == null || array == null) ? 0 : array.length;
        for (int i = 0; i < n; ++i) {
            if (array[i].equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void addBottomBackground() {
        // 不要默认的背景色
    }

    @Override
    public void build(int type) {
        super.build(type);
        enableAnimation();// 开启进场动画
        ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.pop_read_tts, null);
        // Only the left padding comes from DeviceFlags; the other three sides are zeroed.
        view.setPadding(DeviceFlags.getPaddings()[0],0,0,0);
        view.setBackgroundResource(ReadMenuAdapter.getTTSWindowBgRes());
        tingView = view.findViewById(R.id.tts_text_ting_view);
        voiceContainer = (LinearLayout) view.findViewById(R.id.tts_voices);
        qualityContainer = (LinearLayout) view.findViewById(R.id.tts_voices_quality);
        timeoutIcon = (ImageView) view.findViewById(R.id.tts_timeout);
        speedSeekBar = (Line_SeekBar) view.findViewById(R.id.tts_speed);
        exitView = view.findViewById(R.id.tts_exit);
        // The supplier label only appears when init received supplierType 1; otherwise
        // supplierText stays null.
        if (supplierType == 1) {
            supplierText = (TextView) view.findViewById(R.id.supplier);
            supplierText.setVisibility(View.VISIBLE);
            supplierText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
        }
        timeoutText = (TextView) view.findViewById(R.id.tts_timeout_str);
        timeoutText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
        // 初始化语速
        Aliquot start = new Aliquot("慢", 0, 1);
        Aliquot end = new Aliquot("快", 0, 0);
        start.mAliquotValue = 0 - 1;
        end.mAliquotValue = 1;
        // speedValue from init is the seek bar's starting value, so init must precede build.
        speedSeekBar.init(100, 1, speedValue, start, end, false);
        initVoices(); // 加载配音列表
        updateTimeoutText();
        // Listeners are attached after the view is added. Visibility of the ting view depends on
        // relationVisible as set before this call.
        addButtom(view);

        // 设置子控件事件
        if (!relationVisible) {
            tingView.setVisibility(View.GONE);
        }
        tingView.setOnClickListener(clickListener);
        timeoutText.setOnClickListener(clickListener);
        timeoutIcon.setOnClickListener(clickListener);
        speedSeekBar.setListenerSeek(seekListener);
        exitView.setOnClickListener(clickListener);

        // 按阅读菜单主题设置进度条样式
        speedSeekBar.setThumbDrawable(ReadMenuAdapter.getReadMenuSeekBarThumbDrawable());
        speedSeekBar.setProgressDrawables(ReadMenuAdapter.getReadMenuBgDrawable(), ReadMenuAdapter.getReadMenuSeekBarProgressDrawable());
        speedSeekBar.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
    }

    public void hideRelationTing() {
        relationVisible = false;
    }

    public void init(int speed, int timeout, String[] voiceIds, String[] voiceNames,
            String[] qualityIds, String[] qualityNames, int supplierType) {
        this.speedValue = speed;
        this.timeoutMinutes = timeout;
        this.voiceIds = voiceIds; // 播放器配音清单
        this.qualityIds = qualityIds; // 播放器音色清单
        this.voiceNames = voiceNames; // 播放器配音名称清单
        this.qualityNames = qualityNames; // 播放器音色名称清单
        this.supplierType = supplierType;
    }

    public void setListener(ListenerTTSControl listener) {
        this.listener = listener;
    };

    public void setTTSCheckText(int group, String voiceText, String qualityText) {
        selectedGroup = group;
        // The group decides which id array is searched and which text is matched; the other text
        // argument is ignored.
        int index = group == 0 ? indexOf(voiceText, voiceIds) : indexOf(qualityText, qualityIds);
        updateVoiceSelection(index);
    }

    public void setTTSTimeout(int timeout) {
        timeoutMinutes = timeout;
        updateTimeoutText();
        // Only positive timeouts log the selection event; cancelling (-1) or 0 updates the text
        // silently.
        if (timeout > 0) {
            ArrayMap<String, String> param = new ArrayMap<>();
            param.put("set", String.valueOf(timeout));
            BEvent.event("TTS_timing_select", param);
        }
    }

    public void showRelationTing() {
        relationVisible = true;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 关闭窗口
            if (v == exitView) {
                if (listener != null) {
                    listener.onExit();
                }
            } else if (v == timeoutIcon || v == timeoutText) { // 设置定时
                if (listener != null) {
                    listener.onShowTimeout();
                    // The timing event is logged only when a listener exists to open the timer
                    // dialog.
                    BEvent.event("TTS_timing");
                }
            } else if (v == tingView) {
                if (listener != null) {
                    listener.onRelationTingClick();
                }
            }
        }
    };
    private OnClickListener voiceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onVoiceItemClick(v, false);
        }
    };
    private OnClickListener qualityClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onVoiceItemClick(v, true);
        }
    };

    private void onVoiceItemClick(View v, boolean isQuality) {
        boolean success = true;
        if (listener != null) {
            // These tags are set in addVoiceViews; the index cast expects the Integer stored
            // there.
            int index = (Integer) v.getTag(R.id.tts_voice_index_key);
            String ids = (String) v.getTag(R.id.tts_voice_ids_key);
            String names = (String) v.getTag(R.id.tts_voice_name_key);
            if (isQuality) {
                success = listener != null ? listener.canChangeVoice(0, ids) : true;
            } else {
                success = listener != null ? listener.canChangeVoice(1, ids) : true;
            }
            // A veto from canChangeVoice leaves the highlight and selectedGroup unchanged and
            // skips onChangeVoice.
            if (!success)
                return;
            // selectedGroup is set before updateVoiceSelection, which reads it to choose the
            // container for the new highlight.
            selectedGroup = !isQuality ? 1 : 0;
            listener.onChangeVoice(selectedGroup, ids, names);
            updateVoiceSelection(index);
        }
    }

    private ListenerSeek seekListener = new ListenerSeek() {

        @Override
        public void onSeek(View v, int progress, int total) {
            if (listener != null) {
                // Every seek report is forwarded as-is; total is not used.
                listener.onChangeSpeed(progress);
            }
        }

        @Override
        public void adjust(View v, int current, int delta) {
        }
    };
}
