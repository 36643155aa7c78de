package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// 书架页面
public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener, com.vellelor.cata.zyts.callbacks.ShowCheck {
	//文件夹标题
	private TextView folderTitleView;
	private TextView bookCountText;
	//编辑模式下已选中数量
	private TextView selectedCountView;
	private OpenBookView openBookView;
	/**
	 * 文件夹命名dialog里的文本框
	 */
	private EditText folderNameEdit;
	// 弹窗
	private com.torbedor.iReader.ui.view.bookCityWindow.BookCityDialog windowBookCity;
	/**
	 * 书籍封面和文件夹adapter
	 */
	private GridAdapter gridAdapter;
	private View bgView;
	private ViewGridBookShelf gridBookShelf;
	private ShelfTopSignBar topSignBar;
	/**
	 * 列表模式书籍封面和文件夹adapter
	 */
	private AdapterRecyclerList listAdapter;
	//当前打开的文件夹名称
	private String currentFolderName;
	/**
	 * 分类名称列表
	 */
	private ArrayList<String> classList;
	private BookExtra openingBook;
	/**
	 * 引导层
	 */
	private com.torbedor.iReader.guide.GuideHelper guideHelper;
	private TextView tipTextView;
	EditShelfBottomLayout editBottomLayout;
	private BookShelfFrameLayout folderLayout;
	public ShelfMode shelfMode = ShelfMode.Normal;
	private boolean bottomEnabled = false;
	private IDefaultFooterListener mFooterListener = new IDefaultFooterListener() {

		@Override
		public void onEvent(int messageID, Object param) {

            // Only message 11 with a non-null String starts folder creation; any other message or
            // a null param does nothing.
            boolean msgOk = messageID == 11;
            if (!msgOk || param == null) {
                return;
            }

            String fileName = (String) param;

            // 与同名文件夹重名
			if (isFolderNameExist(fileName)) {
                return;
            }

			showProgressDialog(APP.getString(R.string.bksh_dialog_processing));
			// 创建文件夹
			new Thread(new Runnable() {

				@Override
				public void run() {

					// 1. 获取书架上第一个元素的order
					int firstOrder = DBAdapter.getInstance().queryFirstOrder();

					// 2. 创建文件夹
					DBAdapter.getInstance().insertShelfItemFolder(fileName, firstOrder - 1);

					ConcurrentHashMap<Long, ShelfItem> shelfMaps = ShelfManager.getInstance().getShelfItems();
					// 记录文件夹分类，批量删除无用文件夹
					ArrayList<String> classGroupIds = new ArrayList<>();
					// 3. 把书更新到该文件夹里
                    int order=1000000;
					// Every selected item moves into the new folder with consecutive orders from
					// 1000000. The sequence follows the iteration order of ConcurrentHashMap,
					// which is unspecified, so the items' relative order inside the folder is not
					// guaranteed.
					for (Map.Entry<Long,ShelfItem> entry: shelfMaps.entrySet()) {
						Long invalidShelfItemID = entry.getKey();
						String classId = DBAdapter.getInstance().queryShelfItemClassById(invalidShelfItemID);
						// The old class is read before the item is moved, so its previous folder
						// can be checked for emptiness afterwards. Folder-type classes and
						// repeated ids are not recorded.
						if (!DBAdapter.isFolderTypeBookShelf(classId) && !classGroupIds.contains(classId)) {
							classGroupIds.add(classId);
						}
						ShelfItem invalidShelfItem = entry.getValue();
						if(invalidShelfItem != null) {
							invalidShelfItem.shelfClass = fileName;
						}
						// Both the book's class and its shelf row are rewritten, so the two
						// records agree on the new folder.
						DBAdapter.getInstance().updateBookClass(invalidShelfItemID, fileName);

						DBAdapter.getInstance().updateShelfItemAll(invalidShelfItemID, fileName, order,-1, 3);

						order++;

					}
					// 删除变空的文件夹
					DBAdapter.getInstance().deleteFolderIfIsEmpty(classGroupIds);

					// View work goes back through the handler because this runs on the worker
					// thread. The first 300 ms delay leaves edit mode, and a second 300 ms delay
					// scrolls to the top and reloads.
					getHandler().postDelayed(new Runnable() {

						@Override
						public void run() {

							//退出编辑模式
							setShelfMode(ShelfMode.Normal, null, null);
							getHandler().postDelayed(new Runnable() {

								@Override
								public void run() {

									gridBookShelf.smoothScrollToPosition(0);

									refreshShelf();

								}
							}, 300L);
						}
					}, 300L);
				}
			}).start();
            // This runs as soon as the thread starts, before the folder exists in the database.
            TaskMgr.getInstance().addFeatureTask(2);
		}

	};
	private com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowListener bookCityWindowListener = new com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowListener() {
		@Override
		public void onCallback() {
			// The dialog is dismissed and cleared before the next popup is asked for, so it is not
			// shown again.
			if (windowBookCity != null) {
				windowBookCity.dismiss(null);
				windowBookCity = null;
			}
			showNextPopup();
		}
	};
	private BaseShelfTitleBar.OnMenuClickListener menuClickListener = new BaseShelfTitleBar.OnMenuClickListener() {

		@Override
		public void onMenuClick(View view, int menuId) {

			if (Util.inQuickClick()) {
				return;
			}

			// 编辑模式下不响应
            if (shelfMode== ShelfMode.Edit_Normal) {
                return;
            }

			switch (menuId) {
				case 0:
					onTitleShelfClick();
					break;
				case 1://编辑模式
					enterEditMode();
					break;
				case 2://阅读记录
					Bundle bundle = new Bundle();
					bundle.putString("argument_pageType", "书架");
					PluginRely.startActivityOrFragment(getActivity(), "page://main/ReadHistoryFragment", bundle);
					com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker.trackEvent("reading_log");
					break;
				case 3:// 跳转游戏
					PluginRely.startActivityOrFragment(getActivity(), "plugin://pluginwebdiff_djad/GameYiZhiMainFragment?launch=outside", null);
					com.torbedor.iReader.adThird.SensorsTracker.trackClickPageItem("bookshelf_click", "书架", "游戏按钮");

					if(mPresenter.getMenuEntry()!=null) {
						PluginRely.startActivityOrFragment(getActivity(), mPresenter.getMenuEntry().url, null);
					}
					break;
				case 4:
					if(mPresenter.getMenuEntry()!=null) {
						PluginRely.startActivityOrFragment(getActivity(), mPresenter.getMenuEntry().url, null);
					}
					break;
				default:
					break;
			}
		}

	};
	private final PluginRely.IRecommendTaskWrapper.TaskCompleteListener taskCompleteListener = this::onTaskComplete;
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			bundle.putString("loginTriggerPosition", "书架登录引导弹窗");
			AccountHelper.startLogin(getActivity(), bundle, null);
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	};


	public BookShelfFragment() {
		setPresenter(new BookShelfPresenter(this));
	}

	/**
	 * 根据参数决定是否重新加载书架数据并刷新列表
	 */
	private void refreshAdapter(boolean forceRefresh) {

		if (gridBookShelf == null) {
			return;

		}
		// With forceRefresh the data loads synchronously on the calling thread. Otherwise a dirty
		// shelf loads on a new thread and notifies through the handler, and a clean shelf only
		// notifies.
		if (!isListMode()) {

			if(forceRefresh){
				BookshelfManager.getInstance().ensureLoaded();
				gridAdapter.notifyDataSetChanged();
			}else{
				if(BookshelfManager.getInstance().isDirty()){
					new Thread(){
						@Override
						public void run() {
							super.run();
							BookshelfManager.getInstance().ensureLoaded();
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									gridAdapter.notifyDataSetChanged();
								}
							});

						}
					}.start();

				}else{
					if (gridAdapter != null) {
						gridAdapter.notifyDataSetChanged();
					}
				}
			}
		} else {

			if(forceRefresh){
				BookshelfManager.getInstance().ensureLoaded();
				listAdapter.notifyDataSetChanged();
			}else{
				if(BookshelfManager.getInstance().isDirty()){
					new Thread(){
						@Override
						public void run() {
							super.run();
							BookshelfManager.getInstance().ensureLoaded();
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									listAdapter.notifyDataSetChanged();
								}
							});

						}
					}.start();


				}else{
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * 按SQL结果顺序重排文件夹内书籍的order，返回下一个order
	 */
	private int sortFolderBooks(String sql, String shelfClass, int orderRoot) {

		// Each row gets the next order starting at orderRoot, and the next free value is returned.
		// For example, 3 rows from 1000000 get 1000000 to 1000002 and 1000003 is returned. With no
		// rows, orderRoot comes back unchanged.
		Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(sql, new String[]{shelfClass});
		int columnIndex = -1;
		while (cursor.moveToNext()) {
			// The column index is looked up once, on the first row.
			if (columnIndex == -1) {
				columnIndex = cursor.getColumnIndex("id");
			}
			int shelfItemId = cursor.getInt(columnIndex);
			DBAdapter.getInstance().updateShelfOrderInFolderById(shelfItemId, orderRoot);
			orderRoot++;
		}

		Util.close(cursor);
		return orderRoot;
	}

	//文件夹重命名
	private void renameFolder() {
		String name = folderNameEdit.getText().toString().trim();
		// A blank name or the current name is ignored, and a name already used by another folder
		// returns silently.
		if (!TextUtils.isEmpty(name) && !name.equals(currentFolderName)) {
			if (isFolderNameExist(name)) {
				return;
			}
			// classList must contain currentFolderName, because indexOf returns -1 otherwise and
			// set would throw.
			int index = classList.indexOf(currentFolderName);
			classList.set(index, name);
			folderTitleView.setText(name);
			// Both updates match on the old name, so currentFolderName is reassigned only after
			// them.
			DBAdapter.getInstance().updateShelfClassByClass(currentFolderName, name);
			DBAdapter.getInstance().updateClass(currentFolderName, name);
			currentFolderName = name;
			getFolderGridView().setFolderName(name);
			onFolderRenamed(currentFolderName);
		}
	}

	private void updateSelectedCount(int count) {
		if (selectedCountView != null) {
			// A count of 0 or less shows the "none selected" text instead of a number.
			selectedCountView.setText(count > 0 ? getResources().getString(R.string.shelf_fold_selected_num, Integer.valueOf(count))
					: getResources().getString(R.string.shelf_selected_none_book));
		}
	}

	private void refreshReadTime() {
		if (topSignBar != null) {
			topSignBar.refreshReadTime();
		} else {
			LOG.D("readTimeHelper", "mShelfTitleBarLayout is null  ");
		}
	}

	private void setBottomEnabled(boolean enabled) {
		// The flag is kept even when the bottom layout does not exist yet.
		bottomEnabled = enabled;
		if (editBottomLayout != null) {
			editBottomLayout.setButtonsEnabled(enabled);
		}
	}

	private void checkTtsBook(boolean stop) {
		try {
			TTSSaveBean bean = com.torbedor.iReader.read.TtsNew.utils.TTSSaveUtil.getSavedBean();
			if (bean == null || TextUtils.isEmpty(bean.getFilePath())) {
				return;
			}
			// TTS is stopped only when the saved TTS book is the target book. Any failure is
			// logged and swallowed.
			if (!isTargetBook(bean.getFilePath())) {
				return;
			}
			if (stop) {
				com.torbedor.iReader.read.TtsNew.TTSController.stop();
			}
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	void showShelfDialog(Activity activity, boolean handleResult, int fromPop) {

		ShelfDialogHelper.showDialog(activity, new IDefaultFooterListener() {

			@Override
			public void onEvent(int messageID, Object param) {
				// When handleResult is false, a confirm from the dialog is ignored.
				if (messageID == 11 && param != null && handleResult) {
					onShelfDialogConfirm((Boolean) param);
				}
			}
		});
	}

	private void updateBookItems(String fileName, boolean isFailed) {
		if (fileName == null || fileName.equals("")) {
			return;
		}

		if (gridBookShelf != null && gridBookShelf.isShown()) {
			int startIndex = gridBookShelf.getFirstVisiblePosition();
			int endIndex = gridBookShelf.getLastVisiblePosition();
			BookImageView bookImageView = null;
			// i is a child index relative to the first visible position. Ad slots holding an
			// IAdView are skipped.
			for (int i = 0; i <= endIndex - startIndex; i++) {
				if (BookSHUtil.isAdPosition(i)) {
					if (gridBookShelf.getChildAt(i) instanceof IAdView) {
						continue;
					}
				} else if (gridBookShelf.getChildAt(i) instanceof BookImageView) {
					bookImageView = (BookImageView) gridBookShelf.getChildAt(i);
				}
				// The scan stops at the first item that updateItemState reports as handled.
				if (updateItemState(bookImageView, fileName, isFailed))
					break;
			}
		}
		if (folderLayout != null && folderLayout.isShown()) {
			GridView gridView = getFolderGridView();
			if(gridView != null) {
				int startIndex = gridView.getFirstVisiblePosition();
				int endIndex = gridView.getLastVisiblePosition();
				for (int i = 0; i <= endIndex - startIndex; i++) {
					// Every visible child of the folder grid is assumed to be a BookImageView.
					BookImageView bookImageView = (BookImageView) gridView.getChildAt(i);
					if (updateItemState(bookImageView, fileName, isFailed))
						break;
				}
			}
		}

	}

	/**
	 * 书架整理 按排序类型重排各分类内书籍的order
	 *
	 * @param sortType 整理类型
	 */
	private void sortShelf(int sortType) {
		String alphabetSql = "";
		String bookSql;
		// Types 1 and 2 sort by ext_txt3 and then by latest read. Type 3 sorts by latest read and
		// then by ext_txt3. Type 4 sorts folders (bookid 0, type not 13) first and books after
		// them.
		if (sortType == 1 || sortType == 2) {
			alphabetSql = "select id , name , ext_txt3 from booklist where class == ?  order by ext_txt3 , readlasttime desc ";
			bookSql = "";
		} else if (sortType == 3) {
			alphabetSql = "select id , name , readlasttime from booklist where class == ?  order by readlasttime desc  , ext_txt3";
			bookSql = "";
		} else if (sortType == 4) {
			// 先排文件夹，再排书籍
			alphabetSql = "select id , name , bookid from booklist where class == ?  and bookid == 0  and type != 13 order by ext_txt3";
			bookSql = "select id , name , bookid from booklist where class == ?  and bookid != 0  order by ext_txt3";
		} else {
			bookSql = "";
		}

		ArrayList<String> textStringes = DBAdapter.getInstance().queryShelfItemAllClass();
		if (textStringes == null || textStringes.isEmpty()) {
			return;
		}

		for (String shelfClass : textStringes) {
			// Each class restarts at 1000000. For type 4, books continue from the folders' next
			// order, so 2 folders take 1000000 and 1000001 and books start at 1000002.
			int orderRoot = sortFolderBooks(alphabetSql, shelfClass, 1000000);
			if (sortType == 4) {
				sortFolderBooks(bookSql, shelfClass, orderRoot);
			}
		}
	}

	private void refreshFolderIfTimeSort() {
		// The folder is reloaded only under time sort, and only while it is visible.
		if (BookSHUtil.isTimeSort()) {
			if (folderLayout != null && folderLayout.getVisibility() == View.VISIBLE) {
				refreshFolder(null);
			}
		}
	}

	private void endOpenBookAnim(boolean afterOpen, boolean openFlag) {
		if (openBookView == null) {
			return;
		}
		// Without a start point the view is hidden at once, with no animation and no onOpenAnimEnd
		// call.
		if (!openBookView.isFirstPointSetted()) {
			hideOpenBookView();
		} else {
			openBookView.endAnim(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					hideOpenBookView();
					if (afterOpen) {
						com.torbedor.iReader.bookshelf.manager.BookOpenHelper.onOpenAnimEnd(getActivity(), openFlag);
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {}

				@Override
				public void onAnimationRepeat(Animator animator) {}

				@Override
				public void onAnimationStart(Animator animator) {}
			}, openingBook);
		}
	}

	/**
	 * 书架整理 执行 Sql语句 批量执行提高效率
	 *
	 * @param sql            执行Sql
	 * @param orderRoot      起始order
	 */
	private void sortShelfItems(String sql, int orderRoot) {
		Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
		// A null or empty cursor changes nothing, but it is still closed below.
		if (cursor != null && cursor.getCount() > 0) {
			int index1 = -1;
			int index2 = -1;
			int index3 = -1;
			while (cursor.moveToNext()) {
				if (index1 == -1) {
					index1 = cursor.getColumnIndex("shelfItemId");
				}
				if (index2 == -1) {
					index2 = cursor.getColumnIndex("shelfItemType");
				}
				if (index3 == -1) {
					index3 = cursor.getColumnIndex("shelfItemClass");
				}
				int shelfItemId = cursor.getInt(index1);
				int shelfItemType = cursor.getInt(index2);
				String shelfItemClass = cursor.getString(index3);
				// 1 书籍 2 文件夹
				if (shelfItemType == 1) {
					DBAdapter.getInstance().updateShelfOrderById(shelfItemId, orderRoot);
				} else if (shelfItemType == 2) {
					DBAdapter.getInstance().updateShelfOrderByClass(shelfItemClass, orderRoot);
				}
				orderRoot++;
			}
		}
		Util.close(cursor);
	}

	/**
	 * 根据 oldUsrAndFirstShow 标记和渠道配置决定是否显示引导
	 */
	private void checkShowGuide() {
		if (guideHelper != null && guideHelper.isShowing()) {
			return;
		}
		// Bit 0 of the flag selects guide 0 when channel key "10oduf" has a value, and guide 1
		// when only "10" does. The else branch can pass only with flag 0. Every case needs a
		// network type other than -1.
		int flag = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
		if (com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowHelper.canShow()) {
			// The guide never appears in edit or drag mode.
			if (shelfMode != ShelfMode.Edit_Normal && shelfMode != ShelfMode.Eidt_Drag) {
				if ((flag & 1) == 1) {
					if (!TextUtils.isEmpty(com.torbedor.iReader.Platform.msg.channel.ChannelConfig.getInstance()
							.getValue("10oduf")) && Device.getNetworkType() != -1) {
						showGuide(0);
					} else if (!TextUtils.isEmpty(com.torbedor.iReader.Platform.msg.channel.ChannelConfig.getInstance()
							.getValue("10")) && Device.getNetworkType() != -1) {
						showGuide(1);
					}
				} else if ((flag == 0 || (flag & 3) == 3)
						&& !TextUtils.isEmpty(com.torbedor.iReader.Platform.msg.channel.ChannelConfig.getInstance()
						.getValue("10")) && Device.getNetworkType() != -1) {
					showGuide(1);
				}
			}
		}
	}

	//点击书架
	private void onTitleShelfClick() {
		closeFolder(false);
	}
}
