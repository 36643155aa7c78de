/*
 * Checks PopupHelper against the popup backup stored under key "10" in BackupStore. The backup's
 * data field is itself a JSON array held as a string. The test writes three popups, removes one by
 * id, and then reads the backup again to see what is left and which popup comes next.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.Platform.msg.channel.BackupStore;
import com.torbedor.iReader.app.APP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The book-store popups kept in backup "10": a shown popup is dropped, the earliest comes next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupHelperTest {

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void removedPopupIsGoneAndTheEarliestLeftComesNext() throws Exception {
        // data holds ids 5, 2 and 7 in that order. The earliest found is 2, which is the smallest
        // id and not the first entry.
        BackupStore.getInstance().writeBackup("10", "{\"task\":10,\"interval\":60,\"version\":\"1\",\"flag\":\"f\","
                + "\"data\":\"[{\\\"id\\\":5},{\\\"id\\\":2},{\\\"id\\\":7}]\"}");
        assertEquals(2, PopupHelper.findEarliestItem(
                new JSONObject(BackupStore.getInstance().readBackup("10")).optString("data")).optInt("id"));

        // removeById rewrites the stored backup, so the backup must be read again to see the
        // change.
        PopupHelper.removeById(2);

        String left = new JSONObject(BackupStore.getInstance().readBackup("10")).optString("data");
        assertEquals(2, new org.json.JSONArray(left).length());
        assertEquals(5, PopupHelper.findEarliestItem(left).optInt("id"));
        // An empty array has no earliest item, so the result is null.
        assertNull(PopupHelper.findEarliestItem("[]"));
        // deleteFile returns true once the backup under "10" is removed.
        assertTrue(PopupHelper.deleteFile("10"));
    }
}
