package com.torbedor.app.mmkvstore;

public final class R {
    private R() {}
    public static final class id {
        public static final int glide_tag_id = 2131297962;
        private id() {
        }
    }
    public static final class string {
        public static final int app_name = 2131886349;
        private string() {
        }
    }
}
