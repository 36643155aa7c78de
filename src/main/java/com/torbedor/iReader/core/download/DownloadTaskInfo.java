/*
 * Holds one book download's fields and derives its local file path and a completeness check.
 */
package com.torbedor.iReader.core.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

public class DownloadTaskInfo {
    public int state;
    public int progress;
    public String bookId;
    public String bookName;
    public String url;
    public String fileName;
    public int fileSize;
    public int downloadedSize;

    public String getFilePath(){
        // The name comes from bookName and only the extension comes from fileName: bookName "A"
        // with extension "txt" gives the book directory plus "A.txt", and with no extension gives
        // "A.ebk3".
        String ext = FILE.getExt(fileName);
        // 扩展名为空时默认使用ebk3后缀
        if (TextUtils.isEmpty(ext)){
            ext = "ebk3";
        }
        return PATH.getBookDir() + bookName + "." + ext;
    }

    public boolean isValid(){
        // url, state and progress are not checked, and fileSize must be above zero.
        return !(TextUtils.isEmpty(bookName) || TextUtils.isEmpty(bookId)
            || TextUtils.isEmpty(fileName) || fileSize <= 0);
    }
}
