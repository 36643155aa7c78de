package com.torbedor.iReader.module.idriver.ad;

/**
 * The properties of one ad-entrance event, filled in by the caller and sent by ADEvent.
 */
public class EventBuild {

    String entrance;
    String style1;
    String rewardAmount;
    String rewardType;

    public static EventBuild createEventBuild() {
        return new EventBuild();
    }

    public void set_entrance(String entrance) {
        this.entrance = entrance;
    }

    public void set_style1(String style1) {
        this.style1 = style1;
    }

    public void set_reward_amount(String rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void set_reward_type(String rewardType) {
        this.rewardType = rewardType;
    }
}
