/*
 * Wraps the recommendation list in one field; list is null until set, so a caller must check it
 * for both null and empty before reading any BooksBean.
 */
package com.torbedor.iReader.bookshelf.rec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the shelf recommendation answer: the books recommended ({list:[book]}).
 */
public class ShelfRecBookData {

    /**
     * getList returns this same list and setList stores the one given, so changes made through
     * either show in this object.
     */
    private List<BooksBean> list;

    public List<BooksBean> getList() {
        return list;
    }

    public void setList(List<BooksBean> list) {
        this.list = list;
    }

    /** One recommended book (also handed to the album list screen, hence Serializable). */
    public static class BooksBean implements Serializable {
        /**
         * Every field is an int or a String, so the Serializable bean needs nothing more to be
         * serialized; id defaults to 0 and the strings to null.
         */
        private int id;
        private String name;
        private String author;
        private String pic;
        private String desc;
        /**
         * A free-form string; no values are checked here.
         */
        private String completeState;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCompleteState() {
            return completeState;
        }

        public void setCompleteState(String completeState) {
            this.completeState = completeState;
        }
    }
}
