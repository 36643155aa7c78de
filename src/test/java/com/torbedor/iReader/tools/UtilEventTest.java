/*
 * Covers two helpers from the tools package, plus an error type. Util.eventValues flattens an
 * EventMapData into a string map, and the first test fills only some fields to check that unset
 * ones are left out and that the block list travels as one JSON array string. The second test
 * checks that JSONCodeException keeps the server code beside its message and is not a
 * JSONException, and it checks the shape of the chapter download URL.
 */
package com.torbedor.iReader.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Map;

/**
 * What a behaviour event carries, and how a server error code travels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilEventTest {

    @Test
    public void anEventCarriesItsSetFieldsBlocksAndExtras() throws Exception {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = "1001";
        data.station_uid = "S1";
        data.cli_res_type = "expose";
        ExposeBlock block = new ExposeBlock();
        block.id = "7";
        block.name = "menu";
        block.type = "window";
        block.pos = "1";
        data.blocks = new ArrayList<>();
        data.blocks.add(block);
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("from", "my_page");
        data.ext = ext;

        // Each set field becomes a key of the same name. The ext entries are merged in at top
        // level, and blocks is turned into a single JSON string.
        Map<String, String> values = Util.eventValues(data);
        assertEquals("reading", values.get("page_type"));
        assertEquals("1001", values.get("page_key"));
        assertEquals("S1", values.get("station_uid"));
        assertEquals("expose", values.get("cli_res_type"));
        assertEquals("my_page", values.get("from"));
        // page_name was never set, so the key must be absent, not present with an empty value.
        assertFalse(values.containsKey("page_name"));
        JSONArray blocks = new JSONArray(values.get("blocks"));
        assertEquals(1, blocks.length());
        assertEquals("menu", blocks.getJSONObject(0).getString("name"));
        assertEquals("1", blocks.getJSONObject(0).getString("pos"));
    }

    @Test
    public void aServerCodeErrorKeepsCodeAndMessageApartFromJsonErrors() {
        try {
            throw new JSONCodeException(50000, "login expired");
        } catch (JSONCodeException e) {
            assertEquals(50000, e.mCode);
            assertEquals("login expired", e.getMessage());
            // The cast to Object lets this instanceof compile. Handlers written for JSONException
            // must not catch this error.
            assertFalse(((Object) e) instanceof JSONException);
        }
        // Only the path and query are checked: bookId 12 and chapterId 1 follow the download path
        // in that order.
        assertTrue(Util.getBookChapTmpDownloadURL(12, 1).endsWith("/zyapi/chapter/download?bookId=12&chapterId=1"));
    }
}
