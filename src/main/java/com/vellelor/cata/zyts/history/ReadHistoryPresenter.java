/*
 * Drives the reading-history screen. The selected tag in currentFilter is passed to
 * ReadHistoryDataModel, and loaded lists are forwarded to the fragment only while that tag is
 * still selected. Clicks switch manage mode, delete entries, open books or add them to the shelf,
 * and each of these also sends analytics events. Account and play-state callbacks are registered
 * in onActivityCreated and removed in onDestroy. An account switch only raises needRefresh, and
 * the reload then happens in onResume. Arguments and the saved tag are read in onViewCreated, so
 * they take effect before the first load when the fragment calls onViewCreated before
 * onActivityCreated.
 */
package com.vellelor.cata.zyts.history;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.PageEventHelper;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookOpenInterceptor;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryDataModel;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.ui.ReadHistoryAdapter;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment>
        implements View.OnClickListener, ReadHistoryAdapter.SelectionListener,
        ReadHistoryAdapter.ItemActionListener,
        ReadHistoryDataModel.Callback, PluginRely.OnPlayStateChangedListener,
        IAccountChangeCallback {
    /**
     * Bundle key under which onSaveInstanceState stores currentFilter and onViewCreated reads it
     * back.
     */
    public static final String KEY_SELECTED_TAG = "key_tag_selected";
    /**
     * Default for pageType, and the tab value sent with the enter_Page event in onResume.
     */
    public static final String TAB_DEFAULT = "书架";
    /**
     * Tag whose history is shown. The constructor, setCurrentFilter and onViewCreated all keep it
     * non-null, which the equals call in onHistoryLoaded relies on.
     */
    private String currentFilter;
    private ReadHistoryDataModel historyModel;
    /**
     * Raised by onAfterAccountChange and cleared by onResume, which then reloads the current tag.
     */
    private boolean needRefresh;
    /**
     * Comes from the previous_page argument and falls back to a fixed label when empty. It is sent
     * as the content field of every click report.
     */
    public String previousPage;
    private String pageType = TAB_DEFAULT;
    private boolean showTitleBar;

    public ReadHistoryPresenter(ReadHistoryFragment readHistoryFragment) {
        super(readHistoryFragment);
        this.currentFilter = "全部";
        this.historyModel = new ReadHistoryDataModel(this);
    }

    /**
     * Same report with an empty extra, so content1 is left out of the event.
     */
    public static void reportClick(String itemId, String position, String button, String itemType, String content,
            String tab) {
        reportClickWithExtra(itemId, position, button, itemType, content, tab, "");
    }

    /**
     * Builds one click_Item event with a fixed page and block, adding content1 only for a
     * non-empty extra. A JSON failure is printed and swallowed, so reporting never aborts the
     * click handler that called it.
     */
    public static void reportClickWithExtra(String itemId, String position, String button, String itemType,
            String content, String tab, String extraContent) {
        try {
            JSONObject object = new JSONObject();
            object.put("page", "\u9605\u8bfb\u8bb0\u5f55");
            object.put("block", "item");
            object.put("position", position);
            object.put("item_id", itemId);
            object.put("item_type", itemType);
            object.put("button", button);
            object.put("content", content);
            if (!TextUtils.isEmpty(extraContent)) {
                object.put("content1", extraContent);
            }
            object.put("tab", tab);
            SensorsTracker.track("click_Item", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any cancel redraws the whole list; the book and chapter ids are not used.
     */
    @Override
    public void cancel(int bookId, int chapterId) {
        if (isViewAttached()) {
            getView().refreshList();
        }
    }

    /**
     * Any of the listed message codes returns true without consulting super, while other codes
     * return whatever super.handleMessage returns. For example, 920044 launches search and returns
     * true, and an unknown code returns super's result, because handled stays false.
     */
    @Override
    public boolean handleMessage(Message message) {
        boolean matched = true;
        boolean handled = false;
        switch (message.what) {
            case 920006:
            case 920007:
                handled = true;
                if (isViewAttached()) {
                    getView().refreshShelfState(String.valueOf(message.arg1));
                }
                // arg1 carries the book id. If both a shelf record and a history entry exist, the
                // history's read position is copied onto the shelf record and saved. A missing
                // record or entry only skips that copy.
                int bookId = message.arg1;
                BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
                if (bookItem != null) {
                    ReadHistoryModel history = ReadHistoryManager
                            .getInstance().findByBookId(String.valueOf(bookId));
                    if (history != null) {
                        bookItem.mReadPosition = history.readposition;
                        DBAdapter.getInstance().updateBook(bookItem);
                        break;
                    }
                }
                break;
            case 920043:
                if (isViewAttached()) {
                    getView().enterManageMode("");
                }
                handled = true;
                break;
            case 920044:
                if (isViewAttached()) {
                    getView().launchSearch();
                }
                handled = true;
                break;
            default:
                matched = false;
                break;
        }
        if (matched || super.handleMessage(message)) {
            return true;
        }
        return handled;
    }

    public void deleteHistory(Set<ReadHistoryModel> set) {
        this.historyModel.delete(set);
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public String getPageType() {
        return this.pageType;
    }

    /**
     * A null tag becomes the default tag. Every call starts a new load, so onActivityCreated,
     * onDeleted and onResume reload the list by passing currentFilter back in.
     */
    public void setCurrentFilter(String tag) {
        if (tag == null) {
            tag = "全部";
        }
        this.currentFilter = tag;
        this.historyModel.loadByTag(tag);
    }

    public String getCurrentFilter() {
        return this.currentFilter;
    }

    /**
     * The keyword travels to the search plugin under the key keyWord.
     */
    public void launchSearch(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    /**
     * Ends a deletion by closing the progress dialog, leaving manage mode and reloading the
     * current tag. Nothing happens once the view is detached.
     */
    @Override
    public void onDeleted(Set<ReadHistoryModel> set) {
        if (isViewAttached()) {
            PluginRely.hideProgressDialog(getView().getActivity());
            getView().exitManageMode();
            setCurrentFilter(this.currentFilter);
        }
    }

    @Override
    public void onHistoryLoaded(String tag, List<ReadHistoryModel> list) {
        // only show the result of the tag that is still selected
        if (isViewAttached() && this.currentFilter.equals(tag)) {
            getView().setHistoryData(list, tag);
        }
    }

    /**
     * The count is rebuilt from the whole list, so the model and flag passed in are ignored.
     */
    @Override
    public void onCheckedChanged(ReadHistoryModel readHistoryModel, boolean isCheck) {
        getView().updateSelectedCountFromList();
    }

    public boolean isShowTitleBar() {
        return this.showTitleBar;
    }

    /**
     * Opens manage mode at the pressed position and consumes the long press.
     */
    @Override
    public boolean onItemLongClick(ReadHistoryModel readHistoryModel, int position) {
        getView().enterManageMode(
                "\u957f\u6309", position);
        return true;
    }

    /**
     * While managing, taps only toggle selection through the adapter. Otherwise flag 2 opens the
     * book and reports it as a book click.
     */
    @Override
    public void onItemClick(ReadHistoryModel readHistoryModel) {
        if (!getView().isManaging()) {
            onActionClick(readHistoryModel, 2);
        }
    }

    /**
     * First load of the selected tag, followed by listener registration that onDestroy undoes.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setCurrentFilter(this.currentFilter);
        MineRely.addGlobalAccountChangeCallback(this);
        PluginRely.addPlayStateCallback(this);
    }

    @Override
    public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
        return false;
    }

    /**
     * Refresh only when the new account is non-empty and differs ignoring case. Old empty and new
     * "abc" refreshes; "abc" to "ABC" does not; a switch to an empty account does not. Returning
     * false leaves the change unclaimed.
     */
    @Override
    public boolean onAfterAccountChange(String oldAccount, String newAccount) {
        if (!TextUtils.isEmpty(newAccount) && (
            TextUtils.isEmpty(oldAccount) || !oldAccount.equalsIgnoreCase(newAccount))) {
            setNeedRefresh(true);
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A click arriving too quickly is still passed to the tracker but otherwise ignored.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // btn_select toggles manage mode, Id_manager_tv enters it, delete_view asks for deletion
        // confirmation and tv_cancel leaves manage mode. Any other id is only tracked.
        int id = view.getId();
        if (id != R.id.btn_select) {
            if (id != R.id.Id_manager_tv) {
                if (id != R.id.delete_view) {
                    if (id == R.id.tv_cancel) {
                        getView().exitManageMode();
                    }
                } else {
                    getView().showDeleteDialog();
                }
            } else {
                getView().enterManageMode("");
            }
        } else {
            getView().toggleManageMode();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MineRely.removeGlobalAccountChangeCallback(this);
        PluginRely.removePlayStateCallback(this);
    }

    @Override
    public void onMediaError(int what, int extra, Exception e) {
        if (isViewAttached()) {
            getView().refreshList();
        }
    }

    @Override
    public void onPlayerStateChanged(Bundle bundle, int state) {
        // Only states 0, 3 and 4 redraw the list; every other state is ignored.
        if (isViewAttached() && (state == 0 || state == 3 || state == 4)) {
            getView().refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one account switch causes exactly one reload.
        if (this.needRefresh) {
            setNeedRefresh(false);
            setCurrentFilter(this.currentFilter);
        }
        // A page-entry event is sent on every resume, and a failure while building it is ignored.
        try {
            JSONObject object = new JSONObject();
            PageEventHelper.putPageInfo(object, "\u9605\u8bfb\u8bb0\u5f55",
                    TAB_DEFAULT);
            MineRely.sensorsTrack("enter_Page", object);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(KEY_SELECTED_TAG, this.currentFilter);
    }

    /**
     * The remaining play-state callbacks are not used by this screen.
     */
    @Override
    public void loadPlayTasker(int bookId, int chapterId) {
    }

    @Override
    public void loadFeeTasker(Bundle bundle) {
    }

    @Override
    public void loadPlayTaskerFinish(Bundle bundle) {
    }

    @Override
    public void onBufferingProgressChanged(Bundle bundle, int percent) {
    }

    @Override
    public void onMediaParepared(Bundle bundle, int duration) {
    }

    @Override
    public void onPlayPositionChanged(Bundle bundle, int position) {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // showTitleBar defaults to true and pageType to TAB_DEFAULT when those arguments are
        // absent. A saved bundle overrides the initial tag with the last selected one.
        Bundle arguments = getView().getArguments();
        if (arguments != null) {
            this.previousPage = arguments.getString("previous_page");
            this.showTitleBar = arguments.getBoolean("showTitleBarStyle", true);
            this.pageType = arguments.getString("argument_pageType", TAB_DEFAULT);
        }
        if (bundle != null) {
            this.currentFilter = bundle.getString(KEY_SELECTED_TAG, "全部");
        }
        if (TextUtils.isEmpty(this.previousPage)) {
            this.previousPage = "\u9605\u8bfb\u8bb0\u5f55_\u6211\u7684";
        }
    }

    /**
     * Nothing opens for a null entry, an entry still downloading, or a book the interceptor
     * blocks. Flag 1 is reported as a button click with a fixed button label, and any other flag
     * as a book click with an empty button. Non-audio items also record this screen as the open
     * source and clear the billboard before the book opens.
     */
    @Override
    public void onActionClick(ReadHistoryModel readHistoryModel, int flag) {
        if (readHistoryModel == null || readHistoryModel.isDowning || BookOpenInterceptor
                .shouldIntercept(readHistoryModel.bookId, true)) {
            return;
        }
        if (flag == 1) {
            reportClickWithExtra(readHistoryModel.getItemId(), readHistoryModel.position,
                    "\u7acb\u5373\u9605\u8bfb", "button", this.previousPage,
                    getView().getCurrentTag(),
                    readHistoryModel.kocValue);
        } else {
            reportClickWithExtra(readHistoryModel.getItemId(), readHistoryModel.position,
                    "", "book", this.previousPage,
                    getView().getCurrentTag(),
                    readHistoryModel.kocValue);
        }
        SensorsTracker
                .trackItemClickDefault(readHistoryModel.getItemId(),
                        readHistoryModel.getShowLocation(),
                        readHistoryModel.getItemType());
        if (!readHistoryModel.isTingOrAlbum()) {
            APP.mCurOpenReadFrom =
                    "\u9605\u8bfb\u8bb0\u5f55";
            APP.mCurOpenReadBillboard = null;
        }
        PluginRely.openBook(readHistoryModel);
    }

    /**
     * Adds the entry to the bookshelf after sending three analytics events. Audio and album items
     * are handed over as a type, id and name map. A book whose file exists locally is inserted
     * straight into the database. Any other book goes to addToBookShelf by id. Only that last path
     * can return true, namely when the file is still absent. bookId must parse as an int on the
     * non-audio paths, otherwise parseInt throws NumberFormatException.
     */
    @Override
    public boolean onDownloadClick(ReadHistoryModel readHistoryModel) {
        if (readHistoryModel == null) {
            return false;
        }
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "reading_log");
        arrayMap.put("page_name", "\u9605\u8bfb\u8bb0\u5f55\u9875");
        arrayMap.put("page_key", "");
        arrayMap.put("cli_res_type", "add_bookcase");
        arrayMap.put("cli_res_name", "\u52a0\u5165\u4e66\u67b6");
        arrayMap.put("block_type", "bk");
        arrayMap.put("block_id", readHistoryModel.bookId);
        arrayMap.put("block_name", readHistoryModel.bookName);
        BEvent.clickEvent(arrayMap, true, null);
        SensorsTracker.trackJoinBookshelf(readHistoryModel.bookId, true, this.previousPage);
        reportClick(readHistoryModel.getItemId(), readHistoryModel.position,
                "\u52a0\u5165\u4e66\u67b6", "button", this.previousPage,
                getView().getCurrentTag());
        if (readHistoryModel.isTingOrAlbum()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("type", String.valueOf(readHistoryModel.type));
            hashMap.put("albumId", readHistoryModel.bookId);
            hashMap.put("albumName", readHistoryModel.bookName);
            PluginRely.add2Bookshelf(hashMap);
            return false;
        }
        if (FILE.isExist(readHistoryModel.bookPath)) {
            BookItem bookItem = new BookItem();
            bookItem.mBookID = Integer.parseInt(readHistoryModel.bookId);
            bookItem.mName = readHistoryModel.bookName;
            bookItem.mFile = readHistoryModel.bookPath;
            bookItem.mType = readHistoryModel.type;
            bookItem.mReadPosition = readHistoryModel.readposition;
            // Type 28 keeps its type and gets a fixed download size; other books take their type
            // from the file extension.
            if (bookItem.mType == 28) {
                bookItem.mDownTotalSize = 4369;
            } else if (!readHistoryModel.isTingOrAlbum()) {
                bookItem.mType = FileItem.getBookType(FILE.getExt(readHistoryModel.bookPath));
            }
            DBAdapter.getInstance().insertBook(bookItem);
            if (isViewAttached()) {
                getView().refreshShelfState(readHistoryModel.bookId);
            }
            return false;
        }
        PluginRely.addToBookShelf(Integer.parseInt(readHistoryModel.bookId));
        return !FILE.isExist(readHistoryModel.bookPath);
    }
}
