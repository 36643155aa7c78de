/*
 * Carries a page's fee details, namely free and asset flags, a fee unit, sex, and an optional
 * category and label pair, plus a config cache keyed by URL. The cache map is static, so putCache
 * on any instance and the static getCachedValue and removeCache calls all share one map.
 */
package com.torbedor.iReader.read.ui.bean;

import java.util.HashMap;
import java.util.Map;

public class FeeInfo {
    /**
     * Plain HashMap with no locking. A repeated URL replaces the old value, and an unknown URL
     * reads back as null.
     */
    public static Map<String, String> feeCache = new HashMap<>();
    public PageContent pageContent; // 分类 标签
    public boolean isFree, isAsset;
    public int feeUnit;
    public String sex;
    private String chapterEndConf;

    public boolean isAsset() {
        return isAsset;
    }

    public String getCategory() {
        // Gives "" only when pageContent is absent; a PageContent without a category still returns
        // null.
        return null != pageContent ? pageContent.getCategory() : "";
    }

    public String getLabel() {
        return null != pageContent ? pageContent.getLabel() : "";
    }

    public String getSex() {
        return sex;
    }

    public void putCache(String url, String conf) {
        // Also kept per instance, so toString still shows it after removeCache drops the shared
        // entry.
        chapterEndConf = conf;
        feeCache.put(url, conf);
    }

    public static String getCachedValue(String url) {
        return feeCache.get(url);
    }

    public static void removeCache(String key) {
        feeCache.remove(key);
    }

    @Override
    public String toString() {
        return "FeeInfo{" +
                "mIsAsset=" + isAsset +
                ", mIsFree=" + isFree +
                ", mFeeUnit=" + feeUnit +
                ", mPageContent=" + pageContent +
                ", mSex='" + sex + '\'' +
                ", mChapterEndConf='" + chapterEndConf + '\'' +
                '}';
    }

    public static class PageContent {
        public String mCategory; // 分类
        public String mLabel; // 标签

        public PageContent(String category, String label) {
            mCategory = category;
            mLabel = label;
        }

        public PageContent() {
        }

        public String getCategory() {
            return mCategory;
        }

        public String getLabel() {
            return mLabel;
        }

        @Override
        public String toString() {
            return "PageContent{" +
                    "mCategory='" + mCategory + '\'' +
                    ", mLabel='" + mLabel + '\'' +
                    '}';
        }
    }
}
