/*
 * Holds the settings for one floating pendant (挂件), filled through setters and read back through
 * getters. Integer flag fields keep the raw value they were given, and their boolean getters count
 * only the value 1 as on, so 0, 2 or -1 all read as false. isInTimeRange checks the start and end
 * times against Util.getServerTime(), and getDateCode cuts a fixed eight-character slice out of
 * content.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.tools.Util;

public class PendantInfo
{
    /**
     * ENABLED matches the value 1 that isPendantShown, isDialogToPendant, isCloseable and
     * isReadingChallenge test for.
     */
    public static final int ENABLED = 1;
    public static final int DISABLED = 0;

    private int pendantShown;          // 是否挂件
    private int dialogToPendant;       // 弹窗转挂件
    private int frequency;
    private String background;         // 背景
    private String imageUrl;
    private String title;


    private String iconUrl;            // 图标
    private String jumpUrl;            // 跳转地址
    /**
     * Same time base as Util.getServerTime(), because isInTimeRange compares the two directly.
     */
    private long startTime;            // 开始时间
    /**
     * Exclusive upper bound in isInTimeRange.
     */
    private long endTime;              // 结束时间
    private int position;              // 展示位置
    private int type;                  // 悬浮挂件类型
    private String description;


    private String content;
    private int closeable; //是否可关闭
    private int resId;                 // 资源id
    private String resName;            // 资源名
    private int blockId;               // 资源位id
    private String blockName;          // 资源位名
    private int eventId;               // 活动id
    private int readingChallenge;      // 是否时长挑战赛浮窗

    public int getResId()
    {
        return resId;
    }

    public void setResId(int resId)
    {
        this.resId = resId;
    }

    public String getResName()
    {
        return resName;
    }

    public void setResName(String resName)
    {
        this.resName = resName;
    }

    public int getBlockId()
    {
        return blockId;
    }

    public void setBlockId(int blockId)
    {
        this.blockId = blockId;
    }

    public String getBlockName()
    {
        return blockName;
    }

    public void setBlockName(String blockName)
    {
        this.blockName = blockName;
    }

    public int getEventId()
    {
        return eventId;
    }

    public void setEventId(int eventId)
    {
        this.eventId = eventId;
    }

    /** The reading-time challenge float (时长挑战赛浮窗); only 1 counts. */
    public boolean isReadingChallenge()
    {
        return readingChallenge == 1;
    }

    public void setReadingChallenge(int readingChallenge)
    {
        this.readingChallenge = readingChallenge;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setPendantShown(int pendantShown)
    {
        this.pendantShown = pendantShown;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setJumpUrl(String jumpUrl)
    {
        this.jumpUrl = jumpUrl;
    }

    public int getType()
    {
        return type;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getJumpUrl()
    {
        return jumpUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public int getPosition()
    {
        return position;
    }

    /**
     * Takes characters 12 to 19 of content when content is longer than 20 characters; a
     * 25-character content gives its 13th to 20th characters, while null, empty or exactly 20
     * characters give null.
     */
    public String getDateCode()
    {
        if (TextUtils.isEmpty(content) || content.length() <= 20)
        {
            return null;
        }
        return content.substring(20 - 8, 20);
    }

    public int getPendantShown()
    {
        return pendantShown;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public String getBackground()
    {
        return background;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }


    /**
     * Reported as true only for 1; PendantShowTask uses this to choose the once-a-day dialog path.
     */
    public boolean isDialogToPendant()
    {
        return dialogToPendant == 1;
    }

    /**
     * Both bounds are strict: with startTime 100 and endTime 200, server times 101 to 199 pass,
     * while 100 and 200 do not; a window never set (both 0) never passes.
     */
    public boolean isInTimeRange()
    {
        long startTime = getStartTime();
        long endTime = getEndTime();
        long serverTime = Util.getServerTime();
        return startTime < serverTime && serverTime < endTime;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setBackground(String background)
    {
        this.background = background;
    }

    public void setDialogToPendant(int dialogToPendant)
    {
        this.dialogToPendant = dialogToPendant;
    }

    /**
     * Only 1 counts as shown.
     */
    public boolean isPendantShown()
    {
        return pendantShown == 1;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public void setCloseable(int closeable)
    {
        this.closeable = closeable;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Only 1 counts as closeable; the default 0 means not closeable.
     */
    public boolean isCloseable()
    {
        return closeable == 1;
    }
}
