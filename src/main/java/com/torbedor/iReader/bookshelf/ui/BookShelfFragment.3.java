package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.anim.ShelfAnimator;
import com.vellelor.cata.zyts.feature.FeatureSwitch;
import com.vellelor.cata.zyts.callbacks.ClickCallback;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.CloudShelfEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener, ShowCheck {

    private View shelfMainView;
    private ViewGridBookShelf gridShelfView;
    private RecyclerViewBookSelf recyclerShelfView;

    private BookShelfFrameLayout shelfFrameLayout;
    ViewGroup parentLayout;
    private View shelfCoverView;
    private ViewShelfHeadParent shelfHeadParent;
    protected ZYDialog menuDialog;  //菜单
    protected WindowControl windowControl;
    private ShelfGridAdapter gridAdapter;

    private boolean isRecovered;

    EditShelfBottomLayout editBottomLayout;
    private int rookieCount;
    private AdapterRecyclerList listAdapter; //列表适配器
    private ProgressDialogHelper progressDialogHelper;
    private boolean addFolderDialogShown;
    private BookShelfMenuHelper menuHelper;
    private View menuArrowView;

    private TextView folderTitleView;
    private BookImageView animatingBookView;
    private EditText folderNameEdit;
    private LinearLayout folderTitleLayout;
    private LinearLayout folderNameEditContainer;

    private RelativeLayout editShelfLayout;
    private LinearLayout folderNameEditLayout;

    private long showAnimDuration = 250L; // 动画时间
    private long bottomAnimDuration = 150L; // 动画时间

    private boolean isSorting = false;

    /**
     * Slides the edit bar up from below. The bar is inflated and added to the activity content
     * view only on the first call, and later calls reuse it. The slide-in runs only when the bar
     * was just created or is currently INVISIBLE, so a bar that is already showing is not animated
     * again.
     */
    private void showEditBottomBar() {
        boolean show = true;
        if (editBottomLayout == null) {
            LinearLayout container = (LinearLayout) ((LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookshelf_bottom_linearlayout, null, false);
            editBottomLayout = (EditShelfBottomLayout) container.findViewById(R.id.bottom_ll);
            editBottomLayout.setPresenter(mPresenter);
            editBottomLayout.setItemListener(mPresenter);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height), Gravity.BOTTOM);
            // The bar is attached to the activity content, not to this fragment's layout, and is
            // pinned to the bottom at the fixed menu height.
            getActivity().addContentView(container, layoutParams1);
            refreshBottomLayout();
        } else if (editBottomLayout.getVisibility() != View.INVISIBLE) {
            show = false;
        }

        if (show) {
            editBottomLayout.setVisibility(View.VISIBLE);
            // The Y offset goes from 1 to 0 of the bar's own height, so it rises from just below
            // its final spot into place.
            ShelfAnimator.startTranslate(editBottomLayout,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                    bottomAnimDuration, null);
        }
    }

    /**
     * Swaps the folder title for an editable field holding the same text. It does nothing while
     * the grid cover is visible.
     */
    private void showFolderNameEdit() {
        if (isGridCoverVisible()) {
            return;
        }
        String name = folderTitleView.getText().toString();
        folderNameEdit.setText(name);
        folderTitleView.setVisibility(View.INVISIBLE);
        folderNameEditLayout.setVisibility(View.VISIBLE);
        // Scales X from 0 to 1 with Y fixed at 1, so the field widens in from nothing.
        ShelfAnimator.startScale(folderNameEditLayout,
                0, 1, 1, 1,
                200, true,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Focus, selection and the keyboard are deferred to a post after the
                        // animation ends, so they run once the field is laid out and visible.
                        folderNameEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                folderNameEditContainer.setOnClickListener(folderEditClickListener);
                                folderNameEdit.setFocusableInTouchMode(true);
                                folderNameEdit.requestFocus();
                                String title = folderNameEdit.getText() == null ? "" : folderNameEdit.getText().toString();
                                int length = title.length();
                                // Cut the text to 10 chars before applying the same 10-char input
                                // limit, so the existing name already fits. For example, a 14-char
                                // name keeps only its first 10.
                                if (length > 10) {
                                    folderNameEdit.setText(title.substring(0, 10));
                                }
                                try {
                                    // 限制能够输入的字符长度
                                    Util.limitInputLength(folderNameEdit, 10);
                                    // 文件夹名字默认全部选中
                                    folderNameEdit.setSelection(folderNameEdit.getText().length());
                                    // selectAll runs after the cursor is moved to the end, so the
                                    // whole name ends up selected.
                                    folderNameEdit.selectAll();

                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                folderNameEdit.setHighlightColor(ThemeManager.getInstance().getColor(R.color.shelf_fodler_name_edit_hight));
                                // The keyboard request is posted once more so it runs after focus
                                // has been granted.
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 弹出软键盘
                                        UiUtil.requestVirtualKeyboard(getActivity(), folderNameEdit);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
    }

    @SuppressLint("RtlHardcoded")
    private void showMoreMenu(boolean highlight) {
        int size = BookshelfManager.getInstance().getShelfBooks().size();
        menuHelper = new BookShelfMenuHelper(getActivity(), isRecyclerShowType(), size);
        menuHelper.setIBottomClickListener(new ClickCallback() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View v) {
                // Rapid repeat taps are still reported to click tracking, but they trigger no
                // action.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Runnable action = null;
                // Each menu item's tag must be an Integer. Any other tag fails the cast before the
                // switch runs.
                switch ((int) ((Integer) v.getTag())) {
                    case 13:
                        //书封样式
                        action = new Runnable() {
                            @Override
                            public void run() {
                                // Switches to the grid. The list view is removed before the grid
                                // is added, so only one of them is ever a child of the head
                                // parent. The choice is saved as false under the show-type key.
                                gridShelfView.resetLayout();
                                shelfHeadParent.removeView(recyclerShelfView);
                                shelfHeadParent.addView(gridShelfView);
                                BehaviorTracker.trackShelfShowType(isRecyclerShowType());
                                gridAdapter.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
                                BehaviorTracker.trackMenuItem("squared_style");
                                SensorsTracker.setProfile("bookstore_display_type", "0");
                                //神策数据
                                SensorsTracker.trackClick("bookshelf_click",
                                        "\u4e66\u67b6\u83dc\u5355", "\u4e66\u5c01\u6837\u5f0f");
                            }
                        };
                        break;
                    case 17:
                         action = new Runnable() {
                            @Override
                            public void run() {
                                // Mirror of the grid case: swaps in the list view and saves true
                                // under the show-type key.
                                recyclerShelfView.resetList();
                                shelfHeadParent.removeView(gridShelfView);
                                shelfHeadParent.addView(recyclerShelfView);
                                BehaviorTracker.trackShelfShowType(isRecyclerShowType());
                                listAdapter.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", true);
                                SensorsTracker.setProfile("bookstore_display_type", "1");
                                BehaviorTracker.trackMenuItem("list_style");
                                SensorsTracker.trackClick("bookshelf_click",
                                        "\u4e66\u67b6\u83dc\u5355", "\u5217\u8868\u6837\u5f0f");
                            }
                        };
                        break;
                    case 14:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                enterShelfMode(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
                                BehaviorTracker.trackMenuItem("batch_manage");
                                SensorsTracker.trackClick("bookshelf_click",
                                        "\u4e66\u67b6\u83dc\u5355", "\u6279\u91cf\u7ba1\u7406");
                            }
                        };
                        break;
                    case 15:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                BehaviorTracker.trackMenuItem("cloud_ bookshelf");
                                SensorsTracker.trackClick("bookshelf_click",
                                        "\u4e66\u67b6\u83dc\u5355", "\u4e91\u4e66\u67b6");
                                CloudShelfEntrance.open(getActivity());
                            }
                        };
                        break;

                    case 18:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                // Name sort uses mode 1 and time sort uses mode 4.
                                applySortMode(1);
                                SensorsTracker.trackClick("bookshelf_click",
                                        "\u4e66\u67b6\u83dc\u5355", "\u540d\u79f0\u6392\u5e8f");
                            }
                        };
                        break;
                    case 19:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                applySortMode(4);
                                SensorsTracker.trackClick("bookshelf_click",
                                        "\u4e66\u67b6\u83dc\u5355", "\u65f6\u95f4\u6392\u5e8f");
                            }
                        };
                        break;
                    case 8:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                if (FeatureSwitch.canUseWifiTransfer(getActivity())) {
                                    SensorsTracker.trackClick("bookshelf_click",
                                            "\u4e66\u67b6\u83dc\u5355", "WIFI\u4f20\u4e66");
                                    openWifiTransfer();
                                }
                            }
                        };
                        break;
                    case 9:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                // Import runs only once both storage permissions are granted. The
                                // other callback opens the system settings page for this app.
                                PluginRely.checkPermissionIfNotRequest(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                                "android.permission.READ_EXTERNAL_STORAGE"},
                                        "需要使用文件存储权限才能使用本机导入功能，是否现在设置?",
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                SensorsTracker.trackClick("bookshelf_click",
                                                        "\u4e66\u67b6\u83dc\u5355", "\u672c\u5730\u4f20\u4e66");
                                                openLocalImport();
                                            }
                                        },
                                        null,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                //打开应用权限设置界面(系统应用设置)
                                                FeatureSwitch.openAppSettings(APP.getCurrActivity(), APP.getPackageName());
                                            }
                                        },
                                        null);
                            }
                        };
                        break;
                    case 21:
                        // This item opens its fragment at once and leaves action null, so it does
                        // not wait for the menu to dismiss.
                        SensorsTracker.trackClick("bookshelf_click",
                                "\u4e66\u67b6\u83dc\u5355", "\u8ffd\u66f4\u63d0\u9192\u7ba1\u7406");
                        getCoverFragmentManager().startFragment(SubscribeMgrFragment.newInstance());
                        break;
                    default:
                        break;
                }
                // Menu actions run after the dialog is dismissed. A null action means nothing is
                // scheduled.
                dismissDialogThen(action);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        if (menuDialog == null) {
            menuDialog = ZYDialog
                    .newDialog(getActivity())
                    .setTheme(R.style.dialog_no_bg)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.Animation_bookshelfAddAnim)
                    .setGravity(Gravity.TOP | Gravity.RIGHT)
                    .setTransparent(true)
                    .setDimAmount(0.45f)
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setRootView(menuHelper.getRootView())
                    .setOffsetX(Util.dipToPixel2(getActivity(), 2))
                    .setOffsetY(Util.dipToPixel2(getActivity(), 33))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int KeyCode, KeyEvent keyEvent) {
                            // Only the key-up of the menu key closes the dialog and is consumed.
                            // Every other key is left to default handling.
                            if (menuDialog != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                                menuDialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }).create();
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    menuHelper = null;
                    menuDialog = null;
                }
            });
        }
        // Highlighting works on the helper built in this call.
        if (highlight) {
            menuHelper.highLightSubscribeMgr();
        }
        menuDialog.show();

        //统计
        BehaviorTracker.trackButton("button", "\u529f\u80fd\u533a", isRecyclerShowType(), true);
        SensorsTracker.trackClick("bookshelf_click", "\u4e66\u67b6", "\u66f4\u591a\u6309\u94ae");
        mPresenter.trackButtonClick("更多按钮");

    }

    /**
     * Fades the shelf in and slides the edit layout up from its own height below. isRecovered is
     * cleared here, so only a change during the animation stops the add-folder dialog at the end.
     */
    private void showShelfAnimated(boolean isFromEditFolderName, int flag) {
        isRecovered = false;
        shelfFrameLayout.setVisibility(View.VISIBLE);
        shelfMainView.setVisibility(View.VISIBLE);
        ShelfAnimator.startAlpha(shelfMainView, 0, 1, showAnimDuration, false, null);
        ShelfAnimator.startTranslate(editShelfLayout, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0, showAnimDuration, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The selected count is refreshed as the slide starts, so the edit layout
                        // shows the current number while it moves in.
                        updateSelectedCount(ShelfManager.getInstance().getSelectedCount());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The add-folder dialog opens only when flag is 0, the shelf was not
                        // entered from folder-name editing, the dialog has not been shown yet, and
                        // no recovery happened during the animation.
                        if (flag == 0
                                && !isFromEditFolderName
                                && !addFolderDialogShown
                                && !isRecovered
                        ) {
                            showAddFolderDialog(getActivity());
                        }
                    }
                });

    }

    private void showProgressDialog(String msg,
                                    DialogInterface.OnDismissListener listener) {
        progressDialogHelper.showDialog(msg, listener);
    }

    private void openWifiTransfer() {
        Intent intent = new Intent(getActivity(), WifiSendActivity.class);
        startActivity(intent);
        // The transition override is applied after startActivity so it takes effect for this
        // launch.
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * 书架排序菜单项点击处理
     */
    private void applySortMenu(MenuItem item) {
        // isSorting blocks re-entry while a sort is in progress. This method never resets it.
        if (isSorting) {
            return;
        }
        isSorting = true;
        progressDialogHelper.showDialog(APP.getString(R.string.barcode_processing),
                false, null);
        ArrayMap<String, String> params = new ArrayMap<>();
        // Menu ids do not equal sort modes: 1→1, 2→2, 3→4, 4→3. The tracked "tg" value follows its
        // own mapping: 1→"2", 2→"3", 3→"4", 4→"1". The same mode is both applied and saved to the
        // read config.
        switch (item.mId) {
            case 1:
                params.put("tg", "2");
                sortShelfBooks(1);
                ConfigMgr.getInstance().getReadConfig()
                        .setBookShelfSortMode(1);
                break;
            case 2:
                params.put("tg", "3");
                sortShelfBooks(2);
                ConfigMgr.getInstance().getReadConfig()
                        .setBookShelfSortMode(2);
                break;
            case 3:
                params.put("tg", "4");
                sortShelfBooks(4);
                ConfigMgr.getInstance().getReadConfig()
                        .setBookShelfSortMode(4);
                break;
            case 4:
                params.put("tg", "1");
                sortShelfBooks(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
            default:
                break;
        }
        // Sent even for an unknown id, in which case params is empty and no sort is applied.
        BEvent.event("mu04", params);
    }

}
