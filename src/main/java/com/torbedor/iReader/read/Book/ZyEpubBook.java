/*
 * Opens books through the native core, using a DRM file when one exists for the book id, and
 * writes a cover image on first open. openWithProperty reloads the core's book property into the
 * record on every call and persists it. It then inserts cover pages, plus a whole-book download
 * page in trial mode, and opens at the saved position. The magazine, ZY-epub and trial checks
 * depend on state set by these steps. getCataHandler serves book resources through the same range
 * logic as EpubBook.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;

import com.vellelor.cata.zyts.server.CatalogBook;
import com.vellelor.cata.zyts.server.ZytsStreamUtil;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.drm.DrmFileHelper;
import com.torbedor.iReader.read.util.ChapterFooterAdLoader;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZyEpubBook extends BaseBook {
    protected String bookPath;
    protected InputStream resStream;

    protected ZyEpubBook(String strFilePath) {
        super(strFilePath);
    }

    @Override
    public boolean isMagazine() {
        return bookItem.isMagazine();
    }

    /**
     * Both this and isEpubTrail return false until openWithProperty has loaded bookProperty.
     */
    @Override
    public boolean isZYEpub() {
        return bookProperty != null && bookProperty.isZYEpub();
    }

    @Override
    public boolean isEpubTrail() {
        return bookProperty != null && bookProperty.isZYEpubTrail();
    }

    @Override
    protected int openBookFile() {
        try {
            if (this.isLayoutCore()) {
                if(chapterFooterAdLoader == null) {
                    chapterFooterAdLoader = new ChapterFooterAdLoader();
                }
                core.setChapterPatchLoadCallback(chapterFooterAdLoader);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        // The core's open result becomes readMode and the return value.
        int result = core.openBook(bookItem.mFile, getBookFilePath());
        // This local variable shadows the bookPath field, which stays unchanged.
        String bookPath = bookItem.mCoverPath;
        // Cover work runs only when the record has no cover path. An existing default cover file
        // is just recorded. Otherwise the cover is extracted to a ".tmp" file, converted to the
        // final path, and the temporary file is deleted. mCoverPath is set only after conversion
        // succeeds, so a failure leaves it empty for the next open.
        if (bookPath == null || "".equals(bookPath)) {
            bookPath = PATH.getCoverPathName(bookItem.mFile);
            File file = new File(bookPath);
            if (!file.exists()) {
                String tmppath = bookPath + ".tmp";
                if (core.extractCover(bookItem.mFile, tmppath)) {
                    try {
                        BitmapUtil.convertImage(tmppath, bookPath);
                        FILE.delete(tmppath);
                        bookItem.mCoverPath = bookPath;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                bookItem.mCoverPath = bookPath;
            }
        }
        this.readMode = result;
        return result;
    }

    /**
     * A record without a book id takes the id from the file's own property, and returns null if
     * that id is also 0. The DRM path for the id is returned only when that file exists, otherwise
     * null.
     */
    private String getBookFilePath() {
        String filePath = null;
        if (bookItem.mBookID == 0) {
            Book_Property book_property = LayoutCore.getFileBookProperty(bookItem.mFile);
            if (book_property == null || book_property.getBookId() == 0) {
                return null;
            }
            if (book_property.getBookId() != 0) {
                bookItem.mBookID = book_property.getBookId();
            }
        }
        filePath = DrmFileHelper.getDrmFilePath(bookItem.mBookID);
        if (FILE.isExist(filePath)) {
            return filePath;
        }
        return null;
    }

    @Override
    public boolean openWithProperty() {
        if (core == null)
            return false;

        bookProperty = getBookProperty2();
        if (bookProperty != null) {
            bookItem.mAuthor = bookProperty.getBookAuthor();
            bookItem.mName = bookProperty.getBookName();
            bookItem.mBookID = bookProperty.getBookId();
            bookItem.mType = bookProperty.getBookType();
            bookItem.mResourceId = bookProperty.getBookMagazineId();
            bookItem.mResourceType = bookProperty.getZYBookType();
            bookItem.mResourceName = bookProperty.getBookMagazineName();
            bookItem.mNewChapCount = 0;
            bookItem.mBookOverStatus = 1;
            DBAdapter.getInstance().updateBook(bookItem);
        }
        //加载封面样式
        core.insertCover(1, PATH.getCoverDir() + "cover.xhtml");
        // Both cover templates come from the shared cover directory; index 2 is the vertical one.
        core.insertCover(2, PATH.getCoverDir() + "cover_vertical.xhtml");// 增加竖屏封面
        loadPageOffsets();

        //试读模式下,加载整本下载
        if (isEpubTrail() && isLayoutCore()) {
            core.insertEpubDownload(PATH.getCoverDir() + "totalbookdown.xhtml",
                    "iReaderEpub://" + "book?" + "bookid=" + bookProperty.getBookId());
        }

        loadHighlights();
        boolean result = core.openPosition(readPosition, readOffset);
        return result;
    }

    @Override
    public int getBookType() {
        return 5;
    }

    @Override
    public CatalogBook getCataHandler() {
        // The handler is created once and cached in catalog.
        if (catalog == null) {
            catalog = new CatalogBook() {
                @Override
                public boolean isOpen() {
                    return core.isBookOpened();
                }

                @Override
                public boolean handleRequest(OutputStream os, String strUrl, int from, int end) throws IOException {
                    Uri uri = Uri.parse(strUrl);
                    String path = uri.getQueryParameter("path");
                    if (path == null || path.equals("")) {
                        ZytsStreamUtil.writeResponse(os, strUrl);
                        return false;
                    }

                    String strFileName = ZytsStreamUtil.getFileName(path);

                    byte[] block = new byte[10240];
                    resStream = core.createResStream(path);
                    // available() is taken as the total length; end is clipped to it, so end=50000
                    // on a 30000-byte resource becomes 30000.
                    int all = resStream.available();
                    if (from < 0) { // document
                        int fileLen = resStream.available();
                        ZytsStreamUtil.writeHeader(os, fileLen, strFileName);

                        while (true) {
                            int len = resStream.read(block);
                            if (len <= 0)
                                break;
                            os.write(block, 0, len);
                        }
                        os.flush();
                        os.close();
                        // The stream is closed at the end of each branch after the output is
                        // closed.
                        resStream.close();
                        return false;
                    } else // netfile
                    {
                        resStream.skip(from);
                        if (end > all) end = all;
                        int len = end - from;
                        int left = len;

                        ZytsStreamUtil.writePartialHeader(os, len, strFileName, from, end, resStream.available());
                        int readed;
                        while (left > 0) {
                            readed = resStream.read(block, 0, Math.min(block.length, left));
                            if (readed <= 0)
                                break;
                            os.write(block, 0, readed);
                            left -= readed;
                        }
                        os.flush();
                        os.close();
                        resStream.close();
                        return false;
                    }
                }

                @Override
                public boolean isAvailable() {
                    return true;
                }
            };
        }
        return catalog;
    }
}
