/*
 * Builds a request listing the version of each local note for one book, so the two sides can be
 * compared. It holds the user name and rights, then a "versionlist" object with the book id, three
 * checksum strings and three VersionEntry arrays for highlights, percent ideas and bookmarks. Each
 * VersionEntry is a unique key plus a mark time, the same type that BookNotesCache produces from
 * its maps.
 */
package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbedor.iReader.idea.bean.IdeaInfo;

public class VersionListPayload implements IdeaInfo {
	public String userName;
	public String rights;
	public BookVersionInfo versionList;
	
	@Override
	public JSONObject getJSONObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("usr", userName);
			jsonObj.put("rgt", rights);
			// A missing versionList is sent as an empty object, so the key is always present.
			jsonObj.put("versionlist", versionList == null ? new JSONObject() : versionList.getJSONObject());
		} catch (Exception e) {
			// do nothing
		}
		return jsonObj;
	}

	public static class BookVersionInfo implements IdeaInfo {
		public String bookId;
		/**
		 * The lists start empty, so untouched ones serialize as []; a list set to null makes
		 * toJsonArray return null, and org.json's put then drops that key.
		 */
		public ArrayList<VersionEntry> notesVersions = new ArrayList<VersionEntry>();
		public ArrayList<VersionEntry> scaleNotesVersions = new ArrayList<VersionEntry>();
		public ArrayList<VersionEntry> bookmarksVersions = new ArrayList<VersionEntry>();
		public String booknotesMd5;
		public String bookmarksMd5;
		public String scaleNotesMd5;
		
		@Override
		public JSONObject getJSONObject() throws JSONException {
			JSONObject jo = new JSONObject();
			try {
				jo.put("bookid", bookId);
				// A null checksum is likewise dropped from the object by JSONObject.put instead of
				// being written as null.
				jo.put("booknotesmd5", booknotesMd5);
				jo.put("bookScaleNotesMd5", scaleNotesMd5);
				jo.put("bookmarksmd5", bookmarksMd5);
				jo.put("booknotesVerList", toJsonArray(notesVersions));
				jo.put("bookScaleNotesVerList", toJsonArray(scaleNotesVersions));
				jo.put("bookmarksVerList", toJsonArray(bookmarksVersions));
			} catch (Exception e) {
				// do nothing
			}
			return jo;
		}
		
		public JSONArray toJsonArray(ArrayList<VersionEntry> list) throws JSONException {
			if (list == null) {
				return null;
			}
			JSONArray ja = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				ja.put(i, list.get(i).getJSONObject());
			}
			return ja;
		}
	}
	
	public static class VersionEntry implements IdeaInfo {
		public String uniqueCheck;
		public long markTime;
		
		@Override
		public JSONObject getJSONObject() throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put("uniquecheck", uniqueCheck);
			jo.put("marktime", markTime);
			return jo;
		}
		
	}
}
