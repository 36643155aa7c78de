/*
 * Keeps the shown rows in dataList, the last page answer in msgResult, the server's total, and an
 * unread count worked out again from the rows after each change. refreshData and refreshWithType
 * replace the rows with a first page. loadNextPage appends the page that follows the last row's
 * id, and it only runs once a first page or restoreBody has set msgResult. A restored list sets
 * restored, so the next loadInitialData skips one request. Row actions go through post, which
 * reports only success or failure; after a batch delete or mark-all-read the fragment's callbacks
 * reload or update the rows.
 */
package com.torbedor.iReader.ui.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.MsgResult;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.MessageCenterManager;
import com.torbedor.iReader.tools.NotificationPermissionHelper;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;
import com.vellelor.cata.zyts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.http.HttpRequestBase;

/**
 * The work behind the message lists (MessageBaseFragment): pages of the list of the page's group
 * type (all messages when it has none) from the server (URL_MSG_LIST), deleting and marking
 * messages read (URL_MSG_DELETE, URL_MSG_READ), and the counts the page shows. Requests run on
 * their own thread; their results reach the page on the UI thread, and only while it is attached.
 */
public class MessageFragmentPresenter extends FragmentPresenter<MessageBaseFragment> {
    /**
     * Rows asked for per request, sent as the size parameter; the following page is picked by
     * lastId, not by an offset.
     */
    private static final int PAGE_SIZE = 20;

    /** The rows the list shows (its adapter reads this list). */
    public final List<MsgItemData> dataList = new ArrayList<>();
    /**
     * Null until a first page or restoreBody arrives, and again after resetData; loadNextPage
     * takes that null as "nothing loaded yet".
     */
    private MsgResult<MsgBody> msgResult;
    /**
     * Set from totalCount of the latest page that had a list; 0 after resetData or a first page
     * without a list.
     */
    private int totalCount;
    private int unreadCount;
    /**
     * Set when the list came from saved state; loadInitialData clears it and so skips exactly one
     * request.
     */
    private boolean restored;
    private boolean hasSentShowEvent;

    public MessageFragmentPresenter(MessageBaseFragment view) {
        super(view);
    }

    public String getTitle() {
        return APP.getString(R.string.mine_message);
    }

    public String getGroupType() {
        // Null without a view; requestPage and markAllRead treat a null or empty type as every
        // group.
        return mView == null ? null : mView.getGroupType();
    }

    /** The tip asking to turn notifications on shows while they are off. */
    public boolean shouldShowCloseTip() {
        return !NotificationPermissionHelper.isNotificationEnabled(APP.getAppContext());
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    public void setHasSentShowEvent(boolean sent) {
        hasSentShowEvent = sent;
    }

    public boolean hasSentShowEvent() {
        return hasSentShowEvent;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /** Messages of the list the user has selected. */
    public int getMineCount() {
        // Counted on each call, e.g. three rows with only the second checked give 1.
        int count = 0;
        for (MsgItemData item : dataList) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /** Unread messages of the list. */
    public int getNotifyCount() {
        return unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        // A negative count such as -2 is stored as 0.
        unreadCount = Math.max(0, count);
    }

    public MsgResult<MsgBody> getMsgResult() {
        return msgResult;
    }

    /** The saved list is shown again (no request). */
    public void restoreBody(MsgBody body) {
        dataList.clear();
        if (body.getMsgList() != null) {
            dataList.addAll(body.getMsgList());
        }
        totalCount = body.getTotalCount();
        // Rebuilt with code 0 and an empty message, so loadNextPage, which needs a non-null
        // msgResult, can page on from the restored rows.
        msgResult = new MsgResult<>(0, "", body);
        updateData();
    }

    /** The counts follow the rows (after rows changed on the device). */
    public void updateData() {
        // Rows with isRead 0, 1, 0 give 2; any value other than 0 counts as read.
        int unread = 0;
        for (MsgItemData item : dataList) {
            if (item.getIsRead() == 0) {
                unread++;
            }
        }
        unreadCount = unread;
    }

    public void updateItemState(int position, boolean isCheck) {
        // Positions outside the list, such as -1, are ignored.
        if (position >= 0 && position < dataList.size()) {
            dataList.get(position).setChecked(isCheck);
        }
    }

    /** The message centre's count of this group follows the list's unread count. */
    public void notifyDataChanged() {
        MessageCenterManager.getInstance().setMsgNumForType(unreadCount, getGroupType());
    }

    public void resetData() {
        // Clearing msgResult also stops loadNextPage until the next first page arrives.
        dataList.clear();
        msgResult = null;
        totalCount = 0;
        unreadCount = 0;
    }

    /** The first page, unless the list was restored from saved state. */
    public void loadInitialData() {
        if (restored) {
            restored = false;
            return;
        }
        refreshData();
    }

    public void refresh() {
        refreshData();
    }

    /** The first page again; the rows shown are replaced. */
    public void refreshData() {
        // A null lastId leaves lastId out of the URL, which asks for the first page.
        requestPage(null, new PageListener() {
            @Override
            public void onPage(MsgResult<MsgBody> result) {
                replaceRows(result);
                mView.onRefreshResult(result);
                mView.updateContentVisibility();
            }

            @Override
            public void onFail(Exception e) {
                mView.onRefreshError(e);
            }
        });
    }

    /** The first page again, told to the page with parameters (say, after a delete). */
    public void refreshWithType(final String parameters, String extra) {
        // Copied before the request because replaceRows clears dataList; the fragment gets the old
        // rows to compare with the new page.
        final List<MsgItemData> oldData = new ArrayList<>(dataList);
        requestPage(null, new PageListener() {
            @Override
            public void onPage(MsgResult<MsgBody> result) {
                replaceRows(result);
                mView.onMessagesLoaded(result, oldData, parameters, true);
            }

            @Override
            public void onFail(Exception e) {
                // Only a reload after a delete reports a failed batch operation; any other
                // parameters report a refresh error.
                if ("refresh_type_by_delete".equals(parameters)) {
                    mView.onBatchOperationFailed();
                } else {
                    mView.onRefreshError(e);
                }
            }
        });
    }

    /**
     * The page after the last row shown, added below it. Before the first page has come there is
     * nothing to follow: the first page's answer sets the loading state.
     */
    public void loadNextPage() {
        if (msgResult == null) {
            return;
        }
        // With no rows shown, no lastId is sent, as for a first page.
        String lastId = dataList.isEmpty() ? null : dataList.get(dataList.size() - 1).getId();
        requestPage(lastId, new PageListener() {
            @Override
            public void onPage(MsgResult<MsgBody> result) {
                msgResult = result;
                // A page without a list keeps the rows and the old totalCount, but msgResult is
                // still replaced.
                if (result.data != null && result.data.getMsgList() != null) {
                    dataList.addAll(result.data.getMsgList());
                    totalCount = result.data.getTotalCount();
                }
                updateData();
                // The fragment gets the whole list, not only the rows just added.
                mView.handleLoadResult(result, dataList, true);
                mView.updateContentVisibility();
            }

            @Override
            public void onFail(Exception e) {
                mView.onLoadMoreFailed(e);
            }
        });
    }

    public void deleteMessage(final int position, String id) {
        post(URL.URL_MSG_DELETE, "ids", id, new Runnable() {
            @Override
            public void run() {
                // position is the row's index at the time of the request.
                mView.removeItemAt(position);
            }
        }, new Runnable() {
            @Override
            public void run() {
                mView.onDeleteFailed(position);
            }
        });
    }

    /** Deletes the selected rows; the list is then loaded again. */
    public void deleteCheckedMessages() {
        List<String> ids = new ArrayList<>();
        for (MsgItemData item : dataList) {
            if (item.isChecked()) {
                ids.add(item.getId());
            }
        }
        // Nothing checked counts as a failed delete, and no request is sent.
        if (ids.isEmpty()) {
            mView.onDeleteCheckedFailed();
            return;
        }
        // Ids go as one comma-joined value, e.g. "12" and "15" become "12,15".
        post(URL.URL_MSG_DELETE, "ids", TextUtils.join(",", ids), new Runnable() {
            @Override
            public void run() {
                // Rows are not removed here; the fragment reloads the list.
                mView.refreshAfterDelete(null);
            }
        }, new Runnable() {
            @Override
            public void run() {
                mView.onDeleteCheckedFailed();
            }
        });
    }

    /** Marks every message of the list's group read. */
    public void markAllRead() {
        String type = getGroupType();
        // No group type sends type=all.
        post(URL.URL_MSG_READ, "type", TextUtils.isEmpty(type) ? "all" : type, new Runnable() {
            @Override
            public void run() {
                mView.onAllMarkedRead();
                // The message centre gets the current unreadCount for this group type.
                notifyDataChanged();
            }
        }, new Runnable() {
            @Override
            public void run() {
                mView.onMarkReadFailed();
            }
        });
    }

    /** A tap on a row: an unread message is marked read; a message with a link opens it. */
    public void onItemClick(final int position) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        MsgItemData item = dataList.get(position);
        // The read request and the link do not wait on each other; the link opens at once whatever
        // the request's outcome.
        if (item.getIsRead() == 0) {
            post(URL.URL_MSG_READ, "ids", item.getId(), new Runnable() {
                @Override
                public void run() {
                    mView.setItemReadState(position, 1);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    mView.onMarkReadFailed();
                }
            });
        }
        if (!TextUtils.isEmpty(item.getUrl())) {
            EntranceNavigator.openWebPage(item.getUrl());
        }
    }

    /** A long press on a row: its menu (delete). */
    public void onItemLongClick(android.view.View v, int position, int x, int y) {
        mView.showItemMenu(v, position, x, y);
    }

    /**
     * Shared by both refresh paths: a page without a list empties the rows and sets totalCount to
     * 0.
     */
    private void replaceRows(MsgResult<MsgBody> result) {
        msgResult = result;
        dataList.clear();
        if (result.data != null && result.data.getMsgList() != null) {
            dataList.addAll(result.data.getMsgList());
            totalCount = result.data.getTotalCount();
        } else {
            totalCount = 0;
        }
        updateData();
    }

    /**
     * Callbacks of requestPage; they run on the UI thread and only while the fragment is attached.
     */
    private interface PageListener {
        void onPage(MsgResult<MsgBody> result);

        void onFail(Exception e);
    }

    private void requestPage(final String lastId, final PageListener listener) {
        // Query parameters are appended to URL_MSG_LIST, e.g. group type "a" and lastId "42" add
        // type=a&lastId=42&size=20.
        Uri.Builder builder = Uri.parse(URL.URL_MSG_LIST).buildUpon();
        String type = getGroupType();
        if (!TextUtils.isEmpty(type)) {
            builder.appendQueryParameter("type", type);
        }
        if (!TextUtils.isEmpty(lastId)) {
            builder.appendQueryParameter("lastId", lastId);
        }
        builder.appendQueryParameter("size", String.valueOf(PAGE_SIZE));
        final String url = builder.build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MsgResult<MsgBody> result;
                Exception error = null;
                try {
                    // The finished URL passes through URL.appendURLParam and then URL.resolve
                    // before a blocking GET on this worker thread.
                    JSONObject response = HttpRequestBase.get(URL.resolve(URL.appendURLParam(url))).execute();
                    // A missing code reads as -1, so it fails like any non-zero code; the
                    // JSONCodeException lands in the catch below and reaches onFail.
                    int code = response.optInt("code", -1);
                    if (code != 0) {
                        throw new JSONCodeException(code, response.optString("msg"));
                    }
                    result = new MsgResult<>(code, response.optString("msg"), parseBody(response.optJSONObject("body")));
                } catch (Exception e) {
                    result = null;
                    error = e;
                }
                // Copied into finals so the UI-thread Runnable can capture them.
                final MsgResult<MsgBody> page = result;
                final Exception failure = error;
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment went away while the request ran, no callback runs, so
                        // listeners can use mView directly.
                        if (!isViewAttached()) {
                            return;
                        }
                        if (failure != null) {
                            listener.onFail(failure);
                        } else {
                            listener.onPage(page);
                        }
                    }
                });
            }
        }, "message_list").start();
    }

    /** A POST of key=value to url; onDone or onFail then runs on the UI thread, while attached. */
    private void post(final String url, final String key, final String value, final Runnable onDone, final Runnable onFail) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    JSONObject response = HttpRequestBase.post(URL.resolve(URL.appendURLParam(url)))
                            .addFormParam(key, value).execute();
                    // Success means code 0 only; a missing code (-1) or any exception counts as
                    // failure, and nothing else in the response is read.
                    ok = response.optInt("code", -1) == 0;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            (success ? onDone : onFail).run();
                        }
                    }
                });
            }
        }, "message_action").start();
    }

    /**
     * Static and separate from presenter state. A null body gives an empty list, with lastId and
     * totalCount left as MsgBody's own defaults.
     */
    static MsgBody parseBody(JSONObject body) {
        MsgBody msgBody = new MsgBody();
        List<MsgItemData> list = new ArrayList<>();
        if (body != null) {
            JSONArray rows = body.optJSONArray("msgList");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject o = rows.optJSONObject(i);
                // Entries that are not objects are skipped, so the list can be shorter than
                // msgList.
                if (o == null) {
                    continue;
                }
                MsgItemData item = new MsgItemData();
                item.setId(o.optString("id"));
                item.setType(o.optString("type"));
                item.setStyle(o.optString("style"));
                item.setTitle(o.optString("title"));
                item.setContent(o.optString("content"));
                item.setUrl(o.optString("url"));
                item.setTime(o.optLong("time"));
                // optInt gives 0 for a missing isRead, so such a row counts as unread in
                // updateData.
                item.setIsRead(o.optInt("isRead"));
                list.add(item);
            }
            msgBody.setLastId(body.optString("lastId"));
            msgBody.setTotalCount(body.optInt("totalCount"));
        }
        msgBody.setMsgList(list);
        return msgBody;
    }
}
