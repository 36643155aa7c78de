package app.path;

import com.torbedor.iReader.app.PATH;

/**
 * Where shared images are written.
 */
public class PathUtil {

    /** The image shared from the page at readPosition (one file per position). */
    public static String getSharePath(String readPosition) {
        String name = readPosition == null ? "0" : Integer.toHexString(readPosition.hashCode());
        return PATH.getCacheDirInternal() + "share/page_" + name + ".jpg";
    }
}
