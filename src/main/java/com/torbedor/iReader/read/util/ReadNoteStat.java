/*
 * Builds analytics event records for the reading page, the reading-note page and the reading
 * settings page, and submits them through Util.clickEvent for taps or Util.showEvent for
 * exposures. Each call creates its own EventMapData. It sets the page type and page key, usually a
 * result type, and where needed a station uid, block type, resource name or an ext map, then
 * submits the record. No state is kept between calls. Several methods only forward to another
 * method with fixed arguments, so they send the same event shape as their target.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

public class ReadNoteStat {
    /**
     * Public station uid constants; the methods here take the station uid as a parameter rather
     * than reading these.
     */
    public static final String stationReading = "19-202-300-401-501-e";
    public static final String stationReadingAlt = "19-202-300-401-502-e";
    public static final String stationReadingAlt2 = "19-202-300-400-501-e";

    /**
     * Station uid that exposeReadNote always attaches to its exposure event.
     */
    private static final String stationReadNoteExpose = "19-201-302-401-501-e";
    private static final String stationSettingReading = "19-202-301-401-501-s";


    /**
     * No station uid or ext map is set here, so the event carries only page type, page key and
     * resType.
     */
    public static void clickReadNote(String pageKey, String resType) {
        EventMapData data = new EventMapData();
        data.page_type = "read_note";
        data.page_key = pageKey;
        data.cli_res_type = resType;
        Util.clickEvent(data);
    }

    /**
     * Tab position is mapped to a result type: 0 gives "directory" and 1 gives "idea"; any other
     * index, such as 2 or -1, sends no event.
     */
    public static void clickNoteTab(String pageKey, int tabIndex) {
        if (tabIndex == 0) {
            clickReadNote(pageKey, "directory");
        } else if (tabIndex == 1) {
            clickReadNote(pageKey, "idea");
        }
    }

    /**
     * Forwards with an empty resource name, so the event has cli_res_name "" plus the privilege
     * flag in ext.
     */
    public static void clickReadingPrivilege(String pageKey, String resType, boolean hasPrivilege) {
        clickReadingResource(pageKey, resType, "", hasPrivilege);
    }

    /**
     * The result type is fixed to "expose" and the station uid is the private constant, whatever
     * the caller passes.
     */
    public static void exposeReadNote(String pageKey, int noteCount) {
        EventMapData data = new EventMapData();
        data.page_type = "read_note";
        data.page_key = pageKey;
        data.cli_res_type = "expose";
        data.station_uid = stationReadNoteExpose;
        Util.showEvent(data);
    }

    /**
     * Exposure variant where the caller supplies station uid and block type; clickReadingInteract
     * sends the same fields with "click" through clickEvent.
     */
    public static void exposeReading(String stationUid, String pageKey, String blockType) {
        EventMapData data = new EventMapData();
        data.station_uid = stationUid;
        data.page_type = "reading";
        data.page_key = pageKey;
        data.cli_res_type = "expose";
        data.block_type = blockType;
        Util.showEvent(data);
    }

    /** A tap in the reading page's interaction entries (blockType), at station stationUid. */
    public static void clickReadingInteract(String stationUid, String pageKey, String blockType) {
        EventMapData data = new EventMapData();
        data.station_uid = stationUid;
        data.page_type = "reading";
        data.page_key = pageKey;
        data.cli_res_type = "click";
        data.block_type = blockType;
        Util.clickEvent(data);
    }

    public static void exposeSettingFrom(String pageKey, boolean fromReading) {
        EventMapData data = new EventMapData();
        data.page_type = "setting_reading";
        data.page_key = pageKey;
        data.station_uid = "19-202-301-401-501-s";
        // A new map per call, holding "from" set to "reading_page" when fromReading is true and
        // "my_page" otherwise.
        SimpleArrayMap extra = new ArrayMap<>();
        extra.put("from", fromReading ? "reading_page" : "my_page");
        data.ext = extra;
        Util.showEvent(data);
    }

    public static void clickSettingReading(String pageKey, String resType) {
        EventMapData data = new EventMapData();
        data.page_type = "setting_reading";
        // A null or empty pageKey becomes "", so this event never carries a null page_key; the
        // other methods pass pageKey as given.
        data.page_key = TextUtils.isEmpty(pageKey) ? "" : pageKey;
        data.cli_res_type = resType;
        Util.clickEvent(data);
    }

    public static void clickReadingResource(String pageKey, String resType, String resName, boolean hasPrivilege) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = pageKey;
        data.cli_res_type = resType;
        data.cli_res_name = resName;
        SimpleArrayMap extra = new ArrayMap<>();
        // The privilege flag is stored as the string "1" or "0" under the key "privilege".
        extra.put("privilege", hasPrivilege ? "1" : "0");
        data.ext = extra;
        Util.clickEvent(data);
    }

    /**
     * Forwards with resName "" and, unlike clickReadingPrivilege, attaches no ext map.
     */
    public static void clickReadingSimple(String pageKey, String resType) {
        clickReadingResourceName(pageKey, resType, "");
    }

    /**
     * Same privilege encoding as clickReadingResource, but on the read_note page with result type
     * fixed to "cache".
     */
    public static void clickCachePrivilege(String pageKey, boolean hasPrivilege) {
        EventMapData data = new EventMapData();
        data.page_type = "read_note";
        data.page_key = pageKey;
        data.cli_res_type = "cache";
        SimpleArrayMap extra = new ArrayMap<>();
        extra.put("privilege", hasPrivilege ? "1" : "0");
        data.ext = extra;
        Util.clickEvent(data);
    }

    public static void clickReadingResourceName(String pageKey, String resType, String resName) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = pageKey;
        data.cli_res_type = resType;
        data.cli_res_name = resName;
        Util.clickEvent(data);
    }
}
