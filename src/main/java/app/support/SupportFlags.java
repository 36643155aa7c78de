package app.support;

/**
 * One-shot flags between screens: showPluginInfo asks the about page to show its plug-in info
 * row the next time it is shown (it clears the flag).
 */
public class SupportFlags {
    public static volatile boolean showPluginInfo;
}
