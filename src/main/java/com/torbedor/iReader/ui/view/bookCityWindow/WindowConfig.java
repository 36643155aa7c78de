/*
 * Popup settings filled from a JSON string by parseJson. Missing keys take the defaults given
 * there: size 3, empty strings, mask_close true, and the other flags false. If the JSON cannot be
 * parsed, the exception is printed and every field keeps its earlier value, because the parse
 * fails before any field is assigned. Note that the key "is_close" fills closeable.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowConfig {
    /**
     * 新样式弹窗：尺寸等级 1小，2中，3大
     */
    public int size;
    public String url;
    /**
     * 网页内容
     */
    public String html;
    /**
     * 弹窗标题
     */
    public String title;
    /**
     * 弹窗样式
     */
    public String style;
    /**
     * 是否带背景蒙版
     */
    public boolean mask;
    /*是否显示关闭按钮*/
    public boolean closeable;
    /*点击蒙黑层是否能关闭*/
    public boolean maskClose = true;
    /**
     * 背景蒙层是否透明
     */
    public boolean maskTransparent;

    public void parseJson(String json) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            size = obj.optInt("size", 3);
            url = obj.optString("url", "");
            html = obj.optString("html", "");
            title = obj.optString("title", "");
            style = obj.optString("style", "");
            mask = obj.optBoolean("mask", false);
            closeable = obj.optBoolean("is_close", false);
            maskClose = obj.optBoolean("mask_close", true);
            maskTransparent = obj.optBoolean("mask_transparent", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
