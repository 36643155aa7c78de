package com.torbedor.iReader.bookshelf.ui2;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.interceptor.BookOpenInterceptor;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.OpenMode;
import com.torbedor.iReader.bookshelf.ui.ShelfDialogs;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.cartoon.CartoonHelper2;
import com.torbedor.iReader.core.ebk3.Ebk3TaskManager;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 书架fragment
 */
public class ToolsShelfFragment extends BaseShelfFragment<ShelfPresenter>
{
    /**
     * Step is 8 dp converted to pixels once, when the class loads; scrollHeadBack moves the head
     * back by this much per tick.
     */
    private static final int scrollStepPx = Util.dipToPixel2(APP.getAppContext(), 8);

    private OpenBookView openBookView;
    private ViewShelfHeadParent shelfHeadView;
    private ViewGridBookShelf gridShelf;
    EditShelfBottomLayout editBottomLayout;
    private TextView selectedCountView;


    private ArrayList<String> folderNames;

    private BookExtra animationInfo;
    private ShelfItem activeBook;
    private String currentFolderId;
    private TextView editHintView;
    private long animDuration = 250;
    private TextView folderNameText;
    private EditText folderNameEdit;

    private ShelfItem currentItem = null;
    private boolean headRecommendExpanded = false;// 是否显示运营布局头部分推荐

    private Point firstPoint;
    public ShelfMode shelfMode = ShelfMode.Normal;
    //听书
    private class MediaListener extends VoiceMediaListener
    {

        @Override
        public void cancel(int bookId, int state)
        {
            super.cancel(bookId, state);
            refreshItemState(bookId, false);
        }

        @Override
        public void onMediaError(int bookId, int code, Exception exception)
        { // 错误
            super.onMediaError(bookId, code, exception);
            refreshItemState(bookId, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean chapter, String localUrl, int stateCode)
        {
            super.onPlayerStateChanged(chapter, localUrl, stateCode);
            if (chapter == null)
            {
                return;
            }

            refreshItemState(chapter.mBookId, stateCode == 3);
        }
    }

    private void updateEditHint(int num)
    {
        if (editHintView != null)
        {
            if (shelfMode == ShelfMode.Normal)
            {
                editHintView.setVisibility(View.VISIBLE);
            }
            else
            {
                editHintView.setVisibility(View.VISIBLE);
                editBottomLayout.setSelectCount(num);
            }
        }
    }

    private void openBookWithMode(ShelfItem item, View view, OpenMode openMode)
    {
        // Multi-window mode and types 26/27 always skip the animated open.
        if (APP.isInMultiWindowMode)
            openMode = OpenMode.NONE;
        else if (item != null && (item.type == 26 || item.type == 27))
            openMode = OpenMode.NONE;

        APP.mCurOpenReadFrom = "书架";
        APP.mCurOpenReadBillboard = null;
        switch (openMode)
        {
            case Animation:
                openAnimated(item, view);
                break;
            case NONE:
                // The point is rebuilt on every call. x is measured from grid child 1 only when
                // more than one child exists, otherwise it stays 0.
                firstPoint = new Point();
                if (gridShelf != null && gridShelf.getChildCount() > 1)
                {
                    View child = gridShelf.getChildAt(1);
                    firstPoint.x = measureChildX(child);
                }
                firstPoint.y = measureCenterY();
                if (openBookView != null)
                    openBookView.setFirstPoint(firstPoint);
                toggleEditMode(false);
                break;
        }
    }

    /**
     * 检查能否打开
     */
    private boolean checkCanOpen(ShelfItem item)
    {
        // currentItem is set even when false is returned. activeBook is cleared and set again only
        // in the two early exits, for items with a positive bookId.
        currentItem = item;
        activeBook = null;
        // An item with a non-zero extra.finished is never opened here. Its Ebk3 task for the path
        // is cancelled and the book is refreshed.
        if (item != null && item.extra.finished != 0)
        {
            Ebk3TaskManager.getInstance().cancelTask(currentItem.filePath);
            refreshBookByName(currentItem.filePath, false);
            if (item.bookId > 0)
            {
                activeBook = item;
            }
            return false;
        }
        // A missing file blocks opening, except for cartoons and types 26/27, which go on to the
        // plugin checks.
        if (currentItem != null && !TextUtils.isEmpty(currentItem.filePath) && !new File(currentItem.filePath).exists() && !CartoonHelper2.isCartoon(currentItem.resType))
        {
            if (currentItem.type != 26 && currentItem.type != 27)
            {
                // Only bookId 0 with a type other than 29 asks the user to delete the entry.
                // Otherwise the presenter handles the item and it is refreshed.
                if (item.bookId == 0 && currentItem.type != 29)
                {
                    showDeleteConfirm(currentItem.filePath, currentItem.bookName, currentItem.bookId);
                }
                else
                {
                    mPresenter.handleMissingBook(item);
                    refreshBookByName(item.filePath, false);
                    if (item.bookId > 0)
                        activeBook = item;
                }
                return false;
            }
        }

        if (currentItem != null && currentItem.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf"))
        {
            ShelfDialogs.showPdfPluginDialog();
            return false;
        }

        if (currentItem != null && FileItem.isOffice(currentItem.type) && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false))
        {
            ShelfDialogs.showOfficePluginDialog();
            return false;
        }

        return true;
    }

    /**
     * 处理 添加书籍 操作
     */
    private boolean handleAddBookEntry(ShelfItem b)
    {
        // The "Net_Book_Path" path marks the add-book entry. It is tracked and refreshes the shelf
        // instead of opening.
        if (b != null && b.filePath != null && b.filePath.equals("Net_Book_Path"))
        {
            BehaviorTracker.track("add_book", "书架页添加书籍", false);
            refreshShelf();
            return true;
        }
        return false;
    }

    private void openBookInReader(boolean openWithToneEngine, boolean trackBook)
    {
        if (currentItem == null)
        {
            return;
        }

        // When the interceptor takes the open, nothing below runs and animationInfo keeps its
        // value.
        if (BookOpenInterceptor.intercept(getActivity(), currentItem.bookId, currentItem.filePath, currentItem.type, CartoonHelper2.isCartoon(currentItem.resType)))
        {
            return;
        }
        animationInfo = null;

        Intent intent = null;
        int requestCode = 6;
        boolean jump2Tingshu = false;
        // 4 is used only when the tone engine is requested outside multi-window mode.
        if (!(APP.isInMultiWindowMode) && openWithToneEngine)
        {
            requestCode = 4;
        }

        if (CartoonHelper2.isCartoon(currentItem.resType))
        {
            // Indexes 0 and 1 of the parsed position are passed on, so it needs at least two
            // entries.
            int[] cartoonPosition = CartoonHelper2.parsePosition(currentItem.cartoonPosition);
            CartoonHelper2.openCartoon(currentItem.bookId, cartoonPosition[0], cartoonPosition[1], requestCode);

            Util.overridePendingTransition(getActivity(), 0, 0);
            if (trackBook)
            {
                ShelfRecordManager.getInstance().updateRecord(String.valueOf(currentItem.bookId));
            }

            scrollToTopDelayed(500);

            // 统计-打开漫画
            ArrayMap<String, String> TagValue = new ArrayMap<String, String>();
            TagValue.put("bid", String.valueOf(currentItem.bookId));
            TagValue.put("src", String.valueOf(currentItem.source));
            TagValue.put("bookname", currentItem.bookName);
            BEvent.event("bkCartoon", TagValue);

            // Cartoons return here, so the intent, request code and sync logic below never apply
            // to them.
            return;
        }

        ArrayMap<String, String> TagValue = new ArrayMap<String, String>();
        int type = currentItem.type;
        switch (type)
        {
            case 3:
                intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                TagValue.put("tg", "chm");
                break;
            case 4:
                intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                TagValue.put("tg", "htm");
                break;
            case 12:
                TagValue.put("tg", "pdf");
                try
                {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class<?> c = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    intent = new Intent(getActivity(), c);
                }
                catch (Throwable e)
                {
                    LOG.E("log", e.getMessage());
                    CrashHandler.throwCustomCrash(e);
                    if (openBookView != null)
                        closeOpenBookView(false, false);
                    return;
                }
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                // Types 14 to 22 open directly and skip the statistics event and the shelf record
                // update.
                OfficeOpener.open(currentItem.filePath, currentItem.source);
                return;
            case 26:
            case 27:
                jump2Tingshu = currentItem.type == 26;
                intent = new Intent(getActivity(), ClubPlayerActivity.class);
                intent.putExtra("reqType", currentItem.type);
                intent.putExtra("albumId", currentItem.bookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                break;
            default:
                // While TTS reads a different book, the request code drops back to 6 even if the
                // tone engine was requested.
                if (TtsHelper.isRunning() && !TtsHelper.isReadingBook(currentItem.filePath, currentItem.bookId))
                    requestCode = 6;
                intent = new Intent(getActivity(), Activity_BookBrowser_TXT.class);
                break;
        }
        // The event fires only for types 3, 4 and 12, which set a tag, and for type 26, which
        // sends "openTing". The default type and type 27 send none.
        if (TagValue.size() > 0 || jump2Tingshu)
        {
            // With relationType 1 the related book's id is reported as bid.
            if (currentItem.relationType == 1)
            {
                TagValue.put("bid", String.valueOf(currentItem.relatedBookId));
            }
            else
            {
                TagValue.put("bid", String.valueOf(currentItem.bookId));
            }
            TagValue.put("src", String.valueOf(currentItem.source));
            TagValue.put("bookname", currentItem.bookName);
            BEvent.event(jump2Tingshu ? "openTing" : "bk", TagValue);
        }
        intent.putExtra("FilePath", currentItem.filePath);
        try
        {
            if (currentItem.type == 26 || currentItem.type == 27)
            {
                // Types 26/27 never start the intent. Its extras, including FilePath, are handed
                // to the plugin fragment instead.
                Bundle infoBundle = intent.getExtras();
                DynPluginLauncher.startFragment(getActivity(), DynPluginLauncher.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", infoBundle);
            }
            else
            {
                if (currentItem.relationType == 0)
                {
                    PluginRely.fetchSameAudioInfo(String.valueOf(currentItem.bookId));
                }
                startActivityForResult(intent, requestCode);
                Util.overridePendingTransition(getActivity(), 0, 0);
                if (trackBook)
                {
                    // A book with no existing shelf record is added to the sync manager instead.
                    if (!ShelfRecordManager.getInstance().updateRecord(String.valueOf(currentItem.bookId)))
                        ShelfSyncManager.getInstance().addRecord(String.valueOf(currentItem.bookId));
                }
            }
            // Reached after either launch path, unless an exception was thrown first.
            scrollToTopDelayed(500);
        }
        catch (Throwable e)
        {
            LOG.E("log", e.getMessage());
        }
    }

    private void renameFolder()
    {
        String folderName = folderNameEdit.getText().toString().trim();
        // The name is trimmed first. An empty name, an unchanged name or a name already in use
        // leaves the folder as it is.
        if (TextUtils.isEmpty(folderName) || folderName.equals(currentFolderId))
            return;

        if (isFolderNameTaken(folderName))
            return;

        int index = folderNames.indexOf(currentFolderId);
        // The entry is replaced in place, so the folder keeps its position in the list.
        folderNames.set(index, folderName);
        folderNameText.setText(folderName);
        // Both tables are updated while currentFolderId still holds the old name, which is the key
        // being matched.
        DBAdapter.getInstance().updateShelfClassByClass(currentFolderId, folderName);
        DBAdapter.getInstance().updateClass(currentFolderId, folderName);
        currentFolderId = folderName;
        getFolderView().setFolderName(currentFolderId);
        updateTitle(currentFolderId);
    }

    private void updateSelectedCount2(int num)
    {
        if (selectedCountView != null)
        {
            // A count of zero or less shows the "none selected" text instead of a number.
            String desc = (num > 0) ? getResources().getString(R.string.shelf_fold_selected_num, num) : getResources().getString(R.string.shelf_selected_none_book);
            selectedCountView.setText(desc);
        }
    }

    private void openCurrentFileItem()
    {
        if (currentItem.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf"))
        {
            ShelfDialogs.showPdfPluginDialog();
            return;
        }

        if (currentItem != null && FileItem.isOffice(currentItem.type) && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false))
        {
            ShelfDialogs.showOfficePluginDialog();
            return;
        }

        toggleEditMode(true);
    }

    private boolean isEditMode = false;

    private void setEditMode(boolean activated)
    {
        isEditMode = activated;

        if (editBottomLayout != null)
        {
            editBottomLayout.setEditActivated(isEditMode);
        }
    }
    // 从pos开始为文件夹内书籍依次重新编号，返回下一个序号
    private int reorderFolderBooks(String folderName, String fileId, int pos)
    {
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(folderName, new String[]{fileId});
        int idx = -1;

        // The column index is looked up only on the first row and reused for the rest.
        while (cursor.moveToNext())
        {
            if (idx == -1)
            {
                idx = cursor.getColumnIndex("id");
            }

            int nbookId = cursor.getInt(idx);

            DBAdapter.getInstance().updateShelfOrderInFolderById(nbookId, pos);
            // Numbering is consecutive from pos. Starting at 5 with three books assigns 5, 6 and 7
            // and returns 8, and with no rows pos comes back unchanged.
            pos++;
        }
        Util.close(cursor);
        return pos;
    }

    private void scrollHeadBack()
    {
        // A negative scrollY is animated back in steps. Each step reposts message 70100 after 10
        // ms until the head is within one step of 0, then it snaps to 0. With an 8 px step, -20
        // goes to -12, then -4, then snaps to 0.
        int scrolledY = shelfHeadView.getScrollY();
        // A scrollY of zero or more does nothing, which also ends the repost loop.
        if (scrolledY < 0)
        {
            if (scrolledY < -scrollStepPx)
            {
                shelfHeadView.scrollBy(0, scrollStepPx);
                getHandler().sendEmptyMessageDelayed(70100, 10);
            }
            else
            {
                shelfHeadView.scrollTo(0, 0);
                headRecommendExpanded = false;
                shelfHeadView.setRecommendShown(false);
                // Stored only when the head finishes returning, together with collapsing the
                // recommendation.
                SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
            }
        }
    }

    private void resetHead()
    {
        setHeadExpanded(false);
    }

}
