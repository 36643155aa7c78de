/*
 * Parcelable paging metadata for a note list: current page, page size, total pages and total
 * records. All four are ints that start at 0 until set.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NotePageInfo implements Parcelable {
    public static final Parcelable.Creator<NotePageInfo> CREATOR = new Parcelable.Creator<NotePageInfo>() {
        @Override
        public NotePageInfo createFromParcel(Parcel source) {
            return new NotePageInfo(source);
        }

        @Override
        public NotePageInfo[] newArray(int size) {
            return new NotePageInfo[size];
        }
    };
    private int current_page;//当前页码
    private int page_size;//每页数量
    private int total_page;//总页数
    private int total_record;//总记录数


    public NotePageInfo() {
    }

    public int getCurrentPage() {
        return current_page;
    }

    public int getPageSize() {
        return page_size;
    }

    public void setPageSize(int pageSize) {
        this.page_size = pageSize;
    }

    public void setTotalRecord(int totalRecord) {
        this.total_record = totalRecord;
    }

    public void setTotalPage(int totalPage) {
        this.total_page = totalPage;
    }

    public void setCurrentPage(int currentPage) {
        this.current_page = currentPage;
    }

    public int getTotalPage() {
        return total_page;
    }

    public int getTotalRecord() {
        return total_record;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four ints are written in field order and read back in the same order by the
        // constructor. Swapping two lines on one side alone would mix the values, for example
        // putting the page size into current_page.
        dest.writeInt(this.current_page);
        dest.writeInt(this.page_size);
        dest.writeInt(this.total_page);
        dest.writeInt(this.total_record);
    }

    protected NotePageInfo(Parcel in) {
        this.current_page = in.readInt();
        this.page_size = in.readInt();
        this.total_page = in.readInt();
        this.total_record = in.readInt();
    }
}
