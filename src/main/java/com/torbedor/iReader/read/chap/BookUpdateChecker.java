/*
 * Checks whether magazine books have newer chapters, using settings pushed from a server, and
 * records the new chapter count in the book database. onConfigResponse stores or clears the on/off
 * flag, the query URL, the item limit and the magazine update URL in SPHelperTemp. checkUpdates
 * reads those settings, takes items from the provider, and posts their ids as JSON. When the reply
 * completes, it is parsed into MAGIC items, and each one is checked against BookUpdateRequest and
 * written through DBAdapter. release cancels the request and sets a flag that stops later writes.
 */
package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测书籍是否更新(目前只针对: 电子杂志)
 * 
 */
public class BookUpdateChecker {
	/**
	 * SPHelperTemp keys written by onConfigResponse and reset by clearConfig; the readers below
	 * fall back to "" or 0 when a key is absent.
	 */
	private static final String KEY_CHECK_FLAG = "BookUpdateCheckFlag";
	private static final String KEY_URL = "BookUpdateCheckURL";
	private static final String KEY_MAGIC_UPDATE_URL = "BookUpdateCheckMagicUpdateURL";
	private static final String KEY_MAX_NUM = "BookUpdateCheckMaxNum";
	private BookUpdateProvider mProvider;
	/**
	 * Provider items captured by the last buildIdsJson; getBookIdForMagic searches them to map a
	 * magazine id back to a shelf book id.
	 */
	private ArrayList<BookUpdateItem> mItems;
	private HttpChannel mChannel;
	/**
	 * Set by release and cleared nowhere here, so after release updateBookForItem stops before
	 * touching the database.
	 */
	private boolean mForceDestroy = false;

	private void cancelRequest() {
		if (mChannel != null) {
			mChannel.cancel();
		}
		mChannel = null;
	}

	private void processItems(ArrayList<BookUpdateItem> items) {
		int cnt = items == null ? 0 : items.size();
		for (int i = 0; i < cnt; i++) {
			BookUpdateItem item = items.get(i);
			// Only MAGIC items are acted on; other types fall through untouched.
			switch (item.type) {
			case MAGIC:
				updateBookForItem(item);
				break;
			}
		}
	}

	/**
	 * 获取查询基本接口的url
	 */
	private String getUpdateUrl() {
		return SPHelperTemp.getInstance().getString(KEY_URL, "");
	}

	/**
	 * 获取查询电子杂志更新情况的url
	 */
	public static final String getMagazineUpdateUrl() {
		return SPHelperTemp.getInstance().getString(KEY_MAGIC_UPDATE_URL, "");
	}

	/**
	 * 查询最新章节号
	 * 
	 * @param magicId
	 *            杂志ID
	 * @return 章节Id
	 */
	private int queryLatestChapter(int magicId) {
		BookUpdateRequest request = new BookUpdateRequest();
		ArrayList<BookUpdateEntry> entries;
		BookUpdateRequest.Response response = request.fetch(magicId);
		int latestChapter = 0;
		if (response == null) {
			return latestChapter;
		}
		// Only code "0" counts as success. The highest numeric entry id wins, with an empty id
		// counted as 0: ids "3", "12" and "" give 12. A null response or any other code yields 0.
		if (!StringUtil.isEmpty(response.code)
				&& response.code.equals("0")) {
			entries = response.entries;
			int cnt = entries == null ? 0 : entries.size();
			String idStr = null;
			int id = 0;
			for (int i = 0; i < cnt; i++) {
				BookUpdateEntry entry = response.entries.get(i);
				idStr = entry.id;
				if (StringUtil.isEmpty(idStr)) {
					id = 0;
				} else {
					id = Integer.parseInt(idStr);
				}
				if (latestChapter < id) {
					latestChapter = id;
				}
			}
		}
		return latestChapter;
	}

	/**
	 * 获取最大发送数
	 */
	private int getMaxNum() {
		return SPHelperTemp.getInstance().getInt(KEY_MAX_NUM, 0);
	}

	/**
	 * 查询接口是否开启
	 */
	private boolean isCheckEnabled() {
		// Only "y" in either case enables checking, so the "" default keeps it off.
		return SPHelperTemp.getInstance().getString(KEY_CHECK_FLAG, "").equalsIgnoreCase("y");
				
	}

	/**
	 * 获取杂志对应的书籍id
	 * 
	 * @param magicId 杂志ID
	 */
	private int getBookIdForMagic(int magicId) {
		ArrayList<BookUpdateItem> items = mItems;
		int cnt = items == null ? 0 : items.size();
		BookUpdateItem item;
		for (int i = 0; i < cnt; i++) {
			item = mItems.get(i);
			if (item.type == BookUpdateItem.UpdateType.MAGIC) {
				// Returns 0 when nothing matches, and updateBookForItem treats 0 as an unknown
				// book.
				if (item.getInt("magicId") == magicId) {
					return item.bookId;
				}
			}
		}
		return 0;
	}

	/**
	 * 更新书籍的新章节数
	 * 
	 * @param item
	 */
	private void updateBookForItem(BookUpdateItem item) {
		if (mForceDestroy) {
			// 如果强制销毁, 那么不进行后面的查询, 防止出现后面的操作在destroy之后进行的情况
			return;
		}
		boolean updated = false;
		int serverId = item.getInt("magicId");
		// -1 is skipped here and in buildIdsJson.
		if (serverId == -1) {
			return;
		}
		int latestChapter = queryLatestChapter(serverId);
		// item.latestChapter is the vId from the post reply. For example, vId 15 against a queried
		// latest of 12 stores 15 as mNewChapCount; otherwise 0 is written, clearing an earlier
		// count.
		if (item.latestChapter > latestChapter) {
			updated = true;
		}
		int bookId = getBookIdForMagic(serverId);
		if (bookId == 0) {
			return;
		}
		BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
		if (bookItem == null) {
			return;
		}
		bookItem.mNewChapCount = updated ? item.latestChapter : 0;
		DBAdapter.getInstance().updateBook(bookItem);
		if (updated) {
			if (mForceDestroy) {
				// 如果强制销毁, 那么不进行后面的查询, 防止出现后面的操作在destroy之后进行的情况
				return;
			}
			BookshelfManager.getInstance().markDirty();
		}
	}

	/**
	 * 生成进行查询的json数组字符串
	 */
	private String buildIdsJson() {
		BookUpdateProvider provider = mProvider;
		if (provider == null) {
			return "";
		}
		// getMaxNum caps how many items the provider returns. Storing them in mItems must happen
		// before the reply is parsed, since the book id lookup reads this list.
		ArrayList<BookUpdateItem> items = provider.getItems(getMaxNum());
		mItems = items;
		int cnt = items == null ? 0 : items.size();
		if (cnt == 0) {
			return "";
		}
		// A shelf holding EBK3 book 7 and magazine 42 produces an object with ebk3 [7] and
		// magazine [42].
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArrayEbk3 = new JSONArray();
		JSONArray jsonArrayMagazine = new JSONArray();
		BookUpdateItem item;
		for (int i = 0; i < cnt; i++) {
			item = items.get(i);
			switch (item.type) {
			case EBK3:
				jsonArrayEbk3.put(item.bookId);
				break;

			case MAGIC:
				int id = item.getInt("magicId");
				if (id != -1) {
					jsonArrayMagazine.put(id);
				}
				break;
			}
		}
		try {
			jsonObj.put("ebk3", jsonArrayEbk3);
			jsonObj.put("magazine", jsonArrayMagazine);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * 存储标志
	 * 
	 * @param maxNum
	 * @param url
	 * @param flag
	 */
	private void saveConfig(int maxNum, String url, String flag) {
		SPHelperTemp.getInstance().setInt(KEY_MAX_NUM, maxNum);
		SPHelperTemp.getInstance().setString(KEY_URL, url);
		SPHelperTemp.getInstance().setString(KEY_CHECK_FLAG, flag);
	}

	/**
	 * 存储电子杂志更新的URL
	 * */
	private void saveMagazineUpdateUrl(String magazineUpdateUrl) {
		SPHelperTemp.getInstance().setString(KEY_MAGIC_UPDATE_URL, magazineUpdateUrl);
	}

	/**
	 * 清除配置
	 */
	private void clearConfig() {
		// Leaves every key at its "disabled" default, so isCheckEnabled returns false until a new
		// config arrives.
		SPHelperTemp.getInstance().setInt(KEY_MAX_NUM, 0);
		SPHelperTemp.getInstance().setString(KEY_URL, "");
		SPHelperTemp.getInstance().setString(KEY_CHECK_FLAG, "");
		SPHelperTemp.getInstance().setString(KEY_MAGIC_UPDATE_URL, "");
	}
	
	/**
	 * 解析更新结果
	 * 
	 * @param result
	 */
	private void parseMagazineResponse(String result) {
		JSONObject jsonObject = null;
		ArrayList<BookUpdateItem> items = new ArrayList<BookUpdateItem>();
		// An empty result still calls processItems with an empty list, while a non-"0" code
		// returns before it. Entries whose id is missing or 0 are dropped, and a missing vId
		// becomes 0.
		if (!StringUtil.isEmpty(result)) {
			try {
				jsonObject = new JSONObject(result);
				String status = jsonObject.optString("code", "");
				if (!status.equals("0")) {
					return;
				}
				JSONObject jsonObject2 = jsonObject.optJSONObject("body");
				if (jsonObject2 != null) {
					JSONArray ebook3JsonArray = jsonObject2.optJSONArray("ebk3");
					JSONArray magazineJsonArray = jsonObject2.optJSONArray("magazine");
					int cnt = magazineJsonArray == null ? 0 : magazineJsonArray.length();
					for (int i = 0; i < cnt; i++) {
						// If an element is not an object, this throws, and the catch below stops
						// the loop. Items parsed before it are still processed.
						JSONObject entryObj = magazineJsonArray.getJSONObject(i);
						int magazineId = entryObj.optInt("id", 0);
						int latestChapter = entryObj.optInt("vId", 0);
						if (magazineId != 0) {
							BookUpdateItem item = new BookUpdateItem();
							item.latestChapter = latestChapter;
							item.type = BookUpdateItem.UpdateType.MAGIC;
							item.putInt("magicId", magazineId);
							items.add(item);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		processItems(items);
	}


	/**
	 * 存储配置响应
	 */
	public void onConfigResponse(String result) {
		if (StringUtil.isEmpty(result)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// optString yields "" when flag is absent, so a missing flag also clears the config.
			String flag = jsonObject.optString("flag");
			if (!flag.equalsIgnoreCase("y")) {
				// 未打开, 清除接入点
				clearConfig();
				return;
			}
			int maxNum = jsonObject.optInt("maxNum", 0);
			String url = jsonObject.optString("url", "");
			JSONObject jsonObject2 = jsonObject.optJSONObject("magazine");
			// An absent magazine block stores "", overwriting any earlier update URL.
			String magazineUpdateUrl = jsonObject2 == null ? "" : jsonObject2.optString("updateUrl", "");
			saveMagazineUpdateUrl(magazineUpdateUrl);
			saveConfig(maxNum, url, flag);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON is treated like a disabled flag.
			clearConfig();
		}
	}

	/**
	 * 查询书籍更新信息
	 */
	public void checkUpdates(BookUpdateProvider provider) {
		// Any earlier request is cancelled first, even when checking turns out to be disabled.
		cancelRequest();
		String url = getUpdateUrl();
		if (!isCheckEnabled()) {
			return;
		}
		// Must be set before buildIdsJson, which reads mProvider.
		mProvider = provider;
		String ids = buildIdsJson();
		if (StringUtil.isEmpty(ids) || StringUtil.isEmpty(url)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// The JSON goes out as a single form field, ids=<json>, encoded as UTF-8.
		sb.append("ids=").append(ids);
		mChannel = new HttpChannel();
		mChannel.setListener(new HttpTaskListener() {

			@Override
			public void onHttpEvent(HttpEvent event, int eventType, Object param) {
				// 5: 请求完成, param 为响应内容
				if (eventType == 5) {
					parseMagazineResponse((String) param);
				}
			}
		});
		try {
			mChannel.post(url, sb.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Dropping mItems makes any later lookup return 0, and the flag blocks updates already
		// underway.
		cancelRequest();
		mItems = null;
		mForceDestroy = true;
	}
}
