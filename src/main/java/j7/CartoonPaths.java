package j7;

import com.torbedor.iReader.app.PATH;

/**
 * Where a downloaded cartoon chapter ("paint") is unpacked: its .paint file is an archive of page
 * images (an epub container); the pages go to one folder per chapter in the book's cartoon folder.
 */
public class CartoonPaths {

    /** The folder of chapter paintId's unpacked pages, ending with "/". */
    public static String getEpubPath(int bookId, int paintId) {
        return PATH.getCartoonDir(String.valueOf(bookId)) + paintId + "/";
    }
}
