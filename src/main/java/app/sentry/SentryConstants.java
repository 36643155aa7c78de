/*
 * Shared Sentry settings kept as static fields: a DSN, tag and event names, and the platform
 * label. Only the two error tags are final, so the remaining fields can be reassigned at runtime.
 */
package app.sentry;

public class SentryConstants {
    public static String dsn = "https://YOUR_SENTRY_KEY@sentry.example/134";
    public static final String channelErrorTag = "get_channel_error";
    public static final String httpErrorTag = "http_error";
    public static String eventTag = "android_event_tag";
    public static String adRuleAlertTag = "android$$ad$$rule$$alert";
    public static String strategyExceptionEvent = "策略异常警报事件";

    public static String platform = "android";

    public static boolean initialized = false;
}
