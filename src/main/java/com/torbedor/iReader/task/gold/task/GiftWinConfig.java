package com.torbedor.iReader.task.gold.task;

import org.json.JSONObject;

/**
 * The gift wheel config of the gold config ("giftWinConf"): its id, type (1 the wheel after a
 * withdrawal), the coins it gives and its time.
 */
public class GiftWinConfig {
    private final String id;
    private final int type;
    private final int coin;
    private final int time;

    public GiftWinConfig(JSONObject o) {
        id = o.optString("id");
        type = o.optInt("type");
        coin = o.optInt("coin");
        time = o.optInt("time");
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCoin() {
        return coin;
    }

    public int getTime() {
        return time;
    }
}
