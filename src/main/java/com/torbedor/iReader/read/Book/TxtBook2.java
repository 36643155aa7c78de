package com.torbedor.iReader.read.Book;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.Plug.Service.DocFeature;
import com.torbedor.iReader.Plug.Service.IPlugDFService;
import com.torbedor.iReader.app.PATH;

import java.util.ArrayList;

public class TxtBook2 extends BaseBook {

    private static IPlugDFService docService = null;

    private String filePath;

    protected TxtBook2(String filePath) {
        super(filePath);
        this.filePath = filePath;
    }

    @Override
    public boolean initBook() {
        // Without a core nothing can be opened, so this returns false.
        if (core == null)
            return false;
        Book_Property data = getBookProperty2();
        if (data != null) {
            bookItem.mAuthor = data.getBookAuthor();
            bookItem.mName = data.getBookName();
            bookItem.mBookID = data.getBookId();
            bookItem.mType = data.getBookType();
            DBAdapter.getInstance().updateBook(bookItem);
        }

        prepareCore();

        if (TextUtils.isEmpty(filePath) || !filePath.endsWith("html")) {
            core.insertCover(1, PATH.getCoverDir() + "copyright.xhtml");
            core.insertCover(2, PATH.getCoverDir() + "copyright.xhtml");
        }

        loadHighlights();

        return core.openPosition(bookItem.mReadPosition, newBook);
    }

    @Override
    protected final ArrayList<String> getPreviewPages() {
        if (docService == null)
            docService = new DocFeature();
        return docService == null ? null : collectPreviewPages();
    }

    /**
     * 读取目录中第1至3章及最后两章的文本，目录不超过五章时读取全部章节
     */
    private final ArrayList<String> collectPreviewPages() {
        // With 10 chapters this reads indices 1, 2, 3, 8 and 9, skipping index 0. With 4 chapters
        // it reads 0 to 3, and with none the list stays empty.
        ArrayList<String> pagesMd5List = new ArrayList<String>();
        int chapters = core.getCatalogCount();
        if (chapters > 5) {
            pagesMd5List.add(readDocText(1));
            pagesMd5List.add(readDocText(2));
            pagesMd5List.add(readDocText(3));
            int lastIndex = core.getCatalogCount() - 1;
            pagesMd5List.add(readDocText(lastIndex - 1));
            pagesMd5List.add(readDocText(lastIndex));
        } else if (chapters > 0) {
            int last = core.getCatalogCount() - 1;
            for (int i = 0; i <= last; i++)
                pagesMd5List.add(readDocText(i));
        }
        return pagesMd5List;
    }

    /**
     * Reads chapter text with the length set by the service and the reverse of its direction flag.
     * It returns null when there is no service or no text.
     */
    private final String readDocText(int chapId) {
        if (docService == null)
            return null;
        // index章节ID
        String pageText = core.readStringFromTxt(chapId, docService.getDocStrLen(), !docService
                .getDocDirction());
        if (pageText == null)
            return null;
        else
            return pageText;
    }

    @Override
    public int getBookType() {
        return 1;
    }
}
