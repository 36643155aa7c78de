/*
 * Holds the state of a reading-to-withdraw task: read time, display type, day count, withdraw
 * status and amounts. It is public, mutable and Parcelable, so it can be passed between Android
 * components. The boolean helpers turn the raw integer codes into the checks callers need.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types.
 */
package com.torbedor.iReader.read.task;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirtyTaskData implements Parcelable {
    public int     chapterEndDayReadTime;      //今日阅读时间
    public int     withdrawType;               //提现任务type,0老金币，1微信提现，2支付宝红包，3支付宝分享红包
    public int     showType;                   //0今日阅读时间未达到配置时间，或者今日点击次数和曝光次数均为上限 1显示挽留入口，2显示已提现入口
    public int     days;                       //拼接开口的天数
    public int     chapterEndShowLimit;        //当天曝光限制
    public int     status;                     //提现任务状态,0是未完成,1是可提现,2是提现中,3是已提现
    public String  url;                        // 前往领奖 1
    /**
     * Stored as float, so the amount is approximate. It travels through the parcel as a float.
     */
    public float   amount;                    //可提现金额
    public float   monthAmount;                //月总金额
    public int     taskType;                   //0:29天30天任务，1：7天任务
    public String eventBookId;                // 进入下一个阅读的bookId
    public String formatAmount;               // 阅读规则下发余额

    /**
     * The threshold depends on the task kind. For example, days = 5 returns true when taskType is
     * 0 (5 > 1), but false when taskType is 1 (5 > 7 fails).
     */
    public boolean isDayThresholdReached() {
        if (isNotSpecialTask()) {
            return days > 1;
        } else {
            return days > 7;
        }

    }

    public boolean isTypeOne() {
        return showType == 1;
    }

    /**
     * Only taskType 1 counts as special. Every other value, including an unset 0, takes the days >
     * 1 branch above.
     */
    public boolean isNotSpecialTask() {
        return taskType != 1;
    }

    /**
     * Only status 3 counts as finished; 1 and 2 do not.
     */
    public boolean isFinished() {
        return status == 3;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Creator<ThirtyTaskData> CREATOR = new Creator<ThirtyTaskData>() {
        @Override
        public ThirtyTaskData createFromParcel(Parcel in) {
            return new ThirtyTaskData(in);
        }

        @Override
        public ThirtyTaskData[] newArray(int size) {
            return new ThirtyTaskData[size];
        }
    };

    /**
     * Leaves every field at its Java default: zeros and null strings. A fresh instance therefore
     * has taskType 0 and status 0.
     */
    public ThirtyTaskData() {

    }

    @Override
    public String toString() {
        return "ThirtyTaskData{" +
                "chapterEndDayReadTime=" + chapterEndDayReadTime +
                ", withdrawType=" + withdrawType +
                ", showType=" + showType +
                ", days=" + days +
                ", chapterEndShowLimit=" + chapterEndShowLimit +
                ", status=" + status +
                ", url='" + url + '\'' +
                ", amount=" + amount +
                ", monthAmount=" + monthAmount +
                ", taskType=" + taskType +
                ", eventBookId=" + eventBookId +
                ", formatAmount=" + formatAmount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout. Adding a field means writing it here and
     * reading it in the constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chapterEndDayReadTime);
        dest.writeInt(this.withdrawType);
        dest.writeInt(this.showType);
        dest.writeInt(this.days);
        dest.writeInt(this.chapterEndShowLimit);
        dest.writeInt(this.status);
        dest.writeString(this.url);
        dest.writeFloat(this.amount);
        dest.writeFloat(this.monthAmount);
        dest.writeInt(this.taskType);
        dest.writeString(this.eventBookId);
        dest.writeString(this.formatAmount);
    }

    /**
     * Reads must mirror writeToParcel one to one. A single out-of-order read shifts every later
     * field, for example amount would receive url's bytes.
     */
    protected ThirtyTaskData(Parcel in) {
        this.chapterEndDayReadTime = in.readInt();
        this.withdrawType = in.readInt();
        this.showType = in.readInt();
        this.days = in.readInt();
        this.chapterEndShowLimit = in.readInt();
        this.status = in.readInt();
        this.url = in.readString();
        this.amount = in.readFloat();
        this.monthAmount = in.readFloat();
        this.taskType = in.readInt();
        this.eventBookId = in.readString();
        this.formatAmount = in.readString();
    }
}
