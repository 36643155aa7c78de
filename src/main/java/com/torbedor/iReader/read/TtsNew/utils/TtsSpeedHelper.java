/*
 * Holds the option lists for the TTS stop timer and playback speed, and applies a chosen speed.
 * Static initialization builds every list once. legacySpeedOptions gets the first seven speed
 * beans, and on Android 6.0 and up two faster options are then added to speedOptions only.
 * getSpeedOptions picks the legacy list when the stored plugin version is below 376; applySpeed
 * and applySpeedByLabel look up an option in that list and pass its duration to the read config.
 * saveSpeed stores a speed and forwards it to the voice media player.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Build;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;

import java.util.ArrayList;

/**
 * tts语速辅助类，提供时长、语速设置
 */
public class TtsSpeedHelper {
    public static final String timerLabel = "定时停止播放";
    public static final String speedLabel = "当前语速";
    
    /** 默认装载不开启、听完本章、15分钟、30分钟、60分钟、90分钟 */
    public static final ArrayList<TTSSelectBean> timerOptions;
    /** 默认装载0.5-2.0x，23及以上版本增加2.5x、3.0x各档位倍速 */
    public static final ArrayList<TTSSelectBean> speedOptions;
    /** 0.5-2.0x倍速档位，tts插件版本低于376时使用 */
    public static final ArrayList<TTSSelectBean> legacySpeedOptions;
    
    static {
        timerOptions = new ArrayList<TTSSelectBean>();
        // -1 and -2 go with the two labels that are not minute counts; the other entries carry a
        // number of minutes.
        timerOptions.add(createOption("不开启", -1)); 
        timerOptions.add(createOption("听完本章", -2)); 
        timerOptions.add(createOption("15分钟", 15)); 
        timerOptions.add(createOption("30分钟", 30)); 
        timerOptions.add(createOption("60分钟", 60)); 
        timerOptions.add(createOption("90分钟", 90)); 
        
        speedOptions = new ArrayList<TTSSelectBean>();
        // For speed options the duration field holds the value later passed to changeTTSSpeedTo,
        // not a time. Each label must be a number followed by exactly one character, because
        // saveSpeed and applySpeed parse it by dropping the last character.
        speedOptions.add(createOption("0.5X", 1)); 
        speedOptions.add(createOption("0.75X", 20)); 
        speedOptions.add(createOption("1.0X", 50)); 
        speedOptions.add(createOption("1.25X", 58));
        speedOptions.add(createOption("1.5X", 73));
        speedOptions.add(createOption("1.75X", 83)); 
        speedOptions.add(createOption("2.0X", 100));
        
        legacySpeedOptions = new ArrayList<TTSSelectBean>();
        // Copies references taken before the API check, so the legacy list stays capped at 2.0X
        // and shares the same bean objects with speedOptions.
        legacySpeedOptions.addAll(speedOptions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0 
            speedOptions.add(createOption("2.5X", 125));
            speedOptions.add(createOption("3.0X", 150));
        }
    }
    
    /**
     * Matches by comparing the value with each label's numeric part, so two-decimal labels such
     * as "1.25X" match too. Values with no matching label are ignored silently.
     */
    public static void applySpeed(float speedVal) {
        // Old plugins offer nothing above 2.0X, so a request of 2.5 is lowered to 2.0, matches
        // "2.0X" and sets 100.
        if (SPHelperTemp.getInstance().getFloat("tts_plug_version", 0) < 376) {
            speedVal = speedVal > 2.0f ? 2.0f : speedVal;
        }
        
        TTSSelectBean speedOption = null;
        for (TTSSelectBean bean : getSpeedOptions()) {
            String label = bean.content;
            // The 0.05 tolerance absorbs float error; for example, 1.0 matches "1.0X" and sets 50,
            // while 1.1 matches no label.
            if (Math.abs(Float.parseFloat(label.substring(0, label.length() - 1)) - speedVal) < 0.05f) {
                speedOption = bean;
                break;
            }
        }
        
        if (speedOption == null) {
            return;
        }
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(speedOption.duration);
    }

    /**
     * Exact, case-sensitive match on the full label, such as "1.5X"; label must not be null, since
     * equals is called on it.
     */
    public static void applySpeedByLabel(String label) {
        TTSSelectBean speedOption = null;
        for (TTSSelectBean bean : getSpeedOptions()) {
            if (label.equals(bean.content)) {
                speedOption = bean;
                break;
            }
        }
        
        if (speedOption == null) {
            return;
        }
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(speedOption.duration);
    }
    
    private static int minutesToSeconds(int minutes) {
        return minutes * 60;
    }
    
    private static TTSSelectBean createOption(String content, int duration) {
        TTSSelectBean item = new TTSSelectBean();
        item.content = content;
        item.duration = duration;
        return item;
    }
    
    public static ArrayList<TTSSelectBean> getSpeedOptions() {
        // Read on every call, so a change in the stored plugin version takes effect without
        // rebuilding the lists.
        return SPHelperTemp.getInstance().getFloat("tts_plug_version", 0) < 376 ? legacySpeedOptions : speedOptions;
    }

    /**
     * Clamps to 2.0 below API 23, matching the absence of the 2.5X and 3.0X options there. It then
     * reads the stored value back and sets that on the player.
     */
    public static void saveSpeed(TTSSelectBean selectedOption) {
        String content = selectedOption.content;
        String speedString = content.substring(0, content.length() - 1);
        float speedValue = Float.parseFloat(speedString);
        
        if (Build.VERSION.SDK_INT < 23 && speedValue > 2.0f) {
            speedValue = 2.0f;
        }
        
        SPHelper.getInstance().seFloat("key_voice_speed", speedValue);
        VoiceMediaManager.getInstance().setSpeed(
                SPHelper.getInstance().getFloat("key_voice_speed", 1.0f));
    }

    /**
     * Drops the view references held by each option; legacySpeedOptions holds the same beans, so
     * they are cleared as well.
     */
    public static void clearSpeedViews() {
        if (speedOptions != null) {
            for (TTSSelectBean option : speedOptions) {
                option.imageView = null;
                option.textView = null;
            }
        }
    }

    public static void clearTimerViews() {
        if (timerOptions != null) {
            for (TTSSelectBean timer : timerOptions) {
                timer.imageView = null;
                timer.textView = null;
            }
        }
    }
}
