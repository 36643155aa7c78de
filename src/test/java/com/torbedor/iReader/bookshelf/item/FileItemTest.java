/*
 * Checks that FileItem maps a file's extension, in any letter case, to a type code, ignoring dots
 * in folder names, and falls back to TYPE_UNKNOWN when there is no extension or the value is null.
 * docx and ppt count as office types; PDF and TXT do not.
 */
package com.torbedor.iReader.bookshelf.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Book type codes from file names, and which of them open in the office plug-in.
 */
public class FileItemTest {

    @Test
    public void typeCodesFollowTheExtension() {
        assertEquals(FileItem.TYPE_TXT, FileItem.getInitBookType("/sd/Books/a.TXT"));
        assertEquals(FileItem.TYPE_EPUB, FileItem.getInitBookType("/sd/a.b/c.epub"));
        assertEquals(FileItem.TYPE_ZYEPUB, FileItem.getBookType("zyepub"));
        assertEquals(FileItem.TYPE_UNKNOWN, FileItem.getInitBookType("/sd/a.b/noext"));
        assertEquals(FileItem.TYPE_UNKNOWN, FileItem.getBookType(null));

        assertTrue(FileItem.isOffice(FileItem.getBookType("docx")));
        assertTrue(FileItem.isOffice(FileItem.getBookType("ppt")));
        assertFalse(FileItem.isOffice(FileItem.TYPE_PDF));
        assertFalse(FileItem.isOffice(FileItem.TYPE_TXT));
    }
}
