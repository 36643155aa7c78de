/*
 * Names the log topics as public static strings, one field per topic, whose values are the topic
 * strings themselves. All fields except failedSilentEvent are non-final, so any code can reassign
 * them at runtime.
 */
package com.vellelor.cata.zyts.logupload;

/**
 * 日志话题
 */
public class LogTopics {
    public static String topic = "topic";
    public static String userExperienceEvent = "android.ireader.user.experience";
    public static String readingPartyPlayEvent = "app.reading_party.play";
    public static String localBookRecEvent = "book.local.rec";
    public static String failedEvent = "android.ireader.failed";
    public static String userStaticEvent = "android.ireader.user.static";
    public static String networkExceptionEvent = "android.ireader.networking.exception";
    public static String treaderExceptionEvent = "android.treader.exception";
    public static String clickLogEvent = "android.ireader.clicklog ";
    public static String localTxtUploadEvent = "android.ireader.localtxt.upload";
    public static String userBehaviorEvent = "android.treader.user.behavior";
    public static String failedResendEvent = "ireader.failed.resend";
    public static String userClickEvent = "ireader.user.click";
    public static String realtimeEvent = "android.ireader.realtime.event";
    public static String userFeedbackEvent = "android.ireader.user.feedback";
    public static String userBehaviorV2Event = "android.ireader.user.behaviorv2";
    /**
     * Differs from userBehaviorEvent only in the second dot-separated part of its value.
     */
    public static String userBehaviorAltEvent = "android.ireader.user.behavior";
    public static String shownRtEvent = "ireader.user.shown.rt";
    public static String toufangEvent = "v6.php.toufang";
    public static String userAllAppsEvent = "ireader.user.allapps";
    public static String readTimeEvent = "dj.read.time";
    public static String userShownEvent = "ireader.user.shown";
    public static String adShowNrtEvent = "ad.show.nrt";
    public static String commercialAdEvent = "dj.commercial.ad";
    public static String readTimeRtEvent = "dj.read.time.rt";
    public static String userRashPushEvent = "user.rash.push";
    public static String clientDataEvent = "android.ireader.user.clientdata";
    public static String ireaderExceptionEvent = "android.ireader.exception";
    public static String clickNrtEvent = "ireader.user.clicknrt";
    /**
     * The ad-show logs that AdEventLogHelper keeps in files and uploads later (not in real time),
     * and their AB-group copy.
     */
    public static String TOPIC_AD_EVENT = adShowNrtEvent;
    /**
     * TOPIC_AD_EVENT above copies adShowNrtEvent's value once, at class initialization, so a later
     * reassignment of adShowNrtEvent does not change it; this AB-group topic is a literal of its
     * own.
     */
    public static String TOPIC_AD_AB_EVENT = "ad.show.ab.nrt";

    /**
     * Being final with a literal value, it is a compile-time constant and is inlined into code
     * that reads it, unlike the fields above.
     */
    public final static String failedSilentEvent = "android.ireader.failed.slient";// 静默上报接口


}
