/*
 * Holds the user and per-book ad data that fastjson parses, with the JSON keys given by the
 * JSONField names.
 */
package com.torbedor.iReader.readingad;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserAndBookADInfo {

    /**
     * The JSON key is usr, while toString labels it user.
     */
    @JSONField(name = "usr")
    public UserInfo usr;

    @JSONField(name = "book")
    public List<BookInfo> book;

    @Override
    public String toString() {
        return "UserAndBookADInfo{" +
                "user=" + usr +
                ", book=" + book +
                '}';
    }

    public static class UserInfo {
        @JSONField(name = "isGroup")
        public int isGroup;

        @Override
        public String toString() {
            return "UserInfo{" +
                    "isGroup=" + isGroup +
                    '}';
        }
    }

    public static class BookInfo {
        @JSONField(name = "id")
        public String bookId;

        @JSONField(name = "showAd")
        public int showAd;

        @JSONField(name = "chargeBegin")
        public int chargeBegin;

        /**
         * Only a showAd value of exactly 1 means ads are shown; 0, any other number, or a missing
         * key (which leaves the int at 0) means no ad.
         */
        public boolean isShowingAd(){
            return 1 == showAd;
        }

        @Override
        public String toString() {
            return "BookInfo{" +
                    "id='" + bookId + '\'' +
                    ", showAd=" + showAd +
                    ", chargeBegin=" + chargeBegin +
                    '}';
        }
    }
}
