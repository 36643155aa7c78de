/*
 * Collects one book's bookmarks, highlights and ideas in lists created on first use, next to plain
 * descriptive fields. When a highlight or idea is added, its remark is flattened by trimming and
 * removing line breaks and tabs, and the result is passed to ZyEditorHelper.fromHtml and stored in
 * remarkFormat.
 */
package com.torbedor.iReader.cloud3.vo;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import java.util.ArrayList;

public class BookNoteContainer {

	public long time;
	public String chapterName;
	public String bookName;
	public String filePath;
	public float percent;
	public int style;
	public String note;
	
	public ArrayList<PercentIdeaBean> ideas;
	public ArrayList<BookHighLight> highlights;
	public ArrayList<BookMark> bookmarks;

	public void addBookmark(BookMark bm) {
		if (bookmarks == null) {
			bookmarks = new ArrayList<BookMark>();
		}
		bookmarks.add(bm);
	}
	
	/**
	 * Returns "" for null or empty input; otherwise trims first and then strips every \n, \r and
	 * \t, so " a\nb\t " becomes "ab".
	 */
	private String cleanRemark(String remark) {
		if (TextUtils.isEmpty(remark)) {
			return "";
		}
		return remark.trim().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
	}

	public void addIdea(PercentIdeaBean ib) {
		if (ideas == null) {
			ideas = new ArrayList<PercentIdeaBean>();
		}
		// A null entry is still added to the list; only the remark formatting is skipped for it.
		if (ib != null) {
			ib.remarkFormat = ZyEditorHelper.fromHtml(cleanRemark(ib.remark));
		}
		ideas.add(ib);
	}

	public void addHighlight(BookHighLight bhl) {
		if (highlights == null) {
			highlights = new ArrayList<BookHighLight>();
		}
		if (bhl != null) {
			bhl.remarkFormat = ZyEditorHelper.fromHtml(cleanRemark(bhl.remark));
		}
		highlights.add(bhl);
	}
}
