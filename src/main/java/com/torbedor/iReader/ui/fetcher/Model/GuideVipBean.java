package com.torbedor.iReader.ui.fetcher.Model;

/**
 * What the reader's VIP guide address (popUrl) answers: a pop-up dialog, a floating message, the
 * confirmation shown on leaving the book, and the pendants beside the page.
 */
public class GuideVipBean {

    /** The VIP pop-up dialog; its button opens btnUrl. */
    public static class Pop {
        public String bookId;
        public String title;
        public String content;
        public String pic;
        public String btnText;
        public String btnUrl;
    }

    /** A floating message over the page. */
    public static class FloatMessageBean {
        public String text;
        public String url;
    }

    /** Shown when the user leaves the book: text and picture, and the page the offer opens. */
    public static class BackConfirm {
        public String text;
        public String pic;
        public String url;
    }

    /** A pendant beside the page; action full_h5 opens url in a page of its own. */
    public static class Pendant {
        public String text;
        public String url;
        public String type;
        public String action;
        public int pid;
    }
}
