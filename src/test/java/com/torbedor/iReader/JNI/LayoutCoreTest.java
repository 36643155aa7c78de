/*
 * Exercises the reading engine through LayoutCore and core on books written into the app's cache
 * directory during each test. A text book with three numbered chapter headings and filler lines is
 * laid out at 400 by 600 with font size 30. It is then turned forward and back, jumped by chapter
 * and by written position, and laid out again with a larger font. Other tests cover text without
 * headings saved in GBK, open errors, and an EPUB zipped on the spot with a container file,
 * package file, NCX table of contents, two chapters and a cover image.
 */
package com.torbedor.iReader.JNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The engine: a text book split at its chapter headings, laid out in pages for a view's size and
 * turned page by page and chapter by chapter; an EPUB read chapter by chapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutCoreTest {

    /**
     * The application's cache directory, where each test writes its book files.
     */
    private File dir;

    /**
     * APP receives the application context before any test builds the engine.
     */
    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    /**
     * Builds n lines, each starting with the word and its index (a0, a1, …) so that no two lines
     * are equal, then fixed filler text and a newline.
     */
    private static String paragraphs(String word, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(word).append(i).append(" lorem ipsum dolor sit amet consectetur adipiscing elit sed do\n");
        }
        return sb.toString();
    }

    /**
     * FileOutputStream replaces any earlier file of the same name, so repeated calls start from
     * fresh content.
     */
    private File write(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /**
     * The text before the first heading becomes its own catalog entry. That is why three headings
     * give four entries, and why chapter 1 opens with the first heading.
     */
    private LayoutCore openTxt() throws Exception {
        String text = "Preface line\n第一章 开始\n" + paragraphs("a", 40) + "第二章 中间\n" + paragraphs("b", 40)
                + "第三章 结束\n" + paragraphs("c", 3);
        File f = write("book.txt", text.getBytes(StandardCharsets.UTF_8));
        LayoutCore layout = new LayoutCore();
        assertEquals(core.OPEN_OK, layout.openBook(f.getPath(), null));
        RenderConfig config = new RenderConfig();
        config.setFontSize(30);
        config.setPadding(10, 10, 10, 10);
        // Layout follows openBook; every page count, page line and offset the tests read depends
        // on this size and config.
        layout.setLayout(400, 600, config);
        return layout;
    }

    @Test
    public void openTurnAndJump() throws Exception {
        LayoutCore layout = openTxt();
        assertTrue(layout.isBookOpened());
        assertEquals(4, layout.getCatalogCount());
        assertEquals("book", layout.getBookInfo().mBookName);
        assertEquals("第二章 中间", layout.getChapterNameByPosition("2,0"));
        // A position is the chapter index and the character offset within that chapter, joined by
        // a comma; a freshly opened book sits at 0,0.
        assertEquals("0,0", layout.getPosition());

        assertTrue(layout.onGotoChap(1));
        assertTrue(layout.getPageCountCur() > 1);
        List<LayoutCore.PageLine> lines = layout.getPageLines();
        assertEquals("第一章 开始", lines.get(0).text);
        String first = layout.getPageContent();
        assertTrue(layout.onNextPage(0, 0));
        assertEquals(1, layout.getChapIndexCur());
        int offset = Integer.parseInt(layout.getPosition().split(",")[1]);
        assertEquals(first.length() + 1, offset); // the next page starts after the first's last line
        assertTrue(layout.isPositionInCurPage(layout.getPosition()));

        // turning back from a chapter's first page goes to the previous chapter's last page
        assertTrue(layout.onGotoChap(2));
        assertTrue(layout.onPrevPage(0, 0));
        assertEquals(1, layout.getChapIndexCur());
        assertEquals(layout.getPageCountCur() - 1, layout.getPageIndexCur());

        // a written position opens on the page that holds it
        assertTrue(layout.openPosition("2," + (offset + 3), false));
        // The position is moved back to the start of the page that holds it. Chapters 1 and 2 have
        // lines of equal length, so that page starts at the same offset where chapter 1's second
        // page began.
        assertEquals("2," + offset, layout.getPosition());
        float before = layout.getPositionPercent();
        assertTrue(layout.onNextPage(0, 0));
        assertTrue(layout.getPositionPercent() > before);
    }

    @Test
    public void bookEndsAndLayoutChanges() throws Exception {
        LayoutCore layout = openTxt();
        // On the book's very first page there is nothing to turn back to.
        assertFalse(layout.onPrevPage(0, 0));
        assertTrue(layout.onGotoChap(3));
        while (!layout.isLastPage()) {
            assertTrue(layout.onNextPage(0, 0));
        }
        assertFalse(layout.onNextPage(0, 0));
        // Chapters are numbered 0 to 3, so a jump to 4 fails, just as turning on from the last
        // page of chapter 3 does.
        assertFalse(layout.onGotoChap(4));

        // a larger text gives the chapter more pages, at the same place
        layout.onGotoChap(1);
        int pages = layout.getPageCountCur();
        RenderConfig big = new RenderConfig();
        big.setFontSize(45);
        big.setPadding(10, 10, 10, 10);
        layout.setLayout(400, 600, big);
        assertTrue(layout.getPageCountCur() > pages);
        // After the new layout the reader stays at the start of chapter 1, offset 0.
        assertEquals("1,0", layout.getPosition());
    }

    @Test
    public void textWithoutHeadingsIsCutAndGbkIsRead() throws Exception {
        StringBuilder sb = new StringBuilder();
        // The text is grown past twice CHUNK_CHARS. Without headings it is cut into three pieces,
        // and each piece is named after its first line.
        while (sb.length() < core.CHUNK_CHARS * 2 + 100) {
            sb.append("没有标题的文字，一行又一行。\n");
        }
        File f = write("plain.txt", sb.toString().getBytes(Charset.forName("GBK")));
        core book = new core();
        assertEquals(core.OPEN_OK, book.openBook(f.getPath(), null));
        assertEquals(3, book.getCatalogCount());
        assertEquals("没有标题的文字，一行又一行。", book.getChapterNameByPosition("0,0"));
        // Starting at 0 with 4, the call gives the first four characters decoded from GBK, not raw
        // bytes.
        assertEquals("没有标题", book.readStringFromTxt(0, 4, false));
        // The same core object is reused: a missing file gives OPEN_ERROR_FILE, while an existing
        // file with the .umd extension gives OPEN_ERROR_FORMAT.
        assertEquals(core.OPEN_ERROR_FILE, book.openBook(new File(dir, "none.txt").getPath(), null));
        assertEquals(core.OPEN_ERROR_FORMAT, book.openBook(write("x.umd", new byte[]{1}).getPath(), null));
    }

    @Test
    public void epubChaptersCoverAndResources() throws Exception {
        File f = new File(dir, "book.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
        // The full-path attribute in container.xml is how the reader finds the package file inside
        // the zip.
        put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
        // The spine orders the chapters c1 then c2, the meta named cover points at the manifest
        // item img, and the spine's toc attribute names the NCX item.
        put(zip, "OEBPS/content.opf", "<package><metadata><dc:title>My Book</dc:title><dc:creator>Ann</dc:creator>"
                + "<meta name=\"cover\" content=\"img\"/></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"img\" href=\"images/cover.jpg\" media-type=\"image/jpeg\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // The second entry's src carries a #a fragment, yet it still names the second chapter, as
        // the lookup of position 1,0 shows.
        put(zip, "OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>One</text></navLabel><content src=\"text/one.xhtml\"/></navPoint>"
                + "<navPoint><navLabel><text>Two</text></navLabel><content src=\"text/two.xhtml#a\"/></navPoint></navMap></ncx>");
        put(zip, "OEBPS/text/one.xhtml", "<html><head><title>t</title><style>p{}</style></head><body><h1>Chapter One</h1><p>Fish &amp; chips.</p><p>Line<br/>two</p></body></html>");
        put(zip, "OEBPS/text/two.xhtml", "<html><body><p>Second &#x4E2D; text</p></body></html>");
        put(zip, "OEBPS/images/cover.jpg", "JPEGDATA");
        zip.close();

        LayoutCore layout = new LayoutCore();
        assertEquals(core.OPEN_OK, layout.openBook(f.getPath(), null));
        assertEquals("My Book", layout.getBookInfo().mBookName);
        assertEquals("Ann", layout.getBookProperty().getBookAuthor());
        assertEquals(2, layout.getCatalogCount());
        assertEquals("One", layout.getCatalog().get(0).mName);
        assertEquals("Two", layout.getChapterNameByPosition("1,0"));
        // The chapter text drops the head, puts each block and each br on its own line, and
        // decodes entities: &amp; becomes & and &#x4E2D; becomes U+4E2D.
        assertEquals("Chapter One\nFish & chips.\nLine\ntwo", layout.getChapterText(0));
        assertEquals("Second \u4E2D text", layout.getChapterText(1));
        assertNotNull(layout.createResStream("images/cover.jpg"));
        assertNull(layout.createResStream("images/none.jpg"));
        File cover = new File(dir, "cover.png");
        assertTrue(layout.extractCover(f.getPath(), cover.getPath()));
        // The cover file holds the image entry's 8 bytes (JPEGDATA) as stored, although the target
        // name ends in .png.
        assertEquals(8, cover.length());
        assertEquals("My Book", LayoutCore.getFileBookProperty(f.getPath()).getBookName());

        JNIHtmlItem item = new JNIHtmlItem();
        item.htmlData = "<p>Only this fits</p><p>not this</p>".getBytes(StandardCharsets.UTF_8);
        layout.setLayout(2000, 600, new RenderConfig());
        // A height of one font spacing plus one pixel leaves room for exactly one line, and the
        // 2000 width keeps each paragraph on a single line.
        int oneLine = (int) layout.getPaint().getFontSpacing() + 1;
        assertEquals("Only this fits", layout.extractHtmlContentAbove(item, oneLine));
    }

    /**
     * Adds one zip entry whose content is the string's UTF-8 bytes.
     */
    private static void put(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
