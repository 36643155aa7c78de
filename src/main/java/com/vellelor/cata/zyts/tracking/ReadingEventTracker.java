/*
 * Sends analytics events for the reading page. Each method fills a new EventMapData with page type
 * reading, the caller's page name and key, and a fixed result type and block, then passes it to
 * Util as a click or exposure event.
 */
package com.vellelor.cata.zyts.tracking;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

public class ReadingEventTracker {
    /**
     * Shares the In_gift result type with clickGift but reports the status_bar block.
     */
    public static void clickStatusBar(String page_key, String page_name) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = page_name;
        data.page_key = page_key;
        data.cli_res_type = "In_gift";
        data.block_type = "status_bar";
        data.block_name = "状态栏";
        Util.clickEvent(data);
    }

    /**
     * Differs from clickGift only in its result type, In_gift_win.
     */
    public static void clickGiftWin(String page_key, String page_name) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = page_name;
        data.page_key = page_key;
        data.cli_res_type = "In_gift_win";
        data.block_type = "gift";
        data.block_name = "礼物模块";
        Util.clickEvent(data);
    }

    /**
     * Takes the page key as an int, e.g. 42 becomes "42", and is the only method here reporting
     * through Util.showEvent.
     */
    public static void showGift(int  page_keyInt, String page_name) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = page_name;
        data.page_key = String.valueOf(page_keyInt);
        data.cli_res_type = "expose";
        data.block_type = "gift";
        data.block_name = "礼物模块";
        Util.showEvent(data);
    }

    public static void clickGift(String page_key, String page_name) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = page_name;
        data.page_key = page_key;
        data.cli_res_type = "In_gift";
        data.block_type = "gift";
        data.block_name = "礼物模块";
        Util.clickEvent(data);
    }
}
