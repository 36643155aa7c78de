/*
 * Serves the bookshelf's recommendation area. fetchRecBooks posts the ids of the books on the
 * shelf to the recommendation service and hands the parsed list to the registered ShelfRecListener
 * on the application handler. downloadBook queues a cloud download, and removeUnfoundBook deletes
 * a shelf book either by its found path or, when none is found, after asking the user. setListener
 * must be called before a response arrives, because every callback skips delivery while listener
 * is null.
 */
package bookshelf;

import android.text.TextUtils;
import android.util.ArrayMap;

import account.auth.AccountResponseHandler;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.core.download.CloudDownload;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import files.BookFileHelper;
import download.CloudDownloadManager;
import shelf.ShelfBookManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfRecFetcher {

    /**
     * Nothing in this class calls onEmpty; empty or missing results arrive as onBooks(null).
     */
    public ShelfRecFetcher.ShelfRecListener listener;

    /**
     * 下载书籍
     */
    public void downloadBook(BookHolder book) {
        CloudDownload cloudDownload = new CloudDownload(book);
        // The download is only queued with the manager; progress and completion are handled there.
        CloudDownloadManager.getInstance().addTask(cloudDownload);
    }

    /**
     * 删除书籍
     */
    public void removeUnfoundBook(BookHolder book) {

        final String path = ShelfBookManager.getInstance().findBookPath(book);
        // When a path is found, the book is deleted at once with no confirmation dialog.
        if (!TextUtils.isEmpty(path)) {
            ShelfBookManager.getInstance().deleteBook(path);
        } else {
            APP.showDialog(APP.getString(R.string.remove_book), APP.getString(R.string.bookshelf_sync_unfound_book), R.array.alert_btn_d, new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object msg) {
                    // Only button event 11 deletes; any other button leaves the file and the
                    // database row in place.
                    if (which == 11) {
                        BookFileHelper.deleteFile(book.getBookPath());
                        DBAdapter.getInstance().deleteBook(book.getBookPath());
                        // The shelf-changed message is sent after both the file and the row are
                        // gone, so a refresh no longer sees the book.
                        APP.sendEmptyMessage(ShelfBookManager.MSG_SHELF_CHANGED);
                    }
                }
            }, null);
        }
    }

    /**
     * 请求推荐内容
     */
    public void fetchRecBooks() {
        CopyOnWriteArrayList<BookshelfManager.ShelfBean> datas = BookshelfManager.getInstance().getShelfList();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", Account.getInstance().getUserName());
        paramMap.put("size", "10");
        StringBuilder bldr = new StringBuilder();
        if (datas != null && datas.size() > 0) {
            for (BookshelfManager.ShelfBean shelfBean : datas) {
                if (shelfBean != null && shelfBean.book != null) {
                    int bookId = shelfBean.book.bookId;
                    // Ids of 0 are skipped. For example, shelf ids 12, 0 and 34 give "12,34," with
                    // a trailing comma; an empty shelf gives "".
                    if (bookId != 0) {
                        bldr.append(bookId);
                        bldr.append(",");
                    }
                }
            }
        }
        LOG.I("BookShelfDataFetcher", "书架id" + bldr.toString());
        // Only paramMap (usr, size) is signed and sent in the query. The fields in bodyParams are not
        // passed to addSignParam and travel in the POST body.
        AccountResponseHandler.addSignParam(paramMap);
        String paramStr = Util.getUrledParamStr(paramMap);
        String urlStr = URL.URL_FREE_SHELF_REC_BOOK + "?" + paramStr;
        ArrayMap<String, String> bodyParams = new ArrayMap<>();
        // selfBooks is the id list built above and may be an empty string.
        bodyParams.put("selfBooks", bldr.toString());
        bodyParams.put("mode", "zd");
        bodyParams.put("cateIds", "-1");
        bodyParams.put("isNewRec", "1");
        PluginRely.IPluginHttpListener httpLis = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                switch (event) {
                    case 0:
                        if (listener != null)
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFail();
                                }
                            });
                        break;
                    case 5:
                        try {
                            JSONObject json = new JSONObject(String.valueOf(data));
                            // The code is read before posting; a missing or non-numeric "code"
                            // throws here and is reported as onFail through the catch.
                            final int code = json.getInt("code");
                            if (listener != null)
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A zero code with no "body" or no "list" yields
                                        // onBooks(null), while a non-zero code yields onFail.
                                        if (code == 0) {
                                            JSONObject body = json.optJSONObject("body");
                                            if (body == null) {
                                                listener.onBooks(null);
                                                return;
                                            }
                                            JSONArray bookList = body.optJSONArray("list");
                                            if (bookList == null) {
                                                listener.onBooks(null);
                                                return;
                                            }
                                            // The parsed list is cast to ArrayList to fit the
                                            // listener's parameter type.
                                            ArrayList<ShelfRecBookData.BooksBean> bookDatas = (ArrayList<ShelfRecBookData.BooksBean>) JSON
                                                    .parseArray(bookList.toString(), ShelfRecBookData.BooksBean.class);
                                            listener.onBooks(bookDatas);
                                        } else {
                                            listener.onFail();
                                        }
                                    }
                                });
                        } catch (Exception e) {
                            LOG.e(e.getMessage());
                            if (listener != null)
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFail();
                                    }
                                });
                        }
                        break;
                }
            }
        };

        try {
            // The body is the ArrayMap encoded with an empty second argument; if building or
            // sending the request throws, the error is only logged and the listener gets no
            // callback.
            PluginRely.postUrlString(false, PluginRely.appendURLParam(urlStr), httpLis, null, Util.getUrledParamStr(bodyParams, ""));
        } catch (Exception e) {
            LOG.e(e);

        }
    }

    public void setListener(ShelfRecFetcher.ShelfRecListener lis) {
        this.listener = lis;
    }

    /**
     * Callbacks from fetchRecBooks arrive on the application handler, not on the network thread.
     */
    public interface ShelfRecListener {
        void onBooks(ArrayList<ShelfRecBookData.BooksBean> recBooks);

        void onEmpty();

        void onFail();
    }

}
