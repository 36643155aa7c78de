/*
 * Receives load events from a WindowWebView. WindowWebView sends the page title as msg for TITLE,
 * and an empty string for FINISHED and ERROR.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface WebEventListener {
    //类型定义
    public static final int START = 1; //开始
    public static final int TITLE = 2; //标题
    public static final int FINISHED = 3; //完成
    public static final int ERROR = 4; //错误

    public void onWebEvent(WindowWebView webview, int type, Object msg);
}
