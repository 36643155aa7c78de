/*
 * Captures one coded user action on a page and turns it, with the current account's user name,
 * into a one-object JSON string keyed by short letters.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.account.Account;
import com.torbedor.net.NetConstants;

import org.json.JSONObject;

public class CodeLogRecord {
    protected int sequence;
    protected String action;
    protected String page;
    protected long time;

    public CodeLogRecord(String action, String page) {
        this.action = action;
        this.page = page;
        // The timestamp is local millis plus NetConstants.lastCheckTime, not the raw device clock.
        this.time = System.currentTimeMillis() + NetConstants.lastCheckTime;
    }

    public String toJson(String s) {
        try {
            JSONObject log = new JSONObject();
            log.put("s", s);
            log.put("sn", sequence);
            log.put("a", action);
            log.put("p", page);
            log.put("d", time);
            log.put("u", Account.getInstance().getUserName());
            return log.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
