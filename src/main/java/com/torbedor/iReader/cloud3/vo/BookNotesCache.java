/*
 * Builds a snapshot of one book's bookmarks, highlights and ideas, each keyed by a unique string,
 * and turns them into version lists. loadBook must run first: it reads the book row by itemId,
 * copies its fields, computes bookKey, and only then fills the three maps, because bookmark keys
 * are built from bookKey. Each map is filled in sorted order. Because it is a LinkedHashMap, that
 * order is kept when the getters turn each entry into a VersionEntry holding the key and markTime.
 */
package com.torbedor.iReader.cloud3.vo;

import com.vellelor.cata.zyts.idea.CloudAnnotationManager;
import com.vellelor.cata.zyts.cloud.AlreBexHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.vo.VersionListPayload.VersionEntry;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一本书的摘要、笔记、书签信息缓存
 */
public class BookNotesCache {
	/**
	 * Only the id is set here; every other field keeps its default until loadBook finds the row.
	 */
	public BookNotesCache(long id) {
		itemId = id;
	}
	
	public String bookKey;
	public long itemId;
	public int bookType;
	public int bookId;
	public String readPosition;
	public long readTime;
	public String filePath;
	public float readPercent;
    public String bookName;
	
	/**
	 * Null until loadBook runs; each value holds the local id, markTime and a type code.
	 */
	public LinkedHashMap<String, NoteVersionItem> highlights;
	public LinkedHashMap<String, NoteVersionItem> bookmarks;
	public LinkedHashMap<String, NoteVersionItem> ideas;
	
	public ArrayList<VersionEntry> getBookmarks() {
		return toNoteList(bookmarks);
	}
	
	public ArrayList<VersionEntry> getHighlights() {
		return toNoteList(highlights);
	}
	
	public ArrayList<VersionEntry> getIdeas() {
		return toNoteList(ideas);
	}
	
	/**
	 * Returns null, not an empty list, for a map that was never loaded, while a loaded but empty
	 * map gives an empty list. Entries come out in map insertion order, which is the sorted load
	 * order.
	 */
	private ArrayList<VersionEntry> toNoteList(LinkedHashMap<String, NoteVersionItem> map) {
		if (map == null) {
			return null;
		} 
		ArrayList<VersionEntry> result = new ArrayList<VersionEntry>();
		for (Iterator<Map.Entry<String, NoteVersionItem>> iter = map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, NoteVersionItem> entry = iter.next();
			VersionEntry versionItem = new VersionEntry();
			versionItem.uniqueCheck = entry.getKey();
			versionItem.markTime = entry.getValue().markTime;
			result.add(versionItem);
		}
		return result;
	}
	
	public boolean loadBook() {
		BookItem book = DBAdapter.getInstance().queryBook(itemId);
		// When the row is missing the maps stay unset, so the three getters then return null.
		if (book == null) {
			return false;
		}
		this.itemId = book.mID;
		this.bookType = book.mType;
		this.bookId = book.mBookID;
		this.readPosition = book.mReadPosition;
		this.readTime = book.mReadTime;
		this.filePath = book.mFile;
		this.readPercent = book.mReadPercent;
		this.bookName = book.mName;
		// This must be set before loadBookmarks, whose keys embed bookKey.
		this.bookKey = AlreBexHelper.getBookFingerprint(book);

		loadBookmarks();
		loadHighlights();
		loadIdeas();
		return true;
	}
	
	private void loadBookmarks() {
		// A new map on every call, so reloading replaces earlier entries instead of merging with
		// them.
		bookmarks = new LinkedHashMap<String, NoteVersionItem>();
		List<BookMark> xList = DBAdapter.getInstance().queryBookMarksA(itemId);
		int size = (xList == null ? 0 : xList.size());
		// A null list counts as size 0, so both the sort and the loop are skipped; a single entry
		// needs no sort.
		if (size > 1) {
			Collections.sort(xList, AlreBexHelper.bookMarkComparator());
		}
		
		for (int i = 0; i < size; i++) {
			BookMark m = xList.get(i);
			// Two bookmarks at the same position give the same key, and the later one in sorted
			// order overwrites the earlier.
			String key = AlreBexHelper.joinWithUnderscore(this.bookKey, m.mPositon); 
			NoteVersionItem jm = new NoteVersionItem();
			jm.id = m.mID;
			jm.markTime = m.mDate;
			jm.type = 1;
			bookmarks.put(key, jm);
		}
	}
	
	private void loadHighlights() {
		highlights = new LinkedHashMap<String ,NoteVersionItem>();
	    List<BookHighLight> xList = DBAdapter.getInstance().queryHighLightsList(itemId);
	    int size = (xList == null ? 0 : xList.size());
	    if (size > 1) {
		    Collections.sort(xList, AlreBexHelper.highLightPositionComparator());
	    }
	    for (int i = 0; i < size; i++) {
	    	BookHighLight m = xList.get(i);
	    	String key = m.getUnique(); 
			NoteVersionItem jm = new NoteVersionItem();
			jm.id = m.id;
			// markTime is filled from the highlight's style field, not from a date.
			jm.markTime = m.style;
			jm.type = 1;
			highlights.put(key, jm);
	    }
	}
	
	private void loadIdeas() {
		ideas = new LinkedHashMap<String ,NoteVersionItem>();
		ArrayList<PercentIdeaBean> idea = CloudAnnotationManager.getInstance().getPercentIdeas(itemId);
		int size = (idea == null ? 0 : idea.size());
		if (size > 1) {
			Collections.sort(idea, AlreBexHelper.ideaPercentComparator());
		}
		for (int i = 0; i < size; i++) {
			PercentIdeaBean ideaItem = idea.get(i);
			String key = ideaItem.unique;
			NoteVersionItem jm = new NoteVersionItem();
			jm.id = ideaItem.id;
			jm.markTime = ideaItem.style;
			// Ideas use type 3, while bookmarks and highlights use 1; markTime again comes from
			// style.
			jm.type = 3;
			ideas.put(key, jm);
		}
	}
}
