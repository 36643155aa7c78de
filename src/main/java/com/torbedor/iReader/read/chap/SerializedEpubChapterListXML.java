package com.torbedor.iReader.read.chap;

import android.util.Xml;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * The chapter list of a serialized epub book (one file per chapter, EpubBook), kept as XML in the
 * book's folder: {@code <chaplist version="3" serverVersion="4" pvs="120" completed="1">} with one
 * {@code <chap id="1" name="..." level="1"/>} per chapter. The version fields say how current the
 * list is (EpubBook.getChapListVersion: the server's when known, else the local one), pvs the
 * chapters' page views, completed whether the book is finished. A list read is handed to
 * mMsgLiveData too when one is set.
 */
public class SerializedEpubChapterListXML {

    public MsgLiveData<ArrayList<ChapterItem>> mMsgLiveData;
    public int mChapListPvs;
    public int mServerChapListVersion;
    public int mLocalChapListVersion;

    private final BookItem bookItem;
    private ArrayList<ChapterItem> chapters;
    private boolean completed;

    public SerializedEpubChapterListXML(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    public static String getListPathName(int bookId) {
        return PATH.getSerializedEpubBookDir(bookId) + "chaplist.xml";
    }

    /** Reads the list kept for the book. */
    public ArrayList<ChapterItem> init() {
        chapters = read();
        if (mMsgLiveData != null) {
            mMsgLiveData.postObject(MsgLiveData.STATE_IDLE, chapters);
        }
        return chapters;
    }

    /**
     * The list: read anew when refresh or when none was read yet, else the one read before. The
     * page count and engine kind do not change a list kept per chapter.
     */
    public ArrayList<ChapterItem> getChapters(boolean refresh, int pageCount, boolean isLayoutCore) {
        if (refresh || chapters == null) {
            return init();
        }
        if (mMsgLiveData != null) {
            mMsgLiveData.postObject(MsgLiveData.STATE_IDLE, chapters);
        }
        return chapters;
    }

    /** The book is finished (no more chapters will come). */
    public boolean getIsCompleted() {
        return completed;
    }

    private ArrayList<ChapterItem> read() {
        ArrayList<ChapterItem> list = new ArrayList<>();
        String path = getListPathName(bookItem.mBookID);
        if (!FILE.isExist(path)) {
            return list;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(FILE.read(path)));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("chaplist".equals(parser.getName())) {
                    mLocalChapListVersion = intAttr(parser, "version");
                    mServerChapListVersion = intAttr(parser, "serverVersion");
                    mChapListPvs = intAttr(parser, "pvs");
                    completed = intAttr(parser, "completed") == 1;
                } else if ("chap".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    int level = intAttr(parser, "level");
                    list.add(new ChapterItem(name == null ? "" : name, intAttr(parser, "id"), level > 0 ? level : 1));
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return list;
    }

    private static int intAttr(XmlPullParser parser, String name) {
        try {
            return Integer.parseInt(parser.getAttributeValue(null, name));
        } catch (Exception e) {
            return 0;
        }
    }
}
