package com.torbedor.iReader.account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A book's reading sessions as ExperienceRecorder keeps them, one JSON line per record in the
 * actions file (keys of ReadActionStats): the book, its file type, whether it was read to the end,
 * and each session's open and close time.
 */
public class ExperienceReqReadBook {

    /** A reading session: opened at, closed at (ms). */
    public static class ReadAction {
        public long mOpenDate;
        public long mCloseDate;

        public ReadAction(long openDate, long closeDate) {
            mOpenDate = openDate;
            mCloseDate = closeDate;
        }
    }

    private static final String FILE_NAME_KEY = "fileName";

    public String mFileType;
    public String mBookId;
    public String mBookName;
    public String mFileName;
    /** "1" once the book was read to its end, else "0". */
    public String mEndFlag = "0";
    public ArrayList<ReadAction> mActions = new ArrayList<>();

    public ExperienceReqReadBook() {
    }

    /**
     * type: the file type; bookId: the store id; fileName: the book's file; name: its name, which
     * identifies it among the records.
     */
    public ExperienceReqReadBook(String type, String bookId, String fileName, String name) {
        mFileType = type;
        mBookId = bookId;
        mFileName = fileName;
        mBookName = name;
    }

    public void addReadAction(long openDate, long closeDate) {
        mActions.add(new ReadAction(openDate, closeDate));
    }

    public void addReadActions(ArrayList<ReadAction> actions) {
        if (actions != null) {
            mActions.addAll(actions);
        }
    }

    /** The record as JSON; null when it can't be built. */
    public JSONObject obj2Json() {
        try {
            JSONObject json = new JSONObject();
            json.put(ReadActionStats.fileTypeKey, mFileType);
            json.put(ReadActionStats.bookIdKey, mBookId);
            json.put(ReadActionStats.bookNameKey, mBookName);
            json.put(FILE_NAME_KEY, mFileName);
            json.put(ReadActionStats.endFlagKey, mEndFlag);
            JSONArray actions = new JSONArray();
            for (ReadAction action : mActions) {
                JSONObject a = new JSONObject();
                a.put(ReadActionStats.openDateKey, action.mOpenDate);
                a.put(ReadActionStats.closeDateKey, action.mCloseDate);
                actions.put(a);
            }
            json.put(ReadActionStats.readActionsKey, actions);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a record written by obj2Json; false when json names no book. */
    public boolean json2Obj(JSONObject json) {
        if (json == null) {
            return false;
        }
        mBookName = json.optString(ReadActionStats.bookNameKey, "");
        if (mBookName.length() == 0) {
            return false;
        }
        mFileType = json.optString(ReadActionStats.fileTypeKey, "");
        mBookId = json.optString(ReadActionStats.bookIdKey, "");
        mFileName = json.optString(FILE_NAME_KEY, "");
        mEndFlag = json.optString(ReadActionStats.endFlagKey, "0");
        mActions.clear();
        JSONArray actions = json.optJSONArray(ReadActionStats.readActionsKey);
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                JSONObject a = actions.optJSONObject(i);
                if (a != null) {
                    addReadAction(a.optLong(ReadActionStats.openDateKey), a.optLong(ReadActionStats.closeDateKey));
                }
            }
        }
        return true;
    }
}
