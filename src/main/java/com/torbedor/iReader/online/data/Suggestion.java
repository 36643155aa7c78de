package com.torbedor.iReader.online.data;

/**
 * A search suggestion: the word and what kind of thing it names.
 */
public class Suggestion {
    public String word;
    public int type;
}
