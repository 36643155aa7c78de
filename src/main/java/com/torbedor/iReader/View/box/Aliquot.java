package com.torbedor.iReader.View.box;

/**
 * One end of a step seek bar: the text or background shown at that end and the step that a tap
 * on it moves the bar by.
 */
public class Aliquot {
    public String mContent;
    public int mBackgroundId;
    public int mAliquotValue;

    public Aliquot(String content, int backgroundId, int aliquotValue) {
        mContent = content;
        mBackgroundId = backgroundId;
        mAliquotValue = aliquotValue;
    }
}
