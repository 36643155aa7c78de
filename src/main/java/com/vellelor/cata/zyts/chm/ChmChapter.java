/*
 * Holds one table-of-contents entry: a display name kept in the inherited mName, a url, a nesting
 * level and hidden and directory flags. The shared PARENT entry, and any other entry whose url is
 * "..", is recognised by isParent. Offset and length are fixed at 0 and -1 for every chapter.
 */
package com.vellelor.cata.zyts.chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;

public final class ChmChapter extends ChapterItem {

	int    level;
	String url;
	boolean hidden;
	public static final ChmChapter PARENT = new ChmChapter("..", "..", false);

	public ChmChapter() {
		super("");
	}

	public final int getLevel()
	{
	return level;
	}
	
	  boolean directory;
	  
	  public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public final boolean isParent()
	{
	// The null check comes first, so an entry made by the no-argument constructor, whose url is
	// null, is never a parent.
	return (url != null && url.equals(".."));
	}

	public final boolean isHidden()
	{
	return hidden;
	}

	public final String getTitle(String encoding)
	{
	   // The encoding argument plays no part; the stored name is returned as it is.
	   return mName;
	}

	public final String getUrl()
	{
	return url;
	}

	@Override
	public final String toString()
	{
	return mName;
	}

	public long getOffset() {
		return 0;
	}

	public long getLength() {
		return -1;
	}

	public ChmChapter(String name, String url, int level) {
		super(name);
		mName = name;
		this.url = url;
		this.level = level;
	}

	public ChmChapter(String name, String url, boolean hidden) {
		super(name);
		mName = name;
		this.url = url;
		this.hidden = hidden;
	}
}
