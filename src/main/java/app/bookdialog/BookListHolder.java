/*
 * Holds a list of books for a book dialog as plain getters and setters with no checks or logic.
 */
package app.bookdialog;

import java.util.List;

public class BookListHolder {
    /**
     * No default value. It stays null until setBooks is called.
     */
    public List<BookItem2> books;

    public List<BookItem2> getBooks() {
        return books;
    }

    public void setBooks(List<BookItem2> books) {
        this.books = books;
    }

    /**
     * Holds one book entry: numeric id, name, link URL, description, cover and author. All fields
     * are public and mutable and start at null or 0.
     */
    public static class BookItem2 {
        public int id;
        public String bookName;
        public String bookUrl;
        public String desc;

        public String getCover() {
            return cover;
        }

        public String getAuthor() {
            return author;
        }

        public String cover;
        public String author;

        public int getId() {
            return id;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookUrl() {
            return bookUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public void setBookUrl(String bookUrl) {
            this.bookUrl = bookUrl;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
