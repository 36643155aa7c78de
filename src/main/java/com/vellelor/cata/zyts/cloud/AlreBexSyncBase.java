/*
 * Gathers one book's reading state and annotations from local storage and packs them into a
 * BookSyncItem for cloud sync. buildPayload loads every bookmark, highlight and idea stored for a
 * resource file id, while buildPayloadByIds loads only the listed key ids. Each loader stores its
 * result size in a count field and returns null rather than an empty list. Bookmarks and
 * highlights are sorted by AlreBexHelper comparators before they are attached. loadBookInfo copies
 * reading fields into protected members, so those members reflect the most recent payload built.
 */
package com.vellelor.cata.zyts.cloud;

import com.vellelor.cata.zyts.idea.CloudAnnotationManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.vo.BookSyncPayload.BookSyncItem;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

class AlreBexSyncBase {
    protected static final String CLOUD_TYPE = "Cloud";

    protected String bookName;
    protected float readPercent;
    protected String readPosition;
    protected long readTime;
    protected int bookType;

    /**
     * Overwritten by each matching loader; they hold the size of that loader's last result, 0 when
     * the result was null.
     */
    private int bookmarkCount, ideaCount, highlightCount;
    
    private String bookUnique;

    protected AlreBexSyncBase(String bookUnique) {
        this.bookUnique = bookUnique;
    }

    /**
     * 加载高亮,并根据划线位置排序
     */
    private ArrayList<BookHighLight> loadHighlights(long resFileId, String bookUnique) {
        ArrayList<BookHighLight> highlightList = DBAdapter.getInstance().queryHighLightsList(resFileId);
        highlightCount = highlightList == null ? 0 : highlightList.size();

        // Sorting is skipped for zero or one element, since ordering cannot change.
        if (highlightCount > 1) {
            Collections.sort(highlightList, AlreBexHelper.highLightPositionComparator());
        }
        highlightCount = highlightList == null ? 0 : highlightList.size();
        // An empty or missing query result becomes null, so the payload receives null instead of
        // an empty list.
        return highlightCount == 0 ? null : highlightList;
    }

    /**
     * 加载想法
     */
    private ArrayList<PercentIdeaBean> loadIdeas(long resFileId, String bookUnique) {
        ArrayList<PercentIdeaBean> ideaList = CloudAnnotationManager.getInstance().queryIdeas(resFileId);
        ideaCount = ideaList == null ? 0 : ideaList.size();
        return ideaCount == 0 ? null : ideaList;
    }
    
    /**
     * 根据id加载想法
     */
    private ArrayList<PercentIdeaBean> loadIdeasByIds(ArrayList<Long> ideasList,long resFileId, String bookUnique) {
    	ideaCount = ideasList == null ? 0 : ideasList.size();
    	ArrayList<PercentIdeaBean> ideaList = new ArrayList<PercentIdeaBean>();
    	for (int i = 0; i < ideaCount; i++) {
    		// An id with no stored idea is silently dropped; for example three ids with one
    		// missing give ideaCount 2.
    		PercentIdeaBean tempBean = CloudAnnotationManager.getInstance().query(ideasList.get(i));
			if(tempBean!=null){
				ideaList.add(tempBean);
			}
		}
    	
        ideaCount = ideaList == null ? 0 : ideaList.size();
        // ideaList is never null here, so only emptiness decides the null return.
        return ideaCount <=0 ? null : ideaList;
    }
    
    /**
     * 根据id加载高亮,并根据划线位置排序
     */
    private ArrayList<BookHighLight> loadHighlightsByIds(ArrayList<Long> highlightigsList,long resFileId, String bookUnique) {
    	// Same two-step counting as the idea loader: requested ids first, found highlights after.
    	highlightCount = highlightigsList == null ? 0 : highlightigsList.size();
    	ArrayList<BookHighLight> highlightList = new ArrayList<BookHighLight>();
    	for (int i = 0; i < highlightCount; i++) {
    		BookHighLight tempHighLight = DBAdapter.getInstance().queryHighLightByKeyID(highlightigsList.get(i));
			if(tempHighLight!=null){
				highlightList.add(tempHighLight);
			}
		}
    	highlightCount = highlightList == null ? 0 : highlightList.size();
    	// Returns before sorting when no requested id resolved to a highlight.
    	if(highlightCount<=0){
    		return null;
    	}
    	
        if (highlightCount > 1) {
            Collections.sort(highlightList, AlreBexHelper.highLightPositionComparator());
        }
        
        return highlightList;
    }

	/**
     * 将书签转为JSON
     */
    private JSONObject buildMarkJson(BookMark tempMark, String ideaCheck) {
        // The unique check is built by AlreBexHelper.joinWithUnderscore from ideaCheck and the
        // mark position.
        String uniquecheck = AlreBexHelper.joinWithUnderscore(ideaCheck, tempMark.mPositon);

        JSONObject markItem = new JSONObject();
        try {
            markItem.put("uniquecheck", uniquecheck);
            // A missing summary is written as "" so the key is always present; org.json drops a
            // key put with null.
            markItem.put("marksummary", StringUtil.isEmpty(tempMark.mSummary) ? "" : tempMark.mSummary);
            markItem.put("markpostion", tempMark.mPositon);
            markItem.put("markpercent", tempMark.mPercent);
            markItem.put("markstyle", tempMark.mStyle);
            markItem.put("marktime", tempMark.mDate);
        } catch (JSONException e) {
        }
        return markItem;
    }

    /**
     * 加载书签
     */
    private ArrayList<BookMark> loadBookMarks(long resFileId, String bookUnique) {
        ArrayList<BookMark> markList = DBAdapter.getInstance().queryBookMarksA(resFileId);
        bookmarkCount = markList == null ? 0 : markList.size();

        // Sorting runs whenever the list is non-empty.
        if (bookmarkCount > 0) {
            Collections.sort(markList, AlreBexHelper.bookMarkComparator());
        }
        bookmarkCount = markList == null ? 0 : markList.size();
        return bookmarkCount == 0 ? null : markList;
    }

    /**
     * 加载书本信息
     */
    private BookItem loadBookInfo(long resFileId, String bookUnique) {
        BookItem book;
        try {
            // If queryBook throws or returns null, the dereference below throws and null is
            // returned, leaving the reading fields from the previous call unchanged.
            book = DBAdapter.getInstance().queryBook(resFileId);
            this.bookName = book.mName;
            this.readPercent = book.mReadPercent;
            this.readPosition = book.mReadPosition;
            this.readTime = book.mReadTime;
            this.bookType = book.mType;
        } catch (Exception e) {
            return null;
        }
        return book;
    }
    
    /**
     * 根据id加载书签
     */
    private ArrayList<BookMark> loadBookMarksByIds(ArrayList<Long> marksList,long resFileId, String bookUnique) {
    	bookmarkCount = marksList == null ? 0 : marksList.size();
    	ArrayList<BookMark> markList = new ArrayList<BookMark>();
    	for (int i = 0; i < bookmarkCount; i++) {
    		BookMark tempBookMark = DBAdapter.getInstance().queryBookMarksByKeyId(marksList.get(i));
			if(tempBookMark!=null){
				// Each loaded bookmark is relabelled with the caller's bookUnique before it is
				// added.
				tempBookMark.mBookUnique = bookUnique;// 替换id
				markList.add(tempBookMark);
			}
		}
    	bookmarkCount = markList.size();
    	if(bookmarkCount==0){
    		return null;
    	}
    	// Sorted only after null entries have been filtered out, so the comparator sees stored
    	// marks only.
    	if (bookmarkCount > 1) {
			Collections.sort(markList, AlreBexHelper.bookMarkComparator());
		}
        return markList;
    }

    /**
     * book_unique serves only as the resource file id for loadBookInfo; the id-based loaders read
     * their three id lists and ignore it.
     */
    protected BookSyncItem buildPayloadByIds(ArrayList<Long> highlightigsList,ArrayList<Long> marksList,ArrayList<Long> ideasList,long book_unique, String bookUnique){
    	// loadBookInfo may return null, and that null is passed straight to the BookSyncItem
    	// constructor.
    	BookSyncItem bookSyncItem = new BookSyncItem(loadBookInfo(book_unique, bookUnique));
        bookSyncItem.setBookmarks(loadBookMarksByIds(marksList,book_unique,bookUnique));
        bookSyncItem.setBookNotes(loadHighlightsByIds(highlightigsList,book_unique,bookUnique));
        bookSyncItem.setScaleNotes(loadIdeasByIds(ideasList,book_unique,bookUnique));
        // The deletion list is looked up by the string bookUnique, not by the numeric id.
        bookSyncItem.setDelList(CloudSyncFactory.getInstance().getDelList(bookUnique));
        return bookSyncItem;
    }
    
    /**
     * 组装所有上传相关内容
     */
    protected BookSyncItem buildPayload(long book_unique, String bookUnique) {
        BookSyncItem bookSyncItem = new BookSyncItem(loadBookInfo(book_unique, bookUnique));
        // The loaders run in this order, and each updates its own count field as a side effect.
        bookSyncItem.setBookmarks(loadBookMarks(book_unique, bookUnique));
        bookSyncItem.setBookNotes(loadHighlights(book_unique, bookUnique));
        bookSyncItem.setScaleNotes(loadIdeas(book_unique, bookUnique));
        bookSyncItem.setDelList(CloudSyncFactory.getInstance().getDelList(bookUnique));
        return bookSyncItem;
    }

}
