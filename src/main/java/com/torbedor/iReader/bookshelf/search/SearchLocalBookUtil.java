package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Helpers for searching the books on the shelf by name.
 */
public class SearchLocalBookUtil {
    private static Transliterator sToPinyin;

    /**
     * The name spelled in pinyin, without tone marks and spaces, in lower case, so that a search
     * typed in Latin letters finds Chinese names: "三体" gives "santi". Latin letters and digits
     * stay as they are. Null or empty in gives "". Before Android 7 (no ICU transliterator) the
     * name is only put in lower case.
     */
    public static synchronized String getPinYin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return name.replace(" ", "").toLowerCase(Locale.US);
        }
        if (sToPinyin == null) {
            sToPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String latin = sToPinyin.transliterate(name);
        return latin.replace(" ", "").toLowerCase(Locale.US);
    }
}
