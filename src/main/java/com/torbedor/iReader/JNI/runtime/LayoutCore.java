package com.torbedor.iReader.JNI.runtime;

import android.graphics.Paint;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The engine with page layout: lays each chapter's text out in lines and pages for the view's
 * size and the render settings (text size, line and paragraph spacing, indent, padding), and turns
 * pages. The reading position is always the first character of the page shown.
 */
public class LayoutCore extends core {

    /** One line of the page shown: its text and where to draw it (x, baseline; px in the view). */
    public static class PageLine {
        public final String text;
        public final float x;
        public final float baseline;
        /** Offsets of the line's text within its chapter. */
        public final int start;
        public final int end;

        PageLine(String text, float x, float baseline, int start, int end) {
            this.text = text;
            this.x = x;
            this.baseline = baseline;
            this.start = start;
            this.end = end;
        }
    }

    /** A chapter laid out: its lines (offsets, top within the page) and the first line of each page. */
    private static class ChapterLayout {
        final List<int[]> lines = new ArrayList<>();       // {start, end, paragraphStart 0/1}
        final List<Float> lineTops = new ArrayList<>();
        final List<Integer> pageFirstLine = new ArrayList<>();

        int pageCount() {
            return pageFirstLine.size();
        }

        int pageStart(int page) {
            return lines.get(pageFirstLine.get(page))[0];
        }

        int pageEndLine(int page) {
            return page + 1 < pageFirstLine.size() ? pageFirstLine.get(page + 1) : lines.size();
        }
    }

    /** Auto scrolling is on (it is stopped by onStopAutoScroll). */
    public boolean mIsAutoScrolling;

    private boolean fineBook;
    private int viewWidth = 1080;
    private int viewHeight = 1920;
    private RenderConfig renderConfig = new RenderConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Character, Float> charWidths = new HashMap<>();
    private final Map<Integer, ChapterLayout> layouts = new HashMap<>();
    private int pageCur;
    /**
     * The character to keep on the page shown when the book is laid out anew: the position last
     * asked for, or the start of the page last turned to.
     */
    private int anchorOffset;

    public LayoutCore() {
        paint.setTextSize(renderConfig.getFontSize());
    }

    /**
     * What a book file says about itself, read without opening it for reading; null when the
     * file cannot be read.
     */
    public static Book_Property getFileBookProperty(String path) {
        core probe = new core();
        if (probe.openBook(path, null) != OPEN_OK) {
            return null;
        }
        return new Book_Property(probe.getBookInfo());
    }

    /** What the open book says about itself, null before a book is open. */
    public Book_Property getBookProperty() {
        BookInfo info = getBookInfo();
        return info == null ? null : new Book_Property(info);
    }

    public void setFineBook(boolean fineBook) {
        this.fineBook = fineBook;
    }

    /** Sets the page's size and the render settings; the book is laid out anew at the same place. */
    public void setLayout(int width, int height, RenderConfig config) {
        viewWidth = width;
        viewHeight = height;
        renderConfig = config;
        paint.setTextSize(config.getFontSize());
        charWidths.clear();
        layouts.clear();
        if (bookOpened) {
            snapToAnchor();
        }
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public int openBook(String path, String drmPath) {
        layouts.clear();
        pageCur = 0;
        anchorOffset = 0;
        return super.openBook(path, drmPath);
    }

    @Override
    protected void onPositionChanged() {
        anchorOffset = offsetCur;
        snapToAnchor();
    }

    /** Shows the page of the current chapter that holds the anchor character. */
    private void snapToAnchor() {
        ChapterLayout layout = layout(chapIndexCur);
        pageCur = pageOf(layout, anchorOffset);
        offsetCur = layout.pageStart(pageCur);
        dropFarLayouts();
    }

    private float charWidth(char c) {
        Float w = charWidths.get(c);
        if (w == null) {
            w = paint.measureText(String.valueOf(c));
            charWidths.put(c, w);
        }
        return w;
    }

    private float indentWidth() {
        return renderConfig.getIndentChar() * charWidth('\u4E2D');
    }

    private float textWidth() {
        return Math.max(viewWidth - renderConfig.getPaddingLeft() - renderConfig.getPaddingRight(), paint.getTextSize());
    }

    private float textHeight() {
        return Math.max(viewHeight - renderConfig.getPaddingTop() - renderConfig.getPaddingBottom(), paint.getFontSpacing());
    }

    /** Breaks text into lines no wider than width; paragraphs are the text's lines, indented. */
    private void breakLines(String text, float width, float indent, List<int[]> out) {
        int p = 0;
        int len = text.length();
        int e;
        do {
            e = text.indexOf('\n', p);
            if (e < 0) {
                e = len;
            }
            int s = p;
            boolean first = true;
            do {
                float w = first ? indent : 0;
                int k = s;
                while (k < e) {
                    float cw = charWidth(text.charAt(k));
                    if (w + cw > width && k > s) {
                        break;
                    }
                    w += cw;
                    k++;
                }
                // A Latin word is not cut: the line ends after the last space before it.
                if (k < e && isWordChar(text.charAt(k)) && isWordChar(text.charAt(k - 1))) {
                    int space = text.lastIndexOf(' ', k - 1);
                    if (space >= s) {
                        k = space + 1;
                    }
                }
                out.add(new int[]{s, k, first ? 1 : 0});
                s = k;
                first = false;
            } while (s < e);
            p = e + 1;
        } while (e < len);
    }

    private static boolean isWordChar(char c) {
        return c < 0x80 && Character.isLetterOrDigit(c);
    }

    private ChapterLayout layout(int chapIndex) {
        ChapterLayout layout = layouts.get(chapIndex);
        if (layout != null) {
            return layout;
        }
        layout = new ChapterLayout();
        String text = getChapterText(chapIndex);
        breakLines(text == null ? "" : text, textWidth(), indentWidth(), layout.lines);
        float fontH = paint.getFontSpacing();
        float lineGap = renderConfig.getLineSpace() * paint.getTextSize();
        float sectGap = renderConfig.getSectSpace() * paint.getTextSize();
        float height = textHeight();
        float y = 0;
        for (int i = 0; i < layout.lines.size(); i++) {
            boolean firstOnPage = layout.pageFirstLine.isEmpty()
                    || layout.pageFirstLine.get(layout.pageFirstLine.size() - 1) == i;
            if (layout.pageFirstLine.isEmpty()) {
                layout.pageFirstLine.add(i);
            }
            float top = y + (layout.lines.get(i)[2] == 1 && !firstOnPage ? sectGap : 0);
            if (!firstOnPage && top + fontH > height) {
                layout.pageFirstLine.add(i);
                top = 0;
            }
            layout.lineTops.add(top);
            y = top + fontH + lineGap;
        }
        layouts.put(chapIndex, layout);
        return layout;
    }

    /** Keeps the layouts of the current chapter and its neighbours only. */
    private void dropFarLayouts() {
        Iterator<Integer> it = layouts.keySet().iterator();
        while (it.hasNext()) {
            if (Math.abs(it.next() - chapIndexCur) > 1) {
                it.remove();
            }
        }
    }

    private static int pageOf(ChapterLayout layout, int offset) {
        int page = 0;
        for (int i = 1; i < layout.pageCount(); i++) {
            if (layout.pageStart(i) <= offset) {
                page = i;
            } else {
                break;
            }
        }
        return page;
    }

    /** Turns to the next page (across a chapter's end); false at the book's end. x, y: where tapped. */
    public boolean onNextPage(int x, int y) {
        if (!bookOpened) {
            return false;
        }
        if (pageCur + 1 < layout(chapIndexCur).pageCount()) {
            pageCur++;
        } else if (chapIndexCur + 1 < getCatalogCount()) {
            chapIndexCur++;
            pageCur = 0;
        } else {
            return false;
        }
        offsetCur = layout(chapIndexCur).pageStart(pageCur);
        anchorOffset = offsetCur;
        dropFarLayouts();
        return true;
    }

    /** Turns to the previous page (to the previous chapter's last); false at the book's start. */
    public boolean onPrevPage(int x, int y) {
        if (!bookOpened) {
            return false;
        }
        if (pageCur > 0) {
            pageCur--;
        } else if (chapIndexCur > 0) {
            chapIndexCur--;
            pageCur = layout(chapIndexCur).pageCount() - 1;
        } else {
            return false;
        }
        offsetCur = layout(chapIndexCur).pageStart(pageCur);
        anchorOffset = offsetCur;
        dropFarLayouts();
        return true;
    }

    /** Goes to the first page of a chapter; false when there is no such chapter. */
    public boolean onGotoChap(int chapIndex) {
        if (!bookOpened || chapIndex < 0 || chapIndex >= getCatalogCount()) {
            return false;
        }
        chapIndexCur = chapIndex;
        pageCur = 0;
        offsetCur = 0;
        anchorOffset = 0;
        dropFarLayouts();
        return true;
    }

    /** Goes to the page holding a written position. */
    public boolean onGotoPosition(String position) {
        return openPosition(position, false);
    }

    /** Lays the current chapter out anew (its text or the settings changed). */
    public void onRefreshPage(boolean keepPosition) {
        layouts.remove(chapIndexCur);
        if (bookOpened) {
            snapToAnchor();
        }
    }

    /** A chapter's content arrived: it is laid out anew. */
    public void notifyDownLoadChapFinish(boolean success) {
        onRefreshPage(true);
    }

    public void onStopAutoScroll() {
        mIsAutoScrolling = false;
    }

    /** One page is shown at a time. */
    public boolean isTwoPage() {
        return false;
    }

    /** The page-turn effect chosen in the settings. */
    public int getcurrentEffectMode() {
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
    }

    /** This engine lays out no fee (purchase) pages of its own: the current page is never one. */
    public boolean isContainFeeHtmlCur() {
        return false;
    }

    public boolean isHtmlFeePageCur() {
        return false;
    }

    /** Notes can be written on any page of text. */
    public boolean isCurtPageSupportWriteIdea() {
        return bookOpened;
    }

    /** The index of the page shown within its chapter. */
    public int getPageIndexCur() {
        return pageCur;
    }

    /** How many pages the current chapter has. */
    public int getPageCountCur() {
        return bookOpened ? layout(chapIndexCur).pageCount() : 0;
    }

    /** The page shown is the book's last. */
    public boolean isLastPage() {
        return bookOpened && chapIndexCur == getCatalogCount() - 1 && pageCur == getPageCountCur() - 1;
    }

    /** How far into the book the page shown is, from 0 to 1. */
    public float getPositionPercent() {
        if (!bookOpened || getCatalogCount() == 0) {
            return 0;
        }
        return (chapIndexCur + (pageCur + 1f) / getPageCountCur()) / getCatalogCount();
    }

    /** Whether a written position is on the page shown. */
    public boolean isPositionInCurPage(String position) {
        if (!bookOpened || getPositionChapIndex(position) != chapIndexCur) {
            return false;
        }
        ChapterLayout layout = layout(chapIndexCur);
        int off = (int) parse(position)[1];
        int end = layout.lines.get(layout.pageEndLine(pageCur) - 1)[1];
        return off >= layout.pageStart(pageCur) && (off < end || (pageCur == layout.pageCount() - 1 && off == end));
    }

    /** The lines of the page shown, placed for drawing. */
    public List<PageLine> getPageLines() {
        List<PageLine> out = new ArrayList<>();
        if (!bookOpened) {
            return out;
        }
        ChapterLayout layout = layout(chapIndexCur);
        String text = getChapterText(chapIndexCur);
        float indent = indentWidth();
        float ascent = -paint.ascent();
        for (int i = layout.pageFirstLine.get(pageCur); i < layout.pageEndLine(pageCur); i++) {
            int[] line = layout.lines.get(i);
            out.add(new PageLine(text.substring(line[0], line[1]),
                    renderConfig.getPaddingLeft() + (line[2] == 1 ? indent : 0),
                    renderConfig.getPaddingTop() + layout.lineTops.get(i) + ascent, line[0], line[1]));
        }
        return out;
    }

    /** The text of the page shown. */
    public String getPageContent() {
        if (!bookOpened) {
            return "";
        }
        ChapterLayout layout = layout(chapIndexCur);
        int end = layout.lines.get(layout.pageEndLine(pageCur) - 1)[1];
        return getChapterText(chapIndexCur).substring(layout.pageStart(pageCur), end);
    }

    /**
     * The text of an HTML page that fits, laid out as a page's text is, in the given height (px)
     * from its top: the part a preview shows above the content below it.
     */
    /** As extractHtmlContentAbove(item, int), the height cut to whole px. */
    public String extractHtmlContentAbove(JNIHtmlItem item, float height) {
        return extractHtmlContentAbove(item, (int) height);
    }

    public String extractHtmlContentAbove(JNIHtmlItem item, int height) {
        if (item == null || item.htmlData == null) {
            return "";
        }
        String text = trimBlankLines(htmlToText(new String(item.htmlData, StandardCharsets.UTF_8)));
        List<int[]> lines = new ArrayList<>();
        breakLines(text, textWidth(), indentWidth(), lines);
        float fontH = paint.getFontSpacing();
        float lineGap = renderConfig.getLineSpace() * paint.getTextSize();
        float sectGap = renderConfig.getSectSpace() * paint.getTextSize();
        float y = 0;
        int end = 0;
        for (int i = 0; i < lines.size(); i++) {
            float top = y + (lines.get(i)[2] == 1 && i > 0 ? sectGap : 0);
            if (top + fontH > height) {
                break;
            }
            end = lines.get(i)[1];
            y = top + fontH + lineGap;
        }
        return text.substring(0, end);
    }
}
