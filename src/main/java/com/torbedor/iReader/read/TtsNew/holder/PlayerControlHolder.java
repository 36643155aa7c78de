/*
 * Puts a PlayControllerLayout into a list row and feeds it the page's ControlBean. A full bind
 * hands the whole bean to the layout. A partial bind reads each payload name and calls only the
 * matching update method of the layout, passing the fields that method needs. Any other kind of
 * HolderBean leaves the controls as they were.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;
import android.view.ViewGroup;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerLayout;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

/**
 * The controls row of the player page. The payload names the part of the ControlBean that
 * changed, so only that part is shown again.
 */
public class PlayerControlHolder extends BaseHolder<PlayControllerLayout> {

    public PlayerControlHolder(Context context, BasePresenter presenter) {
        super(new PlayControllerLayout(context), presenter);
        // Full width, and as tall as the layout's three rows of controls.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bind(HolderBean data, int position) {
        super.bind(data, position);
        // Only a ControlBean can be shown; for any other bean, only data and position are stored.
        if (data instanceof TTSPlayPage.ControlBean) {
            contentView.bind((TTSPlayPage.ControlBean) data);
        }
    }

    @Override
    public void bindWithPayloads(HolderBean data, int position, List<Object> payloads) {
        // This path never calls the parent bind, so data and position keep the values of the last
        // full bind.
        if (!(data instanceof TTSPlayPage.ControlBean)) {
            return;
        }
        TTSPlayPage.ControlBean bean = (TTSPlayPage.ControlBean) data;
        // Payloads are handled in order, and an empty list changes nothing. For example,
        // ["progress", "updateSpeed"] moves the bar and times, then sets the speed text.
        for (Object payload : payloads) {
            // String.valueOf turns a null payload into "null", which falls through to the default
            // case.
            String name = String.valueOf(payload);
            switch (name) {
                case "progress":
                    contentView.updateProgress(bean.progress, bean.totalDuration);
                    break;
                case "updatePlayeStatus":
                    contentView.updatePlayStatus(bean.playStatus);
                    break;
                case "updateNextPreButtonStatus":
                    contentView.updateChapterNav(bean.isHasPreChap, bean.isHasNextChap);
                    break;
                case "updateMeunCount":
                    contentView.updateMenuCount(bean.menuCount);
                    break;
                case "updateSpeed":
                    contentView.updateSpeed(bean.speed);
                    break;
                case "updateTiming":
                    contentView.updateTiming(bean.alarmText);
                    break;
                case "updatePlayerVoice":
                    contentView.updateVoice(bean.voiceName);
                    break;
                case "updateDownloadText":
                    contentView.updateDownload(bean.downloadText, bean.isHasDownload);
                    break;
                case "updateDownloadVisible":
                    contentView.updateDownloadVisible(bean.downloadVisible);
                    break;
                case "updateSeekEnable":
                    contentView.updateSeekEnable(bean.isSeekEnable);
                    break;
                // Any unknown name rebinds the whole bean, once for each unknown payload in the
                // list.
                default:
                    contentView.bind(bean);
                    break;
            }
        }
    }
}
