package com.torbedor.iReader.JNI.engine;

/**
 * A piece of the book's text with the reader positions where it starts and ends, as the engine
 * hands the text to speak (TtsCallback.onContentPositions).
 */
public class JNIPositionContent {
    public String positionStart;
    public String positionEnd;
    public String content;
}
