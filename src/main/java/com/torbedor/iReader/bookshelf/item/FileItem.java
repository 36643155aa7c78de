package com.torbedor.iReader.bookshelf.item;

import java.io.File;
import java.util.Locale;

/**
 * A file offered for transfer or import, and the mapping from file extensions to the book type
 * codes kept in the shelf database (the codes that ReadUtil.getFormatName names).
 */
public class FileItem {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TXT = 1;
    public static final int TYPE_UMD = 2;
    public static final int TYPE_CHM = 3;
    public static final int TYPE_HTML = 4;
    public static final int TYPE_EPUB = 5;
    public static final int TYPE_EBK2 = 8;
    public static final int TYPE_EBK3 = 10;
    public static final int TYPE_PDF = 12;
    public static final int TYPE_DOC = 14;
    public static final int TYPE_DOCX = 15;
    public static final int TYPE_WPS = 16;
    public static final int TYPE_XLS = 17;
    public static final int TYPE_XLSX = 18;
    public static final int TYPE_PPT = 20;
    public static final int TYPE_PPTX = 21;
    public static final int TYPE_OPUB = 23;
    public static final int TYPE_ZYEPUB = 24;
    public static final int TYPE_MOBI = 25;

    public File mFile;
    public String mFileName;
    public String mFilePath;
    public int mType;
    public boolean mSelected;

    public FileItem(File file) {
        mFile = file;
        mFileName = file.getName();
        mFilePath = file.getAbsolutePath();
        mType = getInitBookType(mFilePath);
    }

    /** Word, Excel and PowerPoint files, which open in the office plug-in. */
    public static boolean isOffice(int type) {
        return type >= TYPE_DOC && type <= TYPE_PPTX;
    }

    /** The type code for a file extension (without the dot, any case); 0 when unknown. */
    public static int getBookType(String ext) {
        if (ext == null) {
            return TYPE_UNKNOWN;
        }
        switch (ext.toLowerCase(Locale.US)) {
            case "txt":
                return TYPE_TXT;
            case "umd":
                return TYPE_UMD;
            case "chm":
                return TYPE_CHM;
            case "htm":
            case "html":
                return TYPE_HTML;
            case "epub":
                return TYPE_EPUB;
            case "ebk2":
                return TYPE_EBK2;
            case "ebk3":
                return TYPE_EBK3;
            case "pdf":
                return TYPE_PDF;
            case "doc":
                return TYPE_DOC;
            case "docx":
                return TYPE_DOCX;
            case "wps":
                return TYPE_WPS;
            case "xls":
                return TYPE_XLS;
            case "xlsx":
                return TYPE_XLSX;
            case "ppt":
                return TYPE_PPT;
            case "pptx":
                return TYPE_PPTX;
            case "opub":
                return TYPE_OPUB;
            case "zyepub":
                return TYPE_ZYEPUB;
            case "mobi":
                return TYPE_MOBI;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /** The type code of a book file, from the extension of its path. */
    public static int getInitBookType(String path) {
        if (path == null) {
            return TYPE_UNKNOWN;
        }
        int slash = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        if (dot <= slash) {
            return TYPE_UNKNOWN;
        }
        return getBookType(path.substring(dot + 1));
    }
}
