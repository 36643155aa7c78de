package com.torbedor.analytics;

public final class R {
    private R() {}
    public static final class id {
        public static final int zy_analytics_tag_view_activity;
        public static final int zy_analytics_tag_view_fragment_name;
        public static final int zy_analytics_tag_view_fragment_name2;
        public static final int zy_analytics_tag_view_id;
        public static final int zy_analytics_tag_view_ignored;
        public static final int zy_analytics_tag_view_onclick_timestamp;
        public static final int zy_analytics_tag_view_properties;
        public static final int zy_analytics_tag_view_tree_observer_listeners = 2131301390;
        public static final int zy_analytics_tag_view_value = 2131301391;
        public static final int zy_analytics_tag_view_webview;
        public static final int zy_analytics_tag_view_webview_visual;
        static {
            zy_analytics_tag_view_activity = 2131301383;
            zy_analytics_tag_view_fragment_name = 2131301384;
            zy_analytics_tag_view_fragment_name2 = 2131301385;
            zy_analytics_tag_view_id = 2131301386;
            zy_analytics_tag_view_ignored = 2131301387;
            zy_analytics_tag_view_onclick_timestamp = 2131301388;
            zy_analytics_tag_view_properties = 2131301389;
            zy_analytics_tag_view_webview = 2131301392;
            zy_analytics_tag_view_webview_visual = 2131301393;
        }
        private id() {}
    }
}
