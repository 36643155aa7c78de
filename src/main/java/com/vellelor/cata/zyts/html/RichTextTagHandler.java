/*
 * Converts HTML-like markup into styled Android text. When Html.fromHtml reaches the first tag it
 * does not handle itself, handleTag takes over the SAX reader's content handler, so every later
 * tag and character event arrives at startElement, endElement and characters on this object.
 * Opening tags append paragraph breaks or place zero-width marker spans at the current end of the
 * builder. Closing tags find the last marker of the matching kind and replace it with a style,
 * book, image or emoticon span covering the text added since. In mode 3 the handler only rewrites
 * text inside zyemot elements, and handleTag must set the builder before any callback runs.
 */
package com.vellelor.cata.zyts.html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.vellelor.cata.zyts.imgspan.BookSpan;
import com.vellelor.cata.zyts.imgspan.EditorImageSpan;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotDrawableSpan;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotTextSpan;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class RichTextTagHandler implements Html.TagHandler, ContentHandler {
    public static final String FONT_STYLE = "font-style";
    public static final String FONT_SIZE = "font-size";
    public static final String COLOR = "color";
    public static final String FONT_WEIGHT = "font-weight";
    public static final String ITALIC = "italic";
    public static final String BOOK_TAG_PREFIX = "{$书籍";
    public static final String BOLD = "bold";
    public static final String IMG_TAG_PREFIX = "{$图片";
    public static final String END_MARK = "$}";

    private static final String TAG_BOOK = "zybook";
    private static final String TAG_IMG = "zyimg";
    private static final String TAG_EMOT = "zyemot";

    public static final String END_MARK_ALT = "$}";

    /**
     * Output text Html is building. It is reassigned on every handleTag call and written by all
     * SAX callbacks, so it stays null until the first handleTag.
     */
    private SpannableStringBuilder builder;

    /**
     * Selects behaviour: 3 handles only zyemot text, 1 turns emoticons into EmotTextSpan, and any
     * other value uses EmotDrawableSpan.
     */
    private int mode;
    /**
     * Size passed to EmotTextSpan in mode 1. It is applied only when above zero, so the default -1
     * keeps the span's own size.
     */
    private int sizeValue;
    /**
     * Supplies the book and picture lists that zybook and zyimg placeholders index into; when it
     * is null those tags yield no span.
     */
    private ParserResultInfo parserInfo;
    /**
     * True between a zyemot start and end tag in mode 3. It is a flag, not a counter, so nested
     * zyemot tags clear it at the first close.
     */
    private boolean inEmot;

    /**
     * Defaults to mode 1 with no emoticon size and no parser info, so book and image tags get no
     * spans.
     */
    public RichTextTagHandler() {
        this(1);
    }

    public RichTextTagHandler(int mode) {
        this(mode, -1);
    }

    public RichTextTagHandler(int mode, int size) {
        this(mode, size, null);
    }

    public RichTextTagHandler(int mode, int size, ParserResultInfo info) {
        this.mode = mode;
        sizeValue = size;
        this.parserInfo = info;
    }

    // Marker spans placed at the start of a tag and resolved when the tag ends
    private static class BookTag {}
    private static class ImageTag {}
    private static class EmotTag {}

    /**
     * Parsed style of one span tag. The instance itself is attached as the zero-width marker and
     * carries its values until the closing tag. The has flags record whether color and size were
     * set, since both default to 0.
     */
    public static class StyleInfo {
        public boolean bold;
        public boolean italic;
        public boolean hasColor;
        public int color;
        public boolean hasSize;
        public int size;
    }

    /**
     * Covers the text from the marker to the current end with one span per set property. The
     * marker is removed even when that range is empty, unlike the book, image and emoticon
     * markers.
     */
    private static void applyStyleSpan(SpannableStringBuilder b) {
        StyleInfo style = (StyleInfo) findLastSpan(b, StyleInfo.class);
        if (style == null) return;
        int start = b.getSpanStart(style);
        // The marker is MARK_MARK, so it does not stretch over appended text; the current length
        // is the real end.
        int end = b.length();
        b.removeSpan(style);
        if (start >= 0 && end > start) {
            if (style.bold) b.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (style.italic) b.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (style.hasColor) b.setSpan(new ForegroundColorSpan(style.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (style.hasSize) b.setSpan(new AbsoluteSizeSpan(style.size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void applyBookSpan(SpannableStringBuilder b, ParserResultInfo info) {
        BookTag bt = (BookTag) findLastSpan(b, BookTag.class);
        if (bt == null) return;
        int start = b.getSpanStart(bt);
        int end = b.length();
        // With an empty range the marker stays in the builder and no span is added.
        if (start >= 0 && end > start) {
            b.removeSpan(bt);
            // The placeholder text stays in the builder and the span is laid over it, for example
            // "{$书籍2$}" covered by a BookSpan for the second book.
            String text = b.subSequence(start, end).toString();
            BookSpan span = createBookSpan(text, info);
            if (span != null) b.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void applyImageSpan(SpannableStringBuilder b, ParserResultInfo info) {
        ImageTag it = (ImageTag) findLastSpan(b, ImageTag.class);
        if (it == null) return;
        int start = b.getSpanStart(it);
        int end = b.length();
        if (start >= 0 && end > start) {
            b.removeSpan(it);
            String text = b.subSequence(start, end).toString();
            EditorImageSpan span = createImageSpan(text, info);
            if (span != null) b.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void applyEmotSpan(SpannableStringBuilder b, int mode, int size) {
        EmotTag et = (EmotTag) findLastSpan(b, EmotTag.class);
        if (et == null) return;
        int start = b.getSpanStart(et);
        int end = b.length();
        if (start >= 0 && end > start) {
            b.removeSpan(et);
            String text = b.subSequence(start, end).toString();
            // Mode 1 keeps the emoticon as text and any other mode draws it; mode 3 never reaches
            // here, because handleEndTag only toggles inEmot in that mode.
            if (1 == mode) {
                EmotTextSpan span = new EmotTextSpan(text);
                if (size > 0) span.setSize(size);
                b.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                EmotDrawableSpan span = new EmotDrawableSpan(text);
                b.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    // Text has the form "{$书籍N$}", N being the 1-based index into the book list
    private static BookSpan createBookSpan(String text, ParserResultInfo info) {
        // Returns null when there is no info, no book list or no text.
        if (info == null) return null;
        List<BookInsertInfo> list = info.bookList;
        if (list == null || list.size() <= 0) return null;
        if (StringUtil.isEmpty(text)) return null;
        try {
            // For "{$书籍3$}" the prefix is 4 characters and "$}" starts at index 5, so s is "3" and
            // list index 2 is used. A non-number, a missing end mark or an index outside the list
            // throws, and the exception is swallowed, giving null.
            String s = text.substring(BOOK_TAG_PREFIX.length(), text.indexOf(END_MARK));
            BookInsertInfo bookInfo = info.bookList.get(Integer.parseInt(s) - 1);
            if (bookInfo != null) return new BookSpan(bookInfo);
        } catch (Exception e) {}
        return null;
    }

    // Text has the form "{$图片N$}", N being the 1-based index into the picture list
    private static EditorImageSpan createImageSpan(String text, ParserResultInfo info) {
        if (info == null) return null;
        List<ImgInsertInfo> list = info.picList;
        if (list == null || list.size() <= 0) return null;
        if (StringUtil.isEmpty(text)) return null;
        try {
            // Same parsing as createBookSpan: "{$图片1$}" gives index 0 of picList, and any parse or
            // range failure returns null.
            String s = text.substring(IMG_TAG_PREFIX.length(), text.indexOf(END_MARK));
            ImgInsertInfo imgInfo = info.picList.get(Integer.parseInt(s) - 1);
            if (imgInfo != null) return new EditorImageSpan(imgInfo);
        } catch (Exception e) {}
        return null;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable out, XMLReader xmlReader) {
        // Html passes its own output Editable, which is cast to the builder type the helpers need.
        builder = (SpannableStringBuilder) out;
        // Redirects all further SAX events to this object. From here on Html's own handler sees no
        // tags or text, and this class builds the whole remaining output.
        xmlReader.setContentHandler(this);
        // Only the triggering opening tag is handled here, with empty attributes because handleTag
        // receives none. Its closing tag later arrives through endElement.
        if (opening) handleStartTag(tag, new AttributesImpl());
    }

    private void handleStartTag(String tag, Attributes attributes) {
        // Mode 3 ignores every tag except zyemot, so breaks, styles and placeholders add nothing
        // and only text is copied.
        if (3 == mode) {
            if (tag.equalsIgnoreCase(TAG_EMOT)) {
                inEmot = true;
            }
        } else if (tag.equalsIgnoreCase("br")) {
            // line break is appended when the tag ends
        } else if (tag.equalsIgnoreCase("p")) {
            appendParagraphBreak(builder);
        } else if (tag.equalsIgnoreCase("div")) {
            appendParagraphBreak(builder);
        } else if (tag.equalsIgnoreCase("span")) {
            parseStyle(builder, attributes);
        } else if (tag.equalsIgnoreCase(TAG_EMOT)) {
            attachSpan(builder, new EmotTag());
        } else if (tag.equalsIgnoreCase(TAG_BOOK)) {
            attachSpan(builder, new BookTag());
        } else if (tag.equalsIgnoreCase(TAG_IMG)) {
            attachSpan(builder, new ImageTag());
        }
    }

    private void handleEndTag(String tag) {
        if (3 == mode) {
            if (tag.equalsIgnoreCase(TAG_EMOT)) {
                inEmot = false;
            }
        } else if (tag.equalsIgnoreCase("br")) {
            appendLineBreak(builder);
        } else if (tag.equalsIgnoreCase("p")) {
            appendParagraphBreak(builder);
        } else if (tag.equalsIgnoreCase("div")) {
            appendParagraphBreak(builder);
        } else if (tag.equalsIgnoreCase("span")) {
            applyStyleSpan(builder);
        } else if (tag.equalsIgnoreCase(TAG_EMOT)) {
            applyEmotSpan(builder, mode, sizeValue);
        } else if (tag.equalsIgnoreCase(TAG_BOOK)) {
            applyBookSpan(builder, parserInfo);
        } else if (tag.equalsIgnoreCase(TAG_IMG)) {
            applyImageSpan(builder, parserInfo);
        }
    }

    private static void appendLineBreak(SpannableStringBuilder b) {
        b.append("\n");
    }

    /**
     * Makes non-empty text end in two newlines, adding at most two: "abc" gains "\n\n", "abc\n"
     * gains one, and "abc\n\n" is left as is. Empty text gets nothing, so output never starts with
     * blank lines.
     */
    private static void appendParagraphBreak(SpannableStringBuilder b) {
        int len = b.length();
        if (len >= 1 && b.charAt(len - 1) == '\n') {
            if (len >= 2 && b.charAt(len - 2) == '\n') return;
            b.append("\n");
        } else if (len != 0) {
            b.append("\n\n");
        }
    }

    /**
     * Reads only the style attribute as semicolon-separated key:value pairs; for example
     * "font-weight:bold; color:#ff0000; font-size:14px" gives bold, red and size 14.
     */
    private static void parseStyle(SpannableStringBuilder b, Attributes attributes) {
        String style = attributes.getValue("style");
        String[] items = StringUtil.isEmpty(style) ? new String[0] : style.split(";");
        StyleInfo info = new StyleInfo();
        for (String item : items) {
            String[] kv = item.split(":");
            // Entries without exactly one colon are skipped, including the empty item a trailing
            // semicolon leaves.
            if (kv.length != 2) continue;
            String key = kv[0].trim();
            String value = kv[1].trim();
            if (FONT_WEIGHT.equalsIgnoreCase(key)) {
                if (BOLD.equalsIgnoreCase(value)) info.bold = true;
            } else if (FONT_STYLE.equalsIgnoreCase(key)) {
                if (ITALIC.equalsIgnoreCase(value)) info.italic = true;
            } else if (FONT_SIZE.equalsIgnoreCase(key)) {
                if (value.endsWith("px")) {
                    try {
                        // Only px values are read. "14px" gives 14, later used as an
                        // AbsoluteSizeSpan pixel size, while a non-integer such as "1.5px" is
                        // ignored.
                        info.size = Integer.parseInt(value.substring(0, value.length() - 2));
                        info.hasSize = true;
                    } catch (Exception e) {}
                }
            } else if (COLOR.equalsIgnoreCase(key)) {
                if (value.startsWith("#")) {
                    try {
                        // Color.parseColor throws on a malformed value, and catching it leaves
                        // hasColor false.
                        info.color = Color.parseColor(value);
                        info.hasColor = true;
                    } catch (Exception e) {}
                }
            }
        }
        int len = b.length();
        // A zero-width marker at the current end records where the styled text starts.
        b.setSpan(info, len, len, Spanned.SPAN_MARK_MARK);
    }

    private static void attachSpan(SpannableStringBuilder b, Object tag) {
        int len = b.length();
        b.setSpan(tag, len, len, Spanned.SPAN_MARK_MARK);
    }

    /**
     * Returns the last element getSpans gives for the whole text, which the apply methods treat as
     * the innermost open tag of that kind; returns null when there is none.
     */
    private static Object findLastSpan(Spanned b, Class c) {
        Object[] spans = b.getSpans(0, b.length(), c);
        if (spans.length == 0) return null;
        return spans[spans.length - 1];
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(ch[i + start]);
        // Inside zyemot in mode 3 the text is rewritten by the editor helper. Elsewhere, literal
        // "&lt;" and "&gt;" left in the character data become angle brackets.
        if (3 == mode && inEmot) {
            builder.append(ZyEditorHelper.getEmotSimpleFormat(sb.toString()));
        } else {
            // replaceAll takes a regex, but these patterns contain no special characters and match
            // literally, so "a &lt;b&gt;" becomes "a <b>".
            String text = sb.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            builder.append(text);
        }
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Matching uses localName and ignores qName, so it relies on the parser filling localName.
        handleEndTag(localName);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    /**
     * Whitespace reported as ignorable is not appended to the output.
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Unlike handleTag, this path receives the real attributes, so span styles are parsed
        // here.
        handleStartTag(localName, attributes);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }
}
