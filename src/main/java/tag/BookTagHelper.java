package tag;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * The tag a book's type carries in behaviour reports ("param_book_tg").
 */
public class BookTagHelper {

    /**
     * Audio books (types 26 and 27) report "audio", comics "comic", every other book "book".
     */
    public static String getTag(int bookType) {
        switch (bookType) {
            case 26:
            case 27:
                return "audio";
            case BookItem.TYPE_CARTOON_LOCAL:
            case BookItem.TYPE_CARTOON_ONLINE:
            case BookItem.TYPE_CARTOON_DOWNLOAD:
            case BookItem.TYPE_CARTOON_SERIAL:
                return "comic";
            default:
                return "book";
        }
    }
}
