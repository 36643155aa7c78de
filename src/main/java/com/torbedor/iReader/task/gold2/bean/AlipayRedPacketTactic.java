package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The Alipay small-withdrawal red packet, as the ad tactic of its position configures it: the
 * activity id, how many videos to watch (count), how often it may be claimed (num), the minutes
 * between claims (interval) and whether it is shown at all (show 1).
 */
public class AlipayRedPacketTactic extends GoldTasknd {
    public String id;
    public int count;
    public int num;
    public int interval;
    public int show;

    public void parseTactic(JSONObject obj) {
        if (obj == null) {
            return;
        }
        id = obj.optString("id", "");
        count = obj.optInt("count");
        num = obj.optInt("num");
        interval = obj.optInt("interval");
        show = obj.optInt("show");
    }

    public boolean isShow() {
        return show == 1;
    }

    /** A copy, so the caller may change it without touching the kept tactic. */
    public static AlipayRedPacketTactic copyData(AlipayRedPacketTactic src) {
        if (src == null) {
            return null;
        }
        AlipayRedPacketTactic copy = new AlipayRedPacketTactic();
        copy.setType(src.getType());
        copy.setGroupId(src.getGroupId());
        copy.setTotalCount(src.getTotalCount());
        copy.setRemainCount(src.getRemainCount());
        copy.setCliShowNum(src.getCliShowNum());
        copy.id = src.id;
        copy.count = src.count;
        copy.num = src.num;
        copy.interval = src.interval;
        copy.show = src.show;
        return copy;
    }
}
