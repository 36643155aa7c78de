package com.vellelor.iReader.ui.activity.toufang;

/**
 * The server's answer for a user who came from an ad: what to show them (the extension).
 */
public class UserPreferenceCategoryBean {

    /**
     * Where to take the user: source "free", "act", "search" or "bk" with its detail (a link, a
     * search word, a book id) and the category they prefer.
     */
    public static class PreferenceExtension {
        private String source;
        private String detail;
        private int category;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }
    }

    private PreferenceExtension extension;

    public PreferenceExtension getExtension() {
        return extension;
    }

    public void setExtension(PreferenceExtension extension) {
        this.extension = extension;
    }
}
