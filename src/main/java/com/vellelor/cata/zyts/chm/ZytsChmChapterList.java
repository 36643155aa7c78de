package com.vellelor.cata.zyts.chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import org.apache.tika.exception.TikaException;
import org.apache.tika.parser.microsoft.chm.ChmCommons;
import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * A CHM archive: its directory (one DirEntry per stored file) and the content of each entry,
 * decompressed (LZX) by Tika's ChmExtractor. Pages can be served from memory (findEntry,
 * writeEntry) or, through resolvePath, from files extracted under the cache directory.
 */
public class ZytsChmChapterList {

    /** ITSF header: the archive's language id (LCID) sits at this offset. */
    private static final int LCID_OFFSET = 0x14;

    private String bookPath;

    private String extractDir;

    private boolean filesExtracted;

    private ChmExtractor extractor;

    private boolean loaded;

    private final ArrayList<DirEntry> entries = new ArrayList<DirEntry>();

    private final IdentityHashMap<DirEntry, DirectoryListingEntry> sources =
            new IdentityHashMap<DirEntry, DirectoryListingEntry>();

    private String charset = "windows-1252";

    private String defaultPage = "";

    private DirEntry hhcEntry;

    private ArrayList<ChapterItem> chapters;

    /**
     * Opens the archive at bookPath; its files are extracted under cacheDir + book name + ".chm/"
     * when resolvePath first needs them. Reopening the same archive keeps the loaded index.
     */
    public void extract(String bookPath, String cacheDir) throws IOException {
        if (extractor != null && bookPath.equals(this.bookPath)) {
            return;
        }
        close();
        this.bookPath = bookPath;
        String name = new File(bookPath).getName();
        extractDir = cacheDir + (cacheDir.endsWith("/") ? "" : "/") + name + ".chm/";
        filesExtracted = false;
        InputStream in = new BufferedInputStream(new FileInputStream(bookPath));
        try {
            extractor = new ChmExtractor(in);
        } catch (TikaException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
        charset = charsetOf(readLcid(bookPath));
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the directory into DirEntries, then the default page and contents file from
     * /#SYSTEM. A loaded index is kept unless reload. False when no archive is open.
     */
    public boolean loadIndex(boolean reload) {
        if (extractor == null) {
            return false;
        }
        if (loaded && !reload) {
            return true;
        }
        entries.clear();
        sources.clear();
        hhcEntry = null;
        defaultPage = "";
        for (DirectoryListingEntry src : extractor.getChmDirList().getDirectoryListingEntryList()) {
            DirEntry de = toDirEntry(src);
            if (de != null) {
                entries.add(de);
                sources.put(de, src);
            }
        }
        readSystem();
        if (hhcEntry == null) {
            for (DirEntry de : entries) {
                if (de.isFile() && de.isHhc()) {
                    hhcEntry = de;
                    break;
                }
            }
        }
        if (defaultPage.length() == 0) {
            for (DirEntry de : entries) {
                if (de.isFile() && de.isHtml()) {
                    defaultPage = de.path.substring(1);
                    break;
                }
            }
        }
        loaded = true;
        return true;
    }

    public String getCharset() {
        return charset;
    }

    /** The page to show first, relative to the archive root (no leading '/'). */
    public String getDefaultPage() {
        return defaultPage;
    }

    public boolean hasHhc() {
        return hhcEntry != null;
    }

    /** Writes the table of contents (.hhc) to the file at path. */
    public boolean loadHhc(String path) {
        if (hhcEntry == null) {
            return false;
        }
        try {
            byte[] bytes = read(hhcEntry);
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            ErrorLog.getInstance().set(ErrorLog.CODE_ERROR, "ZytsChmChapterList", "loadHhc",
                    e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Takes chapters as the book's chapter list. An empty list (no table of contents) is filled
     * with one chapter per HTML page of the archive, in directory order.
     */
    public void setChapters(ArrayList<ChapterItem> chapters) {
        this.chapters = chapters;
        if (chapters != null && chapters.isEmpty()) {
            for (DirEntry de : entries) {
                if (de.isFile() && de.isHtml()) {
                    ChmChapter chapter = new ChmChapter(de.getName(), de.path.substring(1), 0);
                    chapter.mId = chapters.size();
                    chapters.add(chapter);
                }
            }
        }
    }

    /** The stored file at path (compared ignoring case), or null. */
    public DirEntry findEntry(String path) {
        for (DirEntry de : entries) {
            if (de.isFile() && de.matches(path)) {
                return de;
            }
        }
        return null;
    }

    /** Writes the entry's content (de.length bytes). */
    public void writeEntry(OutputStream os, DirEntry de) throws IOException {
        byte[] bytes = read(de);
        os.write(bytes, 0, Math.min(bytes.length, de.length));
        os.flush();
    }

    /**
     * The file URL of a position (a path inside the archive), extracting the archive's files
     * under the cache directory first.
     */
    public String resolvePath(String position) {
        extractFiles();
        if (position.length() > 0 && position.charAt(0) == '/') {
            position = position.substring(1);
        }
        return getRootPrefix() + position;
    }

    /** The URL prefix of the extracted files, "" before an archive is opened. */
    public String getRootPrefix() {
        return extractDir == null ? "" : "file://" + extractDir;
    }

    public int getRootPrefixLength() {
        return getRootPrefix().length();
    }

    public void close() {
        extractor = null;
        loaded = false;
        entries.clear();
        sources.clear();
        hhcEntry = null;
        chapters = null;
    }

    private byte[] read(DirEntry de) throws IOException {
        DirectoryListingEntry src = sources.get(de);
        if (extractor == null || src == null) {
            throw new IOException("entry not in archive: " + de.path);
        }
        try {
            return extractor.extractChmEntry(src);
        } catch (TikaException e) {
            throw new IOException(e);
        }
    }

    private void extractFiles() {
        if (filesExtracted || extractDir == null || !loaded) {
            return;
        }
        for (DirEntry de : entries) {
            if (!de.isFile()) {
                continue;
            }
            File file = new File(extractDir, de.path.substring(1));
            if (file.exists() && file.length() == de.length) {
                continue;
            }
            try {
                file.getParentFile().mkdirs();
                byte[] bytes = read(de);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes, 0, Math.min(bytes.length, de.length));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                ErrorLog.getInstance().set(ErrorLog.CODE_ERROR, "ZytsChmChapterList", "extract",
                        e.getLocalizedMessage());
            }
        }
        filesExtracted = true;
    }

    /**
     * Builds the directory entry the PMGL chunk would hold (ENCINT name length, name, section,
     * offset, length) and lets DirEntry.parse set its path and flags.
     */
    private static DirEntry toDirEntry(DirectoryListingEntry src) {
        try {
            byte[] name = src.getName().getBytes("UTF-8");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            writeEncInt(buf, name.length);
            buf.write(name, 0, name.length);
            writeEncInt(buf, src.getEntryType() == ChmCommons.EntryType.COMPRESSED ? 1 : 0);
            writeEncInt(buf, src.getOffset());
            writeEncInt(buf, src.getLength());
            DirEntry de = new DirEntry();
            de.parse(buf.toByteArray(), 0, "utf8");
            return de;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Big-endian base-128, the high bit marking another byte. */
    private static void writeEncInt(ByteArrayOutputStream out, long value) {
        int shift = 0;
        while ((value >>> (shift + 7)) != 0) {
            shift += 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) (((value >>> shift) & 0x7F) | 0x80));
        }
        out.write((int) (value & 0x7F));
    }

    /**
     * /#SYSTEM: a version DWORD, then records of WORD code, WORD length and data; code 0 names
     * the contents file, code 2 the default topic (NUL-terminated strings).
     */
    private void readSystem() {
        DirEntry system = null;
        for (DirEntry de : entries) {
            if ("/#SYSTEM".equals(de.path)) {
                system = de;
                break;
            }
        }
        if (system == null) {
            return;
        }
        byte[] data;
        try {
            data = read(system);
        } catch (IOException e) {
            return;
        }
        int pos = 4;
        while (pos + 4 <= data.length) {
            int code = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
            int len = (data[pos + 2] & 0xFF) | (data[pos + 3] & 0xFF) << 8;
            pos += 4;
            if (pos + len > data.length) {
                break;
            }
            if (code == 0 || code == 2) {
                int n = 0;
                while (n < len && data[pos + n] != 0) {
                    n++;
                }
                String value;
                try {
                    value = new String(data, pos, n, charset);
                } catch (UnsupportedEncodingException e) {
                    value = new String(data, pos, n);
                }
                if (value.length() > 0) {
                    if (code == 2) {
                        defaultPage = value.charAt(0) == '/' ? value.substring(1) : value;
                    } else {
                        DirEntry de = findEntry(value.charAt(0) == '/' ? value : "/" + value);
                        if (de != null) {
                            hhcEntry = de;
                        }
                    }
                }
            }
            pos += len;
        }
    }

    private static int readLcid(String path) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(path, "r");
        try {
            byte[] header = new byte[LCID_OFFSET + 4];
            raf.readFully(header);
            return ByteReader.readInt(header, LCID_OFFSET);
        } finally {
            raf.close();
        }
    }

    /** The Windows code page of the archive's language. */
    private static String charsetOf(int lcid) {
        switch (lcid & 0xFFFF) {
            case 0x0804: // Chinese (PRC)
            case 0x1004: // Chinese (Singapore)
                return "GBK";
            case 0x0404: // Chinese (Taiwan)
            case 0x0C04: // Chinese (Hong Kong)
            case 0x1404: // Chinese (Macao)
                return "Big5";
            case 0x0411:
                return "Shift_JIS";
            case 0x0412:
                return "EUC-KR";
            case 0x0419:
            case 0x0422:
            case 0x0402:
                return "windows-1251";
            default:
                return "windows-1252";
        }
    }
}
