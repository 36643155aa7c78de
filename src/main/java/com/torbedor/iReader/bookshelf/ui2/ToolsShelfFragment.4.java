package com.torbedor.iReader.bookshelf.ui2;

import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.anim.ShelfAnimator;
import com.vellelor.cata.zyts.callbacks.ShelfFolderListener;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookState;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.OpenMode;
import com.torbedor.iReader.bookshelf.ui.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderAdapter;
import com.torbedor.iReader.core.ebk3.ChapDownloadListener;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import java.util.ArrayList;

public class ToolsShelfFragment extends BaseShelfFragment<ShelfPresenter> {

    private BookShelfFrameLayout panelFrame;

    private LinearLayout bottomLayout;
    private View shelfShadeView;
    private View bottomShadeView;
    private View folderShadeView;

    private ViewGridBookShelf gridShelf;
    private BookShelfFrameLayout folderFrame;
    private FolderViewPager folderPager;

    private RelativeLayout folderContainer;
    private LinearLayout bottomPanel;

    private EditText folderNameEdit;
    private TextView folderNameText;
    private TextView folderTitle;
    private ArrayList<String> folderNames;
    private TextView selectedCountText;

    /**
     * Durations in milliseconds.
     */
    private long animDuration = 250;
    private long shortAnimDuration = 150;
    private ProgressDialogHelper progressDialog;
    private boolean isSorting = false;

    private boolean isFolderOpening;
    private boolean actionPending;

    private ShelfFolderListener folderItemListener = new ShelfFolderListener() {

        @Override
        public void onTitleChanged(String name) {
            updateTitle(name);
        }

    };


    private void refreshBookByName(String bookPath, boolean delete) {
        // A null or empty path changes nothing.
        if (bookPath == null || bookPath.equals("")) {
            return;
        }
        if (gridShelf != null && gridShelf.isShown()) {

            int firstVisible = gridShelf.getFirstVisiblePosition();
            int lastVisible = gridShelf.getLastVisiblePosition();
            BookImageView bookImageView = null;
            // Only children currently laid out are searched, from index 0 to the count of visible
            // positions minus one. The search stops at the first match.
            for (int i = 0; i <= lastVisible - firstVisible; i++) {
                if (gridShelf.getChildAt(i) instanceof BookImageView) {
                    bookImageView = (BookImageView) gridShelf.getChildAt(i);
                }

                if (refreshBookViews(bookImageView, bookPath, delete))
                    break;
            }
        }

        // The open folder is checked too, because the same book may be shown there.
        if (folderFrame != null && folderFrame.isShown()) {

            GridView openFolder = getOpenFolder();
            if (openFolder != null) {
                int firstVisible = openFolder.getFirstVisiblePosition();
                int lastVisible = openFolder.getLastVisiblePosition();
                for (int i = 0; i <= lastVisible - firstVisible; i++) {
                    // The open folder's children are cast directly to BookImageView.
                    BookImageView childAt = (BookImageView) openFolder.getChildAt(i);
                    if (refreshBookViews(childAt, bookPath, delete))
                        break;
                }
            }
        }
    }

    private void sortItemsInClasses(int sortType) {
        String sql1 = "";
        String sql2 = "";
        switch (sortType) {
            // Types 1 and 2 order books inside a folder the same way: by ext_txt3, with newer
            // readlasttime breaking ties. The folder-first rule of type 2 applies only on the
            // shelf level.
            case 1:
            case 2:
                sql1 = "select id , name , ext_txt3 from booklist where class == ? "
                        + " order by ext_txt3 , readlasttime desc ";
                break;
            case 3:
                sql1 = "select id , name , readlasttime from booklist where class == ? "
                        + " order by readlasttime desc  , ext_txt3";
                break;
            // The first group takes books with bookid 0, excluding type 13. The second group takes
            // books with a nonzero bookid.
            case 4:
                sql1 = "select id , name , bookid from booklist where class == ? "
                        + " and bookid == 0 "
                        + " and type != 13"
                        + " order by ext_txt3";
                sql2 = "select id , name , bookid from booklist where class == ? "
                        + " and bookid != 0 "
                        + " order by ext_txt3";
                break;
        }

        ArrayList<String> allClass = DBAdapter.getInstance().queryShelfItemAllClass();
        if (allClass != null && !allClass.isEmpty()) {
            for (String shelfClass : allClass) {
                // Every folder restarts numbering at 1000000. For type 4, the value returned by
                // the first pass becomes the starting order of the second pass, so books with a
                // nonzero bookid follow the bookid 0 group in the same folder.
                int lastOrder = reorderFolderBooks(sql1, shelfClass, 1000000);
                if (sortType == 4) {
                    reorderFolderBooks(sql2, shelfClass, lastOrder);
                }
            }
        }
    }

    private void updateShelfOrder(String sql, int base) {
        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        if (cursor != null && cursor.getCount() > 0) {
            int count = 0;
            int shelfItemIdIndex = -1;
            int shelfItemTypeIndex = -1;
            int shelfItemClassIndex = -1;
            // Column indexes are looked up once, on the first row, and reused. Each row gets base
            // + count, e.g. with base 1000000 the rows become 1000000, 1000001, 1000002 in query
            // order. count advances for every row, even one whose type is neither 1 nor 2.
            while (cursor.moveToNext()) {
                if (shelfItemIdIndex == -1) {
                    shelfItemIdIndex = cursor.getColumnIndex("shelfItemId");
                }
                if (shelfItemTypeIndex == -1) {
                    shelfItemTypeIndex = cursor.getColumnIndex("shelfItemType");
                }
                if (shelfItemClassIndex == -1) {
                    shelfItemClassIndex = cursor.getColumnIndex("shelfItemClass");
                }
                int id = cursor.getInt(shelfItemIdIndex);
                int type = cursor.getInt(shelfItemTypeIndex);
                String itemClass = cursor.getString(shelfItemClassIndex);

                // type 1 is a single book, type 2 a folder
                if (type == 1) {
                    DBAdapter.getInstance().updateShelfOrderById(id, base + count);
                } else if (type == 2) {
                    // A folder row writes the same order to every item whose class equals
                    // itemClass.
                    DBAdapter.getInstance().updateShelfOrderByClass(itemClass, base + count);
                }
                count += 1;
            }
        }
        // Reached whether the cursor is null, empty or fully read.
        Util.close(cursor);
    }


    private void showFolderView() {
        folderFrame.setVisibility(View.VISIBLE);
        folderShadeView.setVisibility(View.VISIBLE);
        ShelfAnimator.fadeView(folderShadeView, 0, 1, animDuration, false,
                null);

        // bottomLayout slides from one full own height below its place (y 1) up to 0.
        ShelfAnimator.animateTransform(bottomLayout, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                animDuration, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        refreshShelfView();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The current folder page is found by a view id equal to its page index.
                        // Listeners and edit buttons are attached only once the slide has
                        // finished. Edit mode follows whether the shelf is in
                        // ShelfMode.Edit_Normal.
                        ViewGridFolder viewGridFolder = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
                        if (viewGridFolder != null) {
                            viewGridFolder.setHost(ToolsShelfFragment.this);
                            viewGridFolder.setItemListener(folderItemListener);
                            viewGridFolder.setItemCallback(folderSourceListener);
                            viewGridFolder.setSourceListener(pendingItem);
                            viewGridFolder.setTouchListener(folderTouchListener);
                            if (ShelfManager.getInstance().getMode() == ShelfMode.Edit_Normal) {
                                viewGridFolder.setEditMode(true);
                                viewGridFolder.showEditButtons();
                            } else {
                                viewGridFolder.setEditMode(false);
                                viewGridFolder.hideEditButtons();
                            }
                            FolderAdapter adapter = (FolderAdapter) viewGridFolder
                                    .getAdapter();
                            if (gridShelf != null) {
                                BookImageView parentView = gridShelf
                                        .findBookView(viewGridFolder.getFolderName());
                                if (parentView != null)
                                    updateEditHint(parentView.positionIndex);

                            }
                        }
                    }
                });
        // Shelf data is refreshed both here and again when the slide starts.
        refreshShelfView();
    }


    private void hideFolderView(boolean isCancel, final int lastVisibility) {
        isFolderOpening = false;
        panelFrame.setVisibility(View.VISIBLE);
        shelfShadeView.setVisibility(View.VISIBLE);
        ShelfAnimator.fadeView(shelfShadeView, 0, 1, animDuration, false,
                null);
        ShelfAnimator.animateTransform(folderContainer, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                animDuration, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        updateSelectedCount(ShelfManager.getInstance().getSelectedCount());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // lastVisibility 0 equals View.VISIBLE. The panel is reopened only if it
                        // was visible before, the hide was not a cancel, no action is pending, and
                        // no folder began opening while this animation ran. isFolderOpening is
                        // cleared at the start of this method for that reason.
                        if (lastVisibility == 0 && !isCancel
                                && !actionPending
                                && !isFolderOpening) {
                            openFolderPanel(getActivity());
                        }
                    }
                });
    }

    private void showDialog(String message, DialogInterface.OnDismissListener onDismissListener) {
        progressDialog.showDialog(message, onDismissListener);
    }


    private void showFolderNameEditor() {
        // Does nothing while the name is already being edited.
        if (isEditing())
            return;
        final String oldName = folderNameText.getText().toString();
        folderNameEdit.setText(oldName);
        folderNameText.setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        ShelfAnimator.animateAlphaDelayed(bottomPanel, 0, 1, 1, 1, 200,
                true,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        folderNameEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                bottomLayout.setOnClickListener(bottomClickListener);

                                folderNameEdit.setFocusableInTouchMode(true);
                                folderNameEdit.requestFocus();

                                String oldName = folderNameEdit.getText() == null ? ""
                                        : folderNameEdit.getText().toString();
                                // Names are kept to at most 10 characters. Longer text is cut
                                // here, and further input is limited to the same length.
                                if (oldName.length() > 10) {
                                    folderNameEdit.setText(oldName.substring(0,
                                            10));
                                }

                                // Any failure while setting the limit or the selection is only
                                // logged, so the editor still opens.
                                try {
                                    Util.limitInputLength(folderNameEdit,
                                            10);
                                    folderNameEdit.setSelection(folderNameEdit.getText()
                                            .length());
                                    folderNameEdit.selectAll();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                folderNameEdit.setHighlightColor(ThemeManager
                                        .getInstance().getColor(
                                                R.color.shelf_fodler_name_edit_hight));
                                // The keyboard is requested in a later message, after focus has
                                // been taken in this one.
                                getHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        UiUtil.requestVirtualKeyboard(getActivity(),
                                                folderNameEdit);
                                    }
                                });

                            }
                        });
                    }
                });
    }


    private boolean refreshBookItem(BookImageView viewGroup, String fileName, boolean delete, int index) {
        ShelfItem item = viewGroup.getShelfItem(index);
        // reload the stored reading state of the matching book
        if (item != null && !TextUtils.isEmpty(item.bookPath) && item.bookPath.equals(fileName)) {
            BookState state = DBAdapter.getInstance().initState(item.bookPath);
            BookState itemState = item.bookState;
            itemState.progress = state.progress;
            itemState.flags = state.flags;
            BookCell cell = viewGroup.getCell(index);
            // If there is no cell at the given index, cell 10 is tried instead. When delete is
            // set, the found cell is marked selected.
            if (cell == null) {
                cell = viewGroup.getCell(10);
            }
            if (cell != null) {
                if (delete) {
                    cell.setSelectedFlag(true);
                }
            }
            viewGroup.postInvalidate();
            // true tells callers the book was found, so they stop searching.
            return true;
        }
        return false;
    }

    private void refreshOpenedFolder() {
        ViewGridFolder openFolder = getOpenFolder();
        if (openFolder == null)
            return;
        // Acts only while the open folder is on screen. It refreshes the shelf, the edit hint for
        // the folder's shelf position and the title.
        if (openFolder != null) {
            if (openFolder.isShown()) {
                openFolder.showEditButtons();
                refreshShelfView();
                if (gridShelf != null) {
                    BookImageView parentView = gridShelf.findBookView(openFolder
                            .getFolderName());
                    if (parentView != null)
                        updateEditHint(parentView.positionIndex);

                }
                updateTitle(openFolder.getFolderName());
            }
        }
    }

    private void refreshShelfView() {
        refreshShelfData();
    }

    private boolean refreshBookViews(BookImageView bookImageView2, String bookPath, boolean delete) {
        if (bookImageView2 != null) {
            if (!bookImageView2.multiCell) {
                if (refreshBookItem(bookImageView2, bookPath, delete, 0))
                    return true;
            } else {
                // For a multi-cell view, at most the first 4 cells are searched.
                int end = bookImageView2.getCellCount() > 4 ? 4 : bookImageView2
                        .getCellCount();
                for (int j = 0; j < end; j++) {
                    if (refreshBookItem(bookImageView2, bookPath, delete, j))
                        return true;

                }
            }
        }
        return false;
    }

    private void updateSelectedCount(int selectedCount) {
        // The count is shown only while panelFrame is visible. A count of 0 or less shows the
        // plain "selected" label instead of a number.
        if (panelFrame != null && panelFrame.getVisibility() == View.VISIBLE) {
            if (null != selectedCountText) {
                selectedCountText.setText(selectedCount <= 0 ? getResources().getString(R.string.selected_book)
                        : getResources().getString(R.string.fold_selected_num, selectedCount));
            }
        }
    }

    private void openBookItem(final ShelfItem book, final View bookImageView, final OpenMode mode) {
        if (book == null)
            return;
        // For book types 9 and 10, an existing open-fail marker file for the path triggers the
        // repair dialog instead of opening. The user can repair the book or open it anyway.
        if ((book.type == 9 || book.type == 10)
                && FILE.isExist(PATH.getBookNameCheckOpenFail(book.bookPath))) {
            APP.showDialog(getString(R.string.title_fix_lastopen),
                    getString(R.string.tips_lastopen_fail),
                    R.array.alert_btn_fix_openfail, new IDefaultFooterListener() {

                        @Override
                        public void onEvent(int which, Object object) {
                            // Only button 11 starts the repair. Every other choice opens the book
                            // normally.
                            if (which == 11) {
                                // A net type of -1 stops the repair with the "network invalid"
                                // toast, before any file is deleted.
                                if (Device.getNetType() == -1) {
                                    APP.showToast(R.string.tips_cannot_fix_net_invalid);
                                } else {
                                    FILE.delete(PATH
                                            .getBookCachePathNamePostfix(book.bookPath));

                                    FILE.delete(book.bookPath);
                                    BookItem bookItem = DBAdapter.getInstance().queryBook(
                                            book.bookPath);
                                    // The repair re-downloads chapter 1 and needs a stored book id
                                    // greater than 0. Without one, only the "cannot fix" toast is
                                    // shown.
                                    boolean canDownloadFirstChapter = (bookItem != null)
                                            && bookItem.mBookID > 0;
                                    if (canDownloadFirstChapter) {
                                        String saveFilePathName = PATH.getChapPathName(
                                                bookItem.mBookID, 1);

                                        String url = Util.getBookChapTmpDownloadURL(
                                                bookItem.mBookID,
                                                1);
                                        url = URL.appendURLParam(url);
                                        final ChapDownload_Block chapDownload = new ChapDownload_Block(url,
                                                book.bookPath, saveFilePathName,
                                                bookItem.mBookID, 1);

                                        // Cancelling the progress dialog cancels the chapter
                                        // download.
                                        APP.ProgressCancelListener onCancelListener = new APP.ProgressCancelListener() {

                                            @Override
                                            public void onCancel(Object cancelObject) {
                                                chapDownload.cancel();
                                            }
                                        };
                                        chapDownload
                                                .setListener(new ChapDownloadListener() {

                                                    @Override
                                                    public void onSuccess() {
                                                        APP.hideProgressDialog();
                                                        // The marker file is removed only on success. After
                                                        // an error it stays, so the repair dialog appears
                                                        // again on the next open.
                                                        FILE.delete(PATH
                                                                .getBookNameCheckOpenFail(book.bookPath));
                                                        APP.showToast(
                                                                R.string.tips_fix_success);
                                                    }

                                                    @Override
                                                    public void onStart() {
                                                        APP.showProgressDialog("",
                                                                onCancelListener, chapDownload);
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        APP.hideProgressDialog();
                                                        APP.showToast(R.string.tips_fix_fail);
                                                    }
                                                });
                                        chapDownload.start();
                                    } else {
                                        APP.showToast(R.string.tips_cannot_fix);
                                    }
                                }
                            } else {
                                openBookWithMode(book, bookImageView, mode);
                            }
                        }
                    }, null);
        } else {
            openBookWithMode(book, bookImageView, mode);
        }
    }

    /**
     * Sort shelf items based on the sort type.
     * @param sortType Sort type to be used.
     */
    private void reloadShelfItems(final int sortType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String shelfSelectSql = "";
                int baseValue = 1000000;
                // Every case left-joins shelfitem to booklist on shelfItemId == id, so folder rows
                // have null booklist columns. That is why each key is chosen with "case when
                // shelfItemType = 1". Type 1 orders by sortpinyin alone, and type 2 puts folders
                // (type 2) before single books.
                switch (sortType) {
                    case 1:
                        shelfSelectSql = " select shelfItemId , shelfItemType , shelfItemClass , id , name , "
                                + " case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin "
                                + " from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 ) "
                                + " a  left join booklist b  on shelfItemId == id" + " order by  sortpinyin ";
                        break;
                    case 2:
                        shelfSelectSql = " select shelfItemId , shelfItemType , shelfItemClass , id , name , "
                                + " case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end "
                                + "as sortpinyin "
                                + " from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 ) "
                                + " a  left join booklist b  on shelfItemId == id"
                                + " order by shelfItemType desc  , "
                                + " sortpinyin ";
                        break;
                    // A folder's time is the most recent readlasttime among the books whose class
                    // equals the folder's class. Folders therefore rank by their newest read book,
                    // with sortpinyin breaking ties.
                    case 3:
                        shelfSelectSql = " select shelfItemId , shelfItemType , shelfItemClass , id ,  "
                                + "case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end "
                                + "as sortpinyin , "
                                + "case when shelfItemType = 1 then  b.readlasttime else "
                                + "( select readlasttime from booklist where class = shelfItemClass order by "
                                + "readlasttime desc  limit 1 offset 0 ) "
                                + "end as time "
                                + " from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 ) "
                                + " a  left join booklist b  on shelfItemId == id"
                                + " order by  time desc , sortpinyin";
                        break;
                    case 4:
                        // Only sort type 4 replaces the default base of 1000000 with
                        // getOrderBase(). Its query renumbers only books with a nonzero bookid,
                        // plus all folders; books with bookid 0 keep their stored order.
                        baseValue = getOrderBase();
                        shelfSelectSql = " select shelfItemId , shelfItemType , shelfItemClass , id , name , "
                                + " case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin "
                                + " from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 ) "
                                + " a  left join booklist b  on shelfItemId == id"
                                + " where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end "
                                + " order by  sortpinyin ";
                        break;
                }
                // The shelf-level and in-folder order updates run in one transaction while holding
                // the DBAdapter instance lock, so they are committed together and other code
                // locking the same instance cannot interleave.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();

                    updateShelfOrder(shelfSelectSql, baseValue);
                    sortItemsInClasses(sortType);

                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }
                // Views, the dialog and the isSorting flag are touched only on the UI thread,
                // after the transaction has ended.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetHead();
                        progressDialog.dismissDialog();
                        gridShelf.smoothScrollToPosition(0);
                        isSorting = false;
                    }
                });
            }
        }).start();
    }

}
