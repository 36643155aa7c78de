/*
 * Builds the upload request for syncing books: the account's user name and type plus a "books"
 * array, with one element from each BookSyncItem. Each item writes a "bookbase" summary of its
 * book, then optional arrays of bookmarks, highlights ("booknotes"), percent ideas
 * ("bookScaleNotes") and deletion keys ("delList"). Callers fill the items through setters or the
 * single-entry add methods before calling getJSONObject. Any exception during serialization is
 * swallowed, so the caller gets whatever keys were written up to that point.
 */
package com.torbedor.iReader.cloud3.vo;

import com.vellelor.cata.zyts.cloud.AlreBexHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.idea.bean.IdeaInfo;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSyncPayload implements IdeaInfo {

	private ArrayList<BookSyncItem> books;

	@Override
	public JSONObject getJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("usr", Account.getInstance().getUserName());
            jsonObj.put("rgt", Account.getInstance().getUserType());
            // With no books set, "books" is left out instead of being sent as an empty array.
            if (books != null) {
				JSONArray ja = new JSONArray();
				for (int i = 0; i < books.size(); i++) {
					ja.put(i, books.get(i).getJSONObject());
				}
	            jsonObj.put("books", ja);
            }
        } catch (Exception e) {
        	
        }
        return jsonObj;
	}


	public static class BookSyncItem implements IdeaInfo {

		/* 待上传的书籍 */
		private BookItem book;
		/* 待上传的书签 */
		private ArrayList<BookMark> bookmarks;
		/* 待上传的书摘 */
		private ArrayList<BookHighLight> booknotes;
		/* 待上传的笔记 */
		private ArrayList<PercentIdeaBean> scaleNotes;
		/* 待处理的删除 */
		private ArrayList<String> delList;

		public BookSyncItem(BookItem it) {
			book = it;
		}

		@Override
		public JSONObject getJSONObject() {
			JSONObject jsonObj = new JSONObject();
			try {
				// Without a book the "bookbase" key is left out, but the lists below are still
				// written.
				if (book != null) {
					JSONObject jt = new JSONObject();
					jt.put("name", book.mName);
					jt.put("type", book.mType);
					jt.put("readpostion", book.mReadPosition);
					jt.put("readpercent", book.mReadPercent);
					jt.put("bookid", AlreBexHelper.getBookFingerprint(book));
					jt.put("updatetime", book.mReadTime);
					// Brand and model are joined with no separator between them.
					jt.put("deviceName", DeviceInfor.mBrand + DeviceInfor.mModelNumber);
					// Only bookmarks and highlights are counted here; ideas and deletions get no
					// count field.
					jt.put("marknum", bookmarks == null ? 0 : bookmarks.size());
					jt.put("notenum", booknotes == null ? 0 : booknotes.size());
					
					jt.put("chapter", book.mRealChapId);
					
					jsonObj.put("bookbase", jt);
				}

				// Null and empty lists are treated alike: the key is left out rather than sent as
				// [].
				if (bookmarks != null && bookmarks.size() > 0) {
					JSONArray ja = new JSONArray();
					for (int i = 0; i < bookmarks.size(); i++) {
						ja.put(i, bookmarks.get(i).getJSONObject());
					}
					jsonObj.put("bookmarks", ja);
				}

				if (booknotes != null && booknotes.size() > 0) {
					JSONArray ja = new JSONArray();
					for (int i = 0; i < booknotes.size(); i++) {
						ja.put(i, booknotes.get(i).getJSONObject());
					}
					jsonObj.put("booknotes", ja);
				}

				if (scaleNotes != null && scaleNotes.size() > 0) {
					JSONArray ja = new JSONArray();
					for (int i = 0; i < scaleNotes.size(); i++) {
						ja.put(i, scaleNotes.get(i).getJSONObject());
					}
					jsonObj.put("bookScaleNotes", ja);
				}

				if (delList != null && delList.size() > 0) {
					// The deletion keys go out as a plain array of strings.
					JSONArray ja = new JSONArray(delList);
					jsonObj.put("delList", ja);
				}

			} catch (Exception e) {

			}
			return jsonObj;
		}

		/* 以仅含这一条的新列表替换书签列表 */
		public void addBookmark(BookMark bookmark) {
			bookmarks = new ArrayList<BookMark>();
			bookmarks.add(bookmark);
		}

		/**
		 * Stores the caller's list itself, so later changes to that list show up in the JSON.
		 */
		public void setBookmarks(ArrayList<BookMark> bookmarks) {
			this.bookmarks = bookmarks;
		}

		public void setScaleNotes(ArrayList<PercentIdeaBean> scaleNotes) {
			this.scaleNotes = scaleNotes;
		}

		public void addScaleNote(PercentIdeaBean note) {
			// Like addBookmark, this discards any list set earlier and keeps only the given idea.
			scaleNotes = new ArrayList<PercentIdeaBean>();
			scaleNotes.add(note);
		}

		public void addBookNote(BookHighLight note) {
			// Discards any earlier highlight list and keeps only this one entry.
			booknotes = new ArrayList<BookHighLight>();
			booknotes.add(note);
		}

		public void setDelList(ArrayList<String> delList) {
			this.delList = delList;
		}

		public void setBookNotes(ArrayList<BookHighLight> booknotes) {
			this.booknotes = booknotes;
		}
	}
	
	/* 以仅含这一本的新列表替换书籍列表 */
	public void addBook(BookSyncItem bookItem) {
		books = new ArrayList<BookSyncItem>();
		books.add(bookItem);
	}

	public void setBooks(ArrayList<BookSyncItem> books) {
		this.books = books;
	}

}
