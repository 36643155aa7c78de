package files;

import com.torbedor.iReader.tools.FILE;

/**
 * Book files on disk.
 */
public class BookFileHelper {

    /** Deletes the book file at path; an empty path deletes nothing. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return FILE.delete(path);
    }
}
