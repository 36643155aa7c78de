/*
 * Parses the JSON that OnlineHelper.getPayResultJson builds for two negative codes. Each code must
 * come back unchanged under the key code.
 */
package com.torbedor.iReader.online;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The payment result that WXPayEntryActivity hands back to the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineHelperTest {

    @Test
    public void payResultCarriesTheCode() throws Exception {
        assertEquals(-9000, new JSONObject(OnlineHelper.getPayResultJson(-9000)).getInt("code"));
        assertEquals(-8000, new JSONObject(OnlineHelper.getPayResultJson(-8000)).getInt("code"));
    }
}
