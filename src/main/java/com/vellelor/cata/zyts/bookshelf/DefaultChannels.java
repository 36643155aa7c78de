/*
 * Builds the fixed two-entry tab list for the bookshelf screen: a bookshelf channel and a
 * read-history channel whose title comes from app resources.
 */
package com.vellelor.cata.zyts.bookshelf;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;

import java.util.ArrayList;

/**
 * 默认频道列表数据：书架与阅读历史两个标签页
 */
public class DefaultChannels {

    // 默认标签索引
    public static final int TYPE_BOOKSHELF = 0;
    public static final int TYPE_READ_HISTORY = 1;

    /**
     * 生成默认频道列表
     */
    public static ArrayList<Channel> buildChannels() {
        ArrayList<Channel> list = new ArrayList<>();

        Channel channel = new Channel();
        channel.name = "书架";
        // The sortIndex values 0 and 1 equal TYPE_BOOKSHELF and TYPE_READ_HISTORY and match list
        // order; the bookshelf entry gets no url.
        channel.sortIndex = 0;
        list.add(channel);
        channel = new Channel();
        channel.name = APP.getAppContext().getString(R.string.read_history);
        channel.url = "page://main/ReadHistoryFragment";
        channel.sortIndex = 1;
        list.add(channel);
        return list;
    }
}
