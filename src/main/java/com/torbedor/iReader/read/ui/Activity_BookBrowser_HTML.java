package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.AbstractReadBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Core.Class.ReadCoreData;
import com.vellelor.cata.zyts.R;

/**
 * The reading screen for HTML and CHM books (the shelf opens it for those types, with the file
 * under KEY_FILE_PATH). The book (ReadBook.createBook: a ChmBook) opens on its own thread and
 * serves its pages through the local page server; this screen shows them in a WebView from the
 * page where reading was left, which it stores when the screen is left.
 */
public class Activity_BookBrowser_HTML extends ActivityBase {

    private ReadBook book;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        book = ReadBook.createBook(getIntent().getStringExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH));
        if (book instanceof AbstractReadBook) {
            ((AbstractReadBook) book).startOpen(getHandler());
        } else {
            APP.showToast(R.string.read_open_failed);
        }
    }

    /** The book's open answers: 401 (opened) shows its start page, 402 (failed) says so. */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 401) {
            webView.loadUrl(((ReadCoreData) msg.obj).chapterPath);
        } else if (msg.what == 402) {
            APP.showToast(R.string.read_open_failed);
        }
        return msg.what == 401 || msg.what == 402 || super.handleMessage(msg);
    }

    @Override
    protected void onPause() {
        if (book != null) {
            book.drawPage(webView, webView.getScrollX(), webView.getScrollY());
        }
        super.onPause();
    }
}
