package com.torbedor.iReader.read.ui;

import android.content.Intent;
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
 * under KEY_FILE_PATH). A CHM book (ReadBook.createBook: a ChmBook) opens on its own thread and
 * serves its pages through the local page server; this screen shows them in a WebView from the
 * page where reading was left, which it stores when the screen is left. An HTML book goes on to
 * the text reader.
 */
public class Activity_BookBrowser_HTML extends ActivityBase {

    private ReadBook book;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReadBook opened = ReadBook.createBook(getIntent().getStringExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH));
        if (opened != null && !(opened instanceof AbstractReadBook)) {
            // An HTML book is read by the engine as text (TxtBook2): the text reader shows it, and
            // its result goes to the shelf that asked for this screen's.
            startActivity(new Intent(getIntent()).setClass(this, Activity_BookBrowser_TXT.class)
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finish();
            return;
        }
        book = opened;
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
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
