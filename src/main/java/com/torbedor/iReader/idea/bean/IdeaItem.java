/*
 * Abstract base for an idea shown to the user. Subclasses supply its identity, author and content
 * through the abstract getters, while the topic and circle ids and the like, VIP, author and level
 * values are public fields that callers set directly.
 */
package com.torbedor.iReader.idea.bean;

import android.text.Spanned;

public abstract class IdeaItem {
    public String topic_id;
    public String circle_id;

    public abstract String getId();

    public abstract String getUserId();

    public abstract String getUserIcon();

    public abstract String getRemark();

    public abstract double getGroupId();

    public abstract String getSummary();

    public abstract boolean isPercent();

    public abstract boolean isPrivate();

    public abstract boolean isOrthersIdea();

    public abstract long getIdeaTime();

    public abstract int getIdeaType();

    public abstract int getFloor();

    public abstract String getUserAvatarUrl();

    public abstract String getNickName();

    public abstract String getUnique();

    public int likeNum;//点赞数量
    public boolean liked;//是否点赞
    public boolean is_vip;
    public boolean isAuthor;//是否作者
    public int level;

    public abstract Spanned getRemarkFormat();


    /**
     * Returns circle_id as stored, which stays null until a caller assigns it.
     */
    public String getCycleId() {
        return circle_id;
    }

    public String getTopicId() {
        return topic_id;
    }

}
