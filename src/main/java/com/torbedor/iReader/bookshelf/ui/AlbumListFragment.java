/*
 * Shows a full-screen list of album books passed in through the fragment arguments and reports
 * exposure events for them. onCreateView inflates contentView, then onViewCreated reads the list
 * and sets up the title bar and RecyclerView. onResume checks the network and, when the page-info
 * check allows, sends two tracking events. albumBooks is the shared state: the adapter displays
 * it, and both JSON builders serialize it for the event payload.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c6.AlbumListAdapter;
import c6.RecyclerFastScroller;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.BookInfoMode;
import com.torbedor.iReader.Platform.Collection.behavior.ContentMode;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData.BooksBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import v4.EventTracker;

/**
 * 书架书单整列表页
 */
public class AlbumListFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; initTitleBar and initList look up their children in it,
     * so they must run after inflation.
     */
    public View            contentView;
    /**
     * Filled from the arguments in onViewCreated. If the "ALBUM_LIST" entry is missing it stays
     * null, the list stays empty, and both JSON builders return empty arrays.
     */
    public List<BooksBean> albumBooks;
    /**
     * Page-tracking info built on the first onResume and reused on later resumes, so the page keys
     * are written only once.
     */
    public Bundle          pageInfoBundle;

    /**
     * Unchecked cast: the caller must store a List of BooksBean that is also Serializable under
     * "ALBUM_LIST", or the later reads will fail.
     */
    private void loadAlbumList() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            albumBooks = (List<BooksBean>) bundle.getSerializable("ALBUM_LIST");
        }
    }

    /**
     * Wires the RecyclerView to a vertical layout manager, an adapter and a fast scroller, then
     * hands the adapter whatever albumBooks holds.
     */
    private void initList() {
        if (getActivity() == null) return;

        RecyclerView rlvAlbum = (RecyclerView) contentView.findViewById(R.id.rlv_album);
        rlvAlbum.setBackgroundColor(Color.WHITE);
        rlvAlbum.setLayoutManager(new LinearLayoutManager(getActivity()));
        final AlbumListAdapter adapter = new AlbumListAdapter(getActivity());
        rlvAlbum.setAdapter(adapter);

        // The scroller starts top-aligned and is re-aligned by the scroll listener below once
        // scrolling stops.
        final RecyclerFastScroller fastScroller = new RecyclerFastScroller(rlvAlbum);
        fastScroller.setGravity(Gravity.TOP);
        fastScroller.attachToRecyclerView(rlvAlbum);
        rlvAlbum.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Realigns only when scrolling comes to rest. With 10 items the last index is 9;
                // if item 9 is fully visible the scroller is centered, otherwise it returns to the
                // top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int lastNormalItem = layoutManager.getItemCount() - 1;
                    if (lastItem == lastNormalItem) {
                        fastScroller.setGravity(Gravity.CENTER);
                    } else {
                        fastScroller.setGravity(Gravity.TOP);
                    }
                }
            }
        });

        // A null list leaves the adapter with no data.
        if (albumBooks != null) {
            adapter.setData(albumBooks);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) contentView.findViewById(R.id.title_album);
        titleBar.setImmersive(true);
        titleBar.setNavigationIconDefault();
        titleBar.setTitleCenter("专属书单");
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the page through the base fragment's finish.
                finish();
            }
        });
    }

    private void initViews() {
        initTitleBar();
        initList();
    }

    /**
     * Serializes each book's id and completion state, in list order, for the "bookInfo" field of
     * the tracking event.
     */
    public JSONArray buildBookInfoArray() {
        JSONArray array = new JSONArray();
        if (albumBooks != null && albumBooks.size() > 0) {
            for (int i = 0; i < albumBooks.size(); i++) {
                BooksBean bookItem = albumBooks.get(i);
                BookInfoMode mode = new BookInfoMode.BookInfoBuilder()
                        .setBookId(String.valueOf(bookItem.getId()))
                        .setState(bookItem.getCompleteState())
                        .build();
                array.put(mode.toJson());
            }
        }
        return array;
    }

    /**
     * Like buildBookInfoArray, but records name, id and a 1-based position: the first book gets
     * "1" and the tenth gets "10".
     */
    public JSONArray buildContentArray() {
        JSONArray array = new JSONArray();
        if (albumBooks != null && albumBooks.size() > 0) {
            for (int i = 0; i < albumBooks.size(); i++) {
                BooksBean bookItem = albumBooks.get(i);
                ContentMode mode = new ContentMode.ContentBuilder()
                        .setContent(bookItem.getName())
                        .setContentId(String.valueOf(bookItem.getId()))
                        .setContentType("book")
                        .setContentNumber(String.valueOf(i + 1))
                        .build();
                array.put(mode.toJson());
            }
        }
        return array;
    }

    /**
     * Sends one event whose "bookInfo" and "contents" values are the two arrays as JSON strings,
     * not nested arrays. It does nothing while the tracker is disabled.
     */
    public void reportPageEvent(String event, String pointId) {
        if (!EventTracker.enabled) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("block", "none");
            jsonObject.putOpt("position", "专属书单");
            jsonObject.putOpt("pointId", pointId);
            jsonObject.putOpt("bookInfo", buildBookInfoArray().toString());
            jsonObject.putOpt("content_type", "加入书架、继续阅读");
            jsonObject.putOpt("contents", buildContentArray().toString());
            jsonObject.putOpt("page", "书单");
            jsonObject.putOpt("page_type", "booklist");
            jsonObject.putOpt("page_key", "none");
            EventTracker.onEvent(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_albumlist_layout, null);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a toast is shown; the page still loads and reports events with no network.
        if (Device.getNetType() == DeviceInfor.NET_TYPE_NONE) {
            APP.showToast(R.string.tip_net_error);
        }
        //埋点 页面信息设置
        if (pageInfoBundle == null) {
            // Reuses the argument Bundle itself when there is one, so the page keys below are also
            // written into the fragment's arguments.
            pageInfoBundle = getArguments();
            if (pageInfoBundle == null) {
                pageInfoBundle = new Bundle();
            }
            pageInfoBundle.putString("page", "书单");
            pageInfoBundle.putString("page_type", "booklist");
            pageInfoBundle.putString("page_key", "none");
        }
        // Both exposure events fire only when this call returns true.
        boolean reportNextPage = PluginRely.getResultBySetPageInfo(pageInfoBundle);
        if (reportNextPage) {
            //页面曝光埋点
            reportPageEvent("enter_booklist_page", "1450");
            //书籍曝光埋点
            reportPageEvent("popup_booklist_content", "1539");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: albumBooks must be loaded before initViews hands it to the adapter.
        loadAlbumList();
        initViews();
    }
}
