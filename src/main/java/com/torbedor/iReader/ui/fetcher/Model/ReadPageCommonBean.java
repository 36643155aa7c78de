package com.torbedor.iReader.ui.fetcher.Model;

/**
 * The reader page's common settings for a book, as the server's "body" gives them (kept whole in
 * data).
 */
public class ReadPageCommonBean {
    public String data;
}
