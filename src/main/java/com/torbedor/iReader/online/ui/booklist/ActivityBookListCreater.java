/*
 * Screen for creating a book list. In create mode the user either types a name, which is submitted
 * with no books, or picks a bookshelf class, which is submitted with that class's books; request
 * mode shows a name and description form instead. Every create goes through createBookList, which
 * blocks a second submit and hands the answer to NetCreateCallback, whose tasks call back an
 * OperationCallback. createdItems is shared with the folder adapter and its listeners, so a row
 * can show an error message and switch to update after a failure.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.booklist.BookListApi;
import com.vellelor.cata.zyts.booklist2.ValueResult;
import com.vellelor.cata.zyts.voice.FloatStatistics;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.util.ArrayList;
import java.util.LinkedList;

public class ActivityBookListCreater extends ActivityBase {

	/**
	 * Values of the CreateType extra; onCreate shows the create or request panel for them and
	 * closes the screen on any other value.
	 */
	public static final int TYPE_CREATE = 0;
	public static final int TYPE_REQUEST = 1;
	public static final String CREATE_TYPE_KEY = "CreateType";

	private View createPanel, requestPanel;
	
	private View autoCreateView, autoEmptyView;
	private EditText createInput, requestNameInput, requestDescInput;
	private View clearView;
	private TextView filterPromptView;
	private PlayTrendsView trendsView;
	
	private TextView submitView, requestSubmitView;
	/**
	 * Package-visible so the folder row's click listener can read folder names through its
	 * adapter.
	 */
	ListView folderListView;
	private int createType;
	/**
	 * Bookshelf class names shown as folder rows; it starts as an empty array, so length checks
	 * and the adapter work when the database returns nothing.
	 */
	String[] classifyNames = new String[0];
	private String pendingName = "";
	/**
	 * Items for rows whose create failed with a code from 31213 to 31220. It stays null until the
	 * adapter's getCount creates it, and it holds at most one item per row because every add first
	 * removes the item with the same id.
	 */
	ArrayList<BookListItem> createdItems = null;
	/**
	 * Set when a create is sent and cleared by NetCreateCallback on error, so a second tap while a
	 * request is pending sends nothing.
	 */
	boolean submitting = false;
	private TextWatcher inputWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The watcher is attached in onCreate before clearView is looked up, so an early text
			// change can arrive while it is still null.
			if(clearView == null) return ;
			if(s.length() == 0) clearView.setVisibility(View.GONE);
			else clearView.setVisibility(View.VISIBLE);
			// Any edit hides the prompt that an earlier create error left, since that prompt
			// described the old text.
			if(filterPromptView != null && filterPromptView.getVisibility() == View.VISIBLE) {
				filterPromptView.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onCreate", true);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// If getIntent() returned null, createType keeps its default 0 and the create panel is
		// used. A missing extra gives -1, which falls back to the saved state.
		if(intent != null) {
			createType = intent.getIntExtra(CREATE_TYPE_KEY, -1);
		}
		if(createType == -1 && savedInstanceState != null) {
			createType = savedInstanceState.getInt(CREATE_TYPE_KEY);
		}
		setContentView(R.layout.book_list__create_book_list_view);
		
		LinkedList<String> classifys = DBAdapter.getInstance().queryAllClassfy();
		if(classifys != null && !classifys.isEmpty()) {
			this.classifyNames = classifys.toArray(new String[0]);
		}
		// With no classes the keyboard opens at once for the name input; otherwise it starts
		// hidden.
		if(classifyNames.length == 0) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		createPanel = findViewById(R.id.book_list__create_book_list_view__create_book_list);
		createInput = createPanel.findViewById(R.id.book_list__create_manipulative__input_view);
		createInput.addTextChangedListener(inputWatcher);
		createInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's done action does what the submit button does. Returning true
				// consumes it, while other actions return false and keep their default handling.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					String value = createInput.getText().toString().trim();
					if(TextUtils.isEmpty(value)) {
						APP.showToast(R.string.book_list_general__input_null);
						return true;
					}
					UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, createInput);
					createBookList(value, value, false, new OperationCallback() {
						
						@Override
						public void onSucceeded() {
						}
						
						@Override
						public void onError(int error, String msg) {
							// Codes from 31213 to 31220 are shown in the prompt under the input,
							// which the next edit hides again; other errors are toasted.
							if(error >= 31213 &&
									error <= 31220) {
								showPrompt(filterPromptView, msg);
							}else {
								APP.showToast(msg);
							}
						}
					});
					return true;
				}
				return false;
			}
		});
		// Gestures are off while a finger is down on the input and back on at release or cancel. Returning
		// false leaves normal text handling in place.
		createInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setGuestureEnable(false);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						setGuestureEnable(true);
						break;
				}
				return false;
			}
		});
		clearView = createPanel.findViewById(R.id.book_list__create_manipulative__clear_view);
		clearView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				createInput.setText("");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		filterPromptView = createPanel.findViewById(R.id.booklist_filter_prompt_create_booklist);
		submitView = createPanel.findViewById(R.id.book_list__create_manipulative__submit_view);
		submitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// The input is trimmed, so a name of only spaces is refused with a toast and
				// nothing is sent.
				String value = createInput.getText().toString().trim();
				if(TextUtils.isEmpty(value)) {
					APP.showToast(R.string.book_list_general__input_null);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, createInput);
				// A typed name is passed as both name and desc with isLocal false, so it is sent
				// with an empty book id array.
				createBookList(value, value, false, new OperationCallback() {
					
					@Override
					public void onSucceeded() {
					}
					
					@Override
					public void onError(int error, String msg) {
						if(error >= 31213 &&
								error <= 31220) {
							showPrompt(filterPromptView, msg);
						}else {
							APP.showToast(msg);
						}
					}
				});
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		autoCreateView = findViewById(R.id.book_list__create_book_list_view__create_auto);
		autoEmptyView = findViewById(R.id.book_list__create_book_list_view__create_auto_empty);
		folderListView = createPanel.findViewById(R.id.book_list__create_book_list_view__folder_list);
		folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Tapping a folder row creates the list from that class directly; with no network
				// only a toast is shown.
				if(Device.getNetworkType() == DeviceInfor.NET_TYPE_NONE){
					APP.showToast(R.string.tip_net_error);
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
					return;
				}
				String folderName = (String)((BaseAdapter)folderListView.getAdapter()).getItem(position);
				// getItem returns null past the end, and an empty or null name ends the click
				// without a request.
				if(TextUtils.isEmpty(folderName)) {
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
					return ;
				}
				createBookList(folderName, folderName, true, new OperationCallback() {
					
					@Override
					public void onSucceeded() {
					}
					
					@Override
					public void onError(int error, String msg) {
						if(error >= 31213 &&
								error <= 31220) {
							// Codes from 31213 to 31220 record an item for the row, which makes
							// the adapter show the message under it and turn its button into
							// update.
							addBookListItem(msg, position);
						}else {
							APP.showToast(msg);
						}
					}
				});
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});
		folderListView.setAdapter(new ActivityBookListCreater$AutoCreateAdapter(this));
		requestPanel = findViewById(R.id.book_list__create_book_list_view__request_book_list);
		requestNameInput = requestPanel.findViewById(R.id.book_list__request_book_list_view__name_input_view);
		requestDescInput = requestPanel.findViewById(R.id.book_list__request_book_list_view__description_input_view);
		requestSubmitView = requestPanel.findViewById(R.id.book_list__request_book_list_view__submit);
		requestSubmitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				requestBookList(requestNameInput.getText().toString(), requestDescInput.getText().toString());
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		requestPanel.findViewById(R.id.book_list__request_book_list_view__cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				ActivityBookListCreater.this.finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
		// For example, an intent without the extra and no saved state leaves -1, and the screen
		// closes at once. In create mode an empty class list swaps the folder list for the empty
		// view.
		switch (createType) {
		case TYPE_CREATE:
			createPanel.setVisibility(View.VISIBLE);
			autoCreateView.setVisibility(View.VISIBLE);
			autoEmptyView.setVisibility(View.GONE);
			if(classifyNames.length == 0) {
				autoCreateView.setVisibility(View.GONE);
				autoEmptyView.setVisibility(View.VISIBLE);
			}
			break;
		case TYPE_REQUEST:
			requestPanel.setVisibility(View.VISIBLE);
			break;
		default:
			finish();
			break;
		}
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onCreate", false);
	}
	
	@Override
	public void assembleToolbar() {
		mToolbar.setTitle(R.string.book_list_add_to_book_list_dialog__create_new);
		trendsView = new PlayTrendsView(this);
		int width = getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long);
		int offsetHeight = getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad);
		int cubeLen = getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf);
		trendsView.setViewCustom(width,
				offsetHeight, cubeLen);
		trendsView.setApplyTheme(false);
		trendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
		trendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
		int len = (int)getResources().getDimension(R.dimen.play_icon_padding);
		trendsView.setPadding(len, len, len, len);
		mToolbar.addRightView(trendsView);
		FloatStatistics.register(trendsView);
	}

	@Override
	public void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onResume", true);
		super.onResume();
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onResume", false);
	}

	@Override
	public void onBackPressed() {
		closePage();
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onWindowFocusChanged",
				true);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onRestart", false);
	}
	
	private void closePage() {
		this.finish();
	}
	
	private void requestBookList(String name, String desc) {
		String[] bookIds = new String[0];
		// Requests go out with 2 as the first argument and an empty book id array, where
		// createBookList passes 1.
		BookListApi.getInstance().submit(2, name, desc, bookIds, new BookListApi.Callback() {
			
			@Override
			public void onCreateSuccess(ValueResult<Integer> listId) {
			}
			
			@Override
			public void onCreateError(int error, String msg) {
			}
		});
	}
	
	/**
	 * name is the list title sent to the API; desc is used only to look up book ids for a
	 * folder-based list, and the API gets an empty description. For example, folder row "Novels"
	 * calls this with name and desc "Novels" and isLocal true, so the books of class "Novels" are
	 * sent; if that class has none, a toast appears and nothing is sent.
	 */
	final void createBookList(final String name, final String desc, final boolean isLocal, final OperationCallback callback) {
		String[] folderIds = new String[0];
		if(isLocal) {
			folderIds = DBAdapter.getInstance().queryStoreBookIdsByClass(desc);
			if(folderIds == null || folderIds.length == 0) {
				APP.showToast(R.string.book_list__general__local_book_can_not_create_book_list);
				return ;
			}
		}
		// NetCreateCallback hides this progress dialog when the API answers.
		APP.showProgressDialog(getResources().getString(R.string.bksh_dialog_processing));
		if(submitting) return ;
		if(!isLocal) {
			BEvent.event("hBklist_submit");
		}
		submitting = true;
		// The callback carries isLocal and name so the success task can pick which screen to open
		// next.
		BookListApi.getInstance().submit(1, name, "", folderIds, new ActivityBookListCreater$NetCreateCallback(this, callback, isLocal, name));
	}
	
	/**
	 * Marks a row as failed. title becomes the message shown under the row, and id, updateId and
	 * folderId all take the position, so getView shows the prompt and the update text.
	 */
	final void addBookListItem(String title, int position) {
		BaseAdapter adapter = (BaseAdapter)folderListView.getAdapter();
		BookListItem item = new BookListItem();
		item.title = title;
		item.id = position;
		item.updateId = position;
		item.folderId = position;
		// remove matches on id only, so any older item for this row is replaced rather than
		// duplicated.
		createdItems.remove(item);
		createdItems.add(item);
		adapter.notifyDataSetChanged();
	}
	
	final void showPrompt(TextView view, String msg) {
		// Does nothing for a null view, so callers need not check whether the prompt view was
		// found.
		if(view == null) return ;
		view.setText(msg);
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Record of one folder row's failed create. id picks the row, a folderId equal to it shows
	 * title under the row, and an updateId equal to it turns the button into update; the -1
	 * defaults match no row.
	 */
	public class BookListItem {
		
		int folderId = -1, updateId = -1;
		String title = APP.getString(R.string.booklist_detail_filter_prompt);
		int id = -1;
		
		@Override
		public boolean equals(Object o) {
			BookListItem anotherItem = (BookListItem)o;
			return this.id == anotherItem.id;
		}
	}
	
	/**
	 * Result hook for createBookList. onSucceeded runs before the activity finishes, and onError
	 * gets the API code and message, except in the network-error case, which is only toasted.
	 */
	interface OperationCallback {
		
		void onSucceeded();
		void onError(int error, String msg);
	}
	
}
