/*
 * Builds a delete request for one book's ideas: the account's user name and type, plus a
 * "delItems" array. That array has one object per idea, holding its idea type, the book's numeric
 * id and a one-element "uniquecheks" array with the idea's unique key. Errors are swallowed, so a
 * partly built object can be returned.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.bean.IdeaInfo;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteIdeasPayload implements IdeaInfo {

	private ArrayList<LocalIdeaBean> ideas;
	private BookItem book;

	public DeleteIdeasPayload(LocalIdeaBean idea, BookItem book) {
		ideas = new ArrayList<LocalIdeaBean>();
		ideas.add(idea);
		this.book = book;
	}

	public DeleteIdeasPayload(ArrayList<LocalIdeaBean> ideas, BookItem book) {
		this.ideas = ideas;
		this.book = book;
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("usr", Account.getInstance().getUserName());
			jo.put("rgt", Account.getInstance().getUserType());
			jo.put("delItems", toDeleteJsonArray(ideas, book));
		} catch (Exception e) {
		}
		return jo;
	}

	/**
	 * If input or book is null, or any put fails, the exception is caught and the array is
	 * returned holding only the items written before the failure; a null input therefore gives an
	 * empty array.
	 */
	public static JSONArray toDeleteJsonArray(ArrayList<LocalIdeaBean> input, BookItem book) {
		JSONArray ja = new JSONArray();
		try {
			for (int i = 0; i < input.size(); i++) {
				JSONObject jo = new JSONObject();
				LocalIdeaBean item = input.get(i);
				jo.put("type", item.getIdeaType());
				// This uses the numeric mBookID, while BookSyncPayload sends the fingerprint under
				// the same "bookid" name.
				jo.put("bookid", book.mBookID);
				JSONArray checks = new JSONArray();
				checks.put(0, item.unique);
				jo.put("uniquecheks", checks);
				ja.put(i, jo);
			}
		} catch (Exception e) {
		}
		return ja;
	}
}
