/*
 * Builds a diagnostic report for a failed book open, driven by a numeric scene code passed in the
 * params map. The constructor reads the scene, book path, book id and a serialized-EPUB flag from
 * the map. getSeverity maps the scene, plus connectivity checks, to a severity and sets the
 * archive path from a string resource. prepareContent attaches log folders and book or chapter
 * files, and records the book id, through the ReportPackager helpers addFile and putParam.
 */
package com.vellelor.cata.zyts.report;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.report2.ReportPackager;
import com.vellelor.cata.zyts.report2.SystemCheckUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.drm.DrmFileHelper;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.util.Map;

public class OpenBookReport extends ReportPackager {
    /**
     * Held as a string and parsed with Integer.valueOf in both getSeverity and prepareContent, so
     * it must be a decimal scene code; neither method catches a parse failure.
     */
    private String sceneReason; //识别问题 场景编号
    private String bookPath;
    private String bookId;
    /**
     * True only when the mark parses to exactly 1. For example "1" gives true, while "0", "2", "x"
     * or a missing value give false.
     */
    private boolean serializedEpub;

    public static final String IS_OPEN_BOOK_KEY = "isOpenBook";
    public static final String BOOK_PATH_KEY = "bookPath";
    public static final String BOOK_ID_KEY = "book_id";
    public static final String CHAP_PATH_KEY = "chapPath";
    public static final String SERIALIZED_EPUB_MARK_KEY = "serialized_epub_mark";
    public static final String CHAPTER_ID_KEY = "chapter_id";
    public static final String RES_TYPE_KEY = "res_type";

    public static final int SCENE_LOG_A = 1;
    public static final int SCENE_LOG_B = 2;
    public static final int SCENE_LOG_C = 3;
    public static final int SCENE_BOOK_FILE = 4;
    public static final int SCENE_CHAPTER_FILE = 5;
    public static final int SCENE_EPUB_RES = 6;
    public static final int SCENE_EPUB_CHAPTER = 7;
    public static final int SCENE_ERROR = 8;
    /**
     * Has the same value as SCENE_LOG_B, so it takes the SCENE_LOG_B branches in both switches.
     */
    public static final int SCENE_LOG_D = 2;

    public OpenBookReport(ReportField reportField, Map<String, String> mParams) {
        super(reportField, mParams);
        sceneReason = mParams.get("scene_reason");
        bookPath = mParams.get(BOOK_PATH_KEY);
        bookId = mParams.get(BOOK_ID_KEY);
        String serializedMark = mParams.get(SERIALIZED_EPUB_MARK_KEY);
        try {
            if (!StringUtil.isEmpty(serializedMark) &&
                    Integer.parseInt(serializedMark) == 1) {
                serializedEpub = true;
            } else {
                serializedEpub = false;
            }
        } catch (NumberFormatException e) {
            serializedEpub = false;
            e.printStackTrace();
        }
    }

    /**
     * Book, chapter and EPUB scenes return INFO when there is no network and WARNING otherwise.
     * SCENE_LOG_A and SCENE_LOG_B decide by a host ping instead. SCENE_ERROR returns ERROR and
     * unknown codes return INFO; neither sets an archive path.
     */
    @Override
    public Severity getSeverity() {
        switch (Integer.valueOf(sceneReason)) {
            case SCENE_BOOK_FILE:
            case SCENE_CHAPTER_FILE:
                if (!SystemCheckUtil.isNetworkConnected()) {
                    setArchivePath(APP.getString(R.string.open_book_no_sdcard));
                    return Severity.INFO;
                } else {
                    setArchivePath(APP.getString(R.string.append_chap_fail));
                    return Severity.WARNING;
                }
            case SCENE_EPUB_RES:
            case SCENE_EPUB_CHAPTER:
                if (!SystemCheckUtil.isNetworkConnected()) {
                    setArchivePath(APP.getString(R.string.open_book_no_sdcard));
                    return Severity.INFO;
                } else {
                    setArchivePath(APP.getString(R.string.open_book_fail));
                    return Severity.WARNING;
                }
            case SCENE_ERROR:
                return Severity.ERROR;
            case SCENE_LOG_A:
            case SCENE_LOG_B:
                // Uses reachability of a host rather than the plain connection test used by the
                // file scenes above.
                if (!SystemCheckUtil.canPingHost()){
                    setArchivePath(APP.getString(R.string.open_book_drm_no_net));
                    return Severity.INFO;
                } else {
                    setArchivePath(APP.getString(R.string.open_book_no_author));
                    return Severity.WARNING;
                }
            case SCENE_LOG_C:
                setArchivePath(APP.getString(R.string.open_book_no_author));
                return Severity.WARNING;
            default:
                break;
        }
        return Severity.INFO;
    }

    /**
     * Log scenes attach the monitor log folder and the HTTP channel error log folder when they
     * exist, then the book files. Book and chapter scenes attach the book file and the chapter
     * file named in params. EPUB scenes attach only the book files. SCENE_ERROR and unknown codes
     * attach nothing.
     */
    @Override
    public void prepareContent() {
        switch (Integer.valueOf(sceneReason)) {
            case SCENE_LOG_A:
            case SCENE_LOG_B:
            case SCENE_LOG_C:
                //收集上传OpenBook日志
                String folder = PATH.getMonitorLogPath();
                String pingNetDiagnose =  PATH.getMonitorHttpChannelErrLogPath();

                if (FILE.isDirExist(folder)) {
                    addFile(new File(folder));
                }

                if (FILE.isDirExist(pingNetDiagnose)){
                    addFile(new File(pingNetDiagnose));
                }
                deleteBookFiles();
                break;
            case SCENE_BOOK_FILE:
            case SCENE_CHAPTER_FILE:
                putParam(BOOK_ID_KEY, bookId);
                if (FILE.isExist(bookPath)) {
                    addFile(new File(bookPath));
                }
                // Comes from the shared params map, not a field, because only these two scenes use
                // it.
                String chapPath = params.get(CHAP_PATH_KEY);
                if (FILE.isExist(chapPath)) {
                    addFile(new File(chapPath));
                }
                break;
            case SCENE_EPUB_RES:
            case SCENE_EPUB_CHAPTER:
                deleteBookFiles();
                break;
            default:
                break;
        }

    }

    /**
     * Attaches files, and does not remove any. The book id param is put first, so it is recorded
     * even when parsing below fails.
     */
    private void deleteBookFiles() {
        putParam(BOOK_ID_KEY, bookId);
        int bookIdInt = 0;
        int chapterId = 0;
        try {
            bookIdInt = Integer.parseInt(bookId);
            if (serializedEpub) {
                // The chapter id is required only for serialized books, so a missing or bad
                // chapter_id on a non-serialized book does not abort.
                chapterId = Integer.parseInt(params.get(CHAPTER_ID_KEY));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // Example: book_id "123", mark "1" and chapter_id "5" attach the resource folder of book
        // 123, its chapter list, chapter 5, chapter 5's two DRM files, and then the book file,
        // each only if it exists.
        if (serializedEpub) {
            String resDir = PATH.getSerializedEpubBookResDir(bookIdInt);
            if (SerializedEpubUtil.isBookResExist(bookIdInt)) {
                addFile(new File(resDir));
            }
            String chapListPath = PATH.getChapListPathName_New(bookIdInt);
            if (FILE.isExist(chapListPath)) {
                addFile(new File(chapListPath));
            }
            String chapPath = PATH.getSerializedEpubChapPathName(bookIdInt, chapterId);
            if (FILE.isExist(chapPath)) {
                addFile(new File(chapPath));
            }

            String chapDrmPath = DrmFileHelper.getChapterDrmPath(bookIdInt, chapterId);
            if (FILE.isExist(chapDrmPath)) {
                addFile(new File(chapDrmPath));
            }
            String bllDrmPath = DrmFileHelper.getChapterBllDrmPath(bookIdInt, chapterId);
            if (FILE.isExist(bllDrmPath)) {
                addFile(new File(bllDrmPath));
            }
        } else {
            // Only an empty DRM path is skipped here; no existence check is made, unlike the
            // serialized branch.
            String drmPath = DrmFileHelper.getBookDrmPath(Integer.valueOf(bookId));
            if (!StringUtil.isEmpty(drmPath)) {
                addFile(new File(drmPath));
            }
        }
        // Runs for both branches, so the book file itself is added last.
        if (FILE.isExist(bookPath)) {
            addFile(new File(bookPath));
        }
    }
}
