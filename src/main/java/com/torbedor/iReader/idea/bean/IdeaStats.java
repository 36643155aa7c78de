package com.torbedor.iReader.idea.bean;

/**
 * Plain counters. Nothing here keeps privateTotal plus publicTotal equal to total.
 */
public class IdeaStats {
    public int total;       //点评总计

    public boolean hasPrivate;//是否含有私密
    public double percent;    //笔记进度
    public int privateTotal;//无分享总数
    //公开的
    public int publicTotal;//分享的
}
