package com.torbedor.iReader.JNI.runtime;

import android.text.TextUtils;

import com.torbedor.iReader.idea.IdeaKeys;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A highlight (underline) in a book, one row of table highlight2: the text between positionS and
 * positionE, its colour, and the note written on it (remark). style holds the time it was made.
 * A highlight that carries a paragraph idea has it in mIdea.
 */
public class BookHighLight extends LocalIdeaBean {

    private static final long serialVersionUID = 1L;

    public int color;
    public ParagraphIdeaBean mIdea;

    /**
     * The kind that the reading core draws for a highlight with this remark: TYPE_DEFAULT (0) for a
     * plain underline, TYPE_HIGHLIGHT (1) for one with a note on it.
     */
    public static int getType(String remark) {
        return TextUtils.isEmpty(remark) ? IdeaKeys.TYPE_DEFAULT : IdeaKeys.TYPE_HIGHLIGHT;
    }

    /** A highlight with no paragraph idea stays on this device. */
    @Override
    public boolean isPrivate() {
        return mIdea == null || mIdea.isPrivate;
    }

    @Override
    public int getChapterId() {
        return mIdea == null ? 0 : mIdea.chapterId;
    }

    @Override
    public double getGroupId() {
        return mIdea == null ? 0 : mIdea.paragraphId;
    }

    @Override
    public boolean isPercent() {
        return false;
    }

    /** TYPE_PARAGRAPH with a paragraph idea, else TYPE_HIGHLIGHT. */
    @Override
    public int getIdeaType() {
        return mIdea == null ? IdeaKeys.TYPE_HIGHLIGHT : IdeaKeys.TYPE_PARAGRAPH;
    }

    @Override
    public int getUIType() {
        return getIdeaType();
    }

    /** The note as the cloud sync sends it (a "booknotes" entry). */
    @Override
    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uniquecheck", unique);
        json.put("positionstart", positionS);
        json.put("positionend", positionE);
        json.put("summary", summary == null ? "" : summary);
        json.put("remark", remark == null ? "" : remark);
        json.put("color", color);
        json.put("style", style);
        json.put("marktime", style);
        json.put("chaptername", chapterName);
        if (mIdea != null) {
            json.put("chapterId", mIdea.chapterId);
            json.put("paragraphId", mIdea.paragraphId);
            json.put("notesType", mIdea.noteType);
        }
        return json;
    }
}
