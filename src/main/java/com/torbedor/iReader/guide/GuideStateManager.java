/*
 * Decides whether one-time guide hints should appear, using two stores: a small JSON guide file at
 * PATH.getGuideFilePath() holding a "newUser" string flag plus the app version it was written
 * under, and per-key booleans in SPHelperTemp that mark a guide as finished. markNewUser writes
 * the file with newUser "true" and the current version, while saveGuideVersion rewrites it with
 * newUser "false". shouldShowGuideForCode checks the per-key flag first, then the code, then the
 * file. isFirstInstall reads the separate "iReader_version" string from SPHelper.
 */
package com.torbedor.iReader.guide;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一管理新手引导相关的版本与用户状态判断。
 */
public class GuideStateManager {

    /**
     * The key embeds Device.APP_UPDATE_VERSION and the package name, so a value stored under
     * another version or package lives under a different key and is not read back here.
     */
    public static final String guideStepKey = "guideStep" + Device.APP_UPDATE_VERSION + APP.getPackageName();
    
    /**
     * isNewUserAtCurrentVersion reads the same "newUser" field by its literal string rather than
     * through this constant.
     */
    public static final String newUserKey = "newUser";
    
    public static final String guideAppVersionKey = "guideAppVersion";

    public static final String guideCompleteKey = "guideComplete";

    @Deprecated
    public static final String guideImmersiveKey = "guideImmersive";
    
    //在看更多
    public static final String readMoreKey = "read_more";
    
    public static final String readMoreCartoonKey = "read_more_cartoon";
    
    public static final String readMoreRedpointKey = "read_more_redpoint";
    
    //在看听书
    @Deprecated
    public static final String guideMergeVoiceChannelKey = "guide_merge_voice_channel";
    
    public static final String guideMergeVoiceChannelPointKey = "guide_merge_voice_channel_point";
    
    //听自己文本
    public static final String guideReadTtsKey = "guide_read_tts";
    
    @Deprecated
    public static final int guideOld17Id = 17;
    
    @Deprecated
    public static final String guideOld17Key = "guideOld17";
    
    public static final int guideOld18Id = 18;
    
    public static final String guideOld18Key = "guideOld18";

    public static final int guideOld19Id = 19;
    
    public static final String guideOld19Key = "guideOld19";
      
    public static final int guideOld20Id = 20;
    
    public static final String guideOld20Key= "guideOld20";
    
    public static final int guideOld21Id = 21;
    
    public static final String guideOld21Key = "guideOld21";
    
    public static final int guideOld22Id = 22;
    
    public static final String guideOld22Key = "guideOld22";

    public static final String guideHeadRecommendKey = "guideHeadRecommend";
    
    public static final String guideEnterCategoryKey = "guide_enter_category";
    
    public static final String guideFreeChannelKey = "guide_free_channel";
    
    public static final String guideEpubFontKey = "guide_epub_font";
    
    public static final String guideDictKey = "guideDict";

    //视频频道
    public static final String guideVideoChannelKey = "guide_video_channel";
    
    public static final String guideHalfWelfareWindowKey = "guide_half_welfare_window";

    public static final String autoHalfWelfareWindowKey = "auto_half_welfare_window";
    
    public static final String guide12Key = "guide12";
    
    // 首页书架搜索引导
    public static final String bookShelfSearchKey = "book_shelf_search";
    
    public static final String onlineHomeKey = "online_home";
    
    public static final String onlineDiscoverKey = "online_discover";

    public static final String onlineGestureBackKey = "online_gesture_back";
    
    // 听书页隐藏评论弹幕
    public static final String guideLongPressHideDanmuKey = "guide_long_press_hide_danmu";
    
    public static final String guideSendGiftKey = "guide_send_gift";
    
    public static final String guideSendGiftCartoonKey = "guide_send_gift_cartoon";
  
    public static final int guideCode101 = 101;
    /**引导点出现条件之一：新旧用户都需要引导 */
    public static final int alwaysGuideCode = 1003;
    /**(新用户)引导点出现条件之一：新用户*/
    public static final int newUserGuideCode = 1001;
    /**(老用户)引导点出现条件之一：老用户以前从未引导过 */
    public static final int oldUserGuideCode = 1002;
        
    public static final String guideNew1Key = "guideNew1";

    public static final String guideNew2Key = "guideNew2";

    @Deprecated
    public static final String guide9Key = "guide9";

    @Deprecated
    public static final String guide10Key = "guide10";

    @Deprecated
    public static final String guide11Key = "guide11";

    @Deprecated
    public static final String guideNew4Key = "guideNew4";

    @Deprecated
    public static final String guideNew5Key = "guideNew5";

    public static final String guideNew6Key = "guideNew6";

    public static final String guideNew8Key = "guideNew8";

    @Deprecated
    public static final String guideIdeaMenuKey = "guide_idea_menu";
    
    @Deprecated
    public static final String guideIdeaMenuTopKey = "guide_idea_menu_top";
    
    @Deprecated
    public static final String guideIdeaWindowKey = "guide_idea_window";
    
    public static final String guideIdeaCircelCommunicationKey = "guide_idea_circel_communication";
    
    @Deprecated
    public static final String guideIdeaMenuBottomKey = "guide_idea_menu_bottom";

    public static final String privateNoeKey = "privateNoe";

    @Deprecated
    public static final String guideIdeaVisibleKey = "guide_idea_visible";

    public static final String guideReadBottomMenuKey = "guideReadBottomMenu";

    public static final String guideNew12Key = "guideNew12";

    public static final String guideNew13Key = "guideNew13";

    public static final String guideNew14Key = "guideNew14";

    //—————————————书单—————————————

    public static final String booklistDetailKey = "booklist_detail";
    
    public static final String guideHighlightKey = "guideHighlight";
    
    public static final String booklistSelfKey = "booklist_self";
    
    public static final String booklistSelf2Key = "booklist_self2";
    
    
    /**
     * 检测是否为第一次安装
     */
    public static boolean isFirstInstall() {
        // An absent or empty "iReader_version" counts as a first install; once any non-empty value
        // is stored there, this returns false.
        return TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""));
    }

    /**
     * Whether the new-user guides are on: only for a first install, which also starts without
     * a splash ad (WelcomeActivity's delayedInitAdSdkFlag).
     */
    public static boolean isEnabled() {
        return isFirstInstall();
    }

    /**
     * 检测当前版本是否为新手
     */
    public static boolean isNewUserAtCurrentVersion() {
        String content = FILE.read(PATH.getGuideFilePath());
        // Empty content means there is no usable record, so the user is not treated as new.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        boolean newUser = false;
        boolean versionEquals = false;
        try {
            JSONObject jsonObject = new JSONObject(content.toString());
            // Both values are stored as JSON strings, not booleans, so only the exact text "true"
            // counts as a new user.
            String newUserValue = jsonObject.optString("newUser", "false");
            // 没有保存app版本时按当前版本处理
            String guideAppVersion = jsonObject.optString(guideAppVersionKey, Device.APP_UPDATE_VERSION);
            newUser = "true".equals(newUserValue) ;
            // Example: a file written by markNewUser under version A and read after an update to
            // version B gives versionEquals false, so the result is false.
            versionEquals = Device.APP_UPDATE_VERSION.equals(guideAppVersion);
        } catch (JSONException e) {
            // A parse failure leaves both flags false, so the method returns false.
            e.printStackTrace();
        }

        return newUser && versionEquals;
    }

    /**
     * 根据版本号存引导数据<br>
     * 注意此时的数据都已经变成老用户了
     * 
     * @param appVersion 应用版本号
     */
    public static void saveGuideVersion(String appVersion) {
        // A null or empty version falls back to the current build's version.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = Device.APP_UPDATE_VERSION;
        }
        try {
            // A fresh object replaces the whole file, so any other fields are dropped; afterwards
            // newUser is always "false" and shouldShowGuideForCode treats the user as old.
            JSONObject jsonObject = new JSONObject();
            // 新老用户
            jsonObject.put("newUser", "false");
            jsonObject.put(guideAppVersionKey, appVersion);

            FILE.writeFile(jsonObject.toString().getBytes("UTF-8"), PATH.getGuideFilePath());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 判断引导项是否显示
     * @param guideKey 某些引导项需要统计的引导key
     * @param guideCode 某些引导项只区分新旧用户的code
     * @return true 代表显示false代表不显示
     */
    public static boolean shouldShowGuideForCode(String guideKey, int guideCode) {
        // 已经标记过的引导不再显示
        boolean oldUserJudge1 = !SPHelperTemp.getInstance().getBoolean(guideKey, false);
        // A key already marked true is never shown again, whatever code is passed.
        if (!oldUserJudge1){
            return false;
        }
        // This code returns before the guide file is read, and returning true never marks the key,
        // so the key keeps showing until it is set to true in SPHelperTemp.
        if (guideCode == alwaysGuideCode){
            return true;
        }
        // 引导文件中记录的是否为新用户
        boolean userJudge = false;
        try {
            File guideFile = new File(PATH.getGuideFilePath());
            // When the file is missing, userJudge stays false and the user is treated as old:
            // oldUserGuideCode shows, and newUserGuideCode falls through to marking the key.
            if (guideFile.exists()) {
                String content = FILE.read(PATH.getGuideFilePath());
                // An existing but empty file returns false without marking the key, so the same
                // check runs again on the next call.
                if (TextUtils.isEmpty(content)) {
                    return false;
                }
                JSONObject jsonObject = new JSONObject(content.toString());
                String newUserValue = jsonObject.optString(newUserKey, "false");
                // 新用户true，老用户false
                userJudge = "true".equals(newUserValue);
            }
        } catch (Exception e) {
            // A read or JSON error leaves userJudge false, which is handled the same way as an old
            // user.
            e.printStackTrace();
        }
        // As with alwaysGuideCode, showing the guide here does not mark the key, so it is shown on
        // every call until the key is set to true in SPHelperTemp.
        if (guideCode == newUserGuideCode && userJudge){
            // 新用户显示
            return true;
        }
        if (guideCode == oldUserGuideCode && !userJudge){
            // 老用户显示
            return true;
        }
        // 存入数据库，下次不在显示这个引导
        SPHelperTemp.getInstance().setBoolean(guideKey, true);
        // Reached when the code and the user type do not match, or the code is none of the three;
        // the key has just been marked, so later calls stop at the first check. Example:
        // newUserGuideCode with the file saying "false" marks the key, and the guide stays hidden
        // even if markNewUser later writes "true".
        return false;
    }
    
    /**
     * 新旧用户均显示的引导，标记之后不再显示
     * @param guideKey 引导key
     */
    public static boolean shouldShowGuideOnce(String guideKey) {
        // Because alwaysGuideCode returns before any marking, the key must be set to true in
        // SPHelperTemp for this to start returning false.
        return shouldShowGuideForCode(guideKey, alwaysGuideCode);
    }

    // 保存第一次新用户
    public static void markNewUser() {
        // Overwrites the guide file with newUser "true" tied to the current version;
        // isNewUserAtCurrentVersion then returns true until the version changes or
        // saveGuideVersion replaces the file.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(newUserKey, "true");
            jsonObject.put(guideAppVersionKey, Device.APP_UPDATE_VERSION);

            // The file is written as UTF-8 bytes, and any failure is only printed, so a failed
            // write leaves the earlier file (or none) in place.
            FILE.writeFile(jsonObject.toString().getBytes("UTF-8"), PATH.getGuideFilePath());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
