package com.torbedor.iReader.idea.bean;

import java.io.Serializable;

/**
 * The paragraph idea that a highlight carries (BookHighLight.mIdea): the chapter and the paragraph
 * it stands at, and its kind. Kept in table paragrahIdea (IdeaTableSetup), one row per highlight.
 */
public class ParagraphIdeaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The highlight (highlight2.id) this idea belongs to. */
    public long highlightId;
    public int chapterId;
    public double paragraphId;
    /** 2 for a note. */
    public int noteType;
    /** Kept on this device only, not shown to others. */
    public boolean isPrivate;
}
