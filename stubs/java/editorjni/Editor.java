/*
 * Imitates the native Scintilla editor library with a plain Java editor. Each editor, document and
 * loader sits in one static handle table and is reached by its long handle, and each entry point
 * locks the editor before it touches that editor's state. The callN methods take Scintilla's
 * messages and act on the editor's Doc, selection, target, margins and styles. draw then paints
 * the visible lines from that same state through Surface.
 */
package editorjni;

import android.graphics.Canvas;
import android.jscintilla.Surface;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for libeditor-jni.so, the device's native Scintilla editor library (built from
 * scintilla.org's C++ sources), which can't be had. A plain editor written from this program's
 * calls: the natives of android.jscintilla.Scintilla (the messages it sends) and of
 * commons.text.TextView, ScintillaLayout, ScintillaLoader and Document come here (where Robolectric
 * hosts the program, its shadows pass them on). Editors, documents and loaders are known by long
 * handles. It keeps the document (Doc), the selection, the target and its search, the margins and
 * the styles it is given, and draws the text plainly in the default style through Surface, with
 * content coordinates (the view scrolls). It has no lexers, folding or line wrapping: the lexer
 * name, keywords and properties are only kept.
 */
public final class Editor {
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final int STYLE_DEFAULT = 32;
    private static final int STYLE_LINENUMBER = 33;
    /** Getters answered from what their setter stored: getter, setter, default. */
    private static final int[][] SETTINGS = {
            {2095, 2096, 0}, {2097, 2098, 0xFFFFFF}, {2138, 2069, 0}, {2189, 2188, 1},
            {2269, 2268, 0}, {2471, 2470, 256}, {2513, 2512, 1},
    };

    private final Surface surface;
    private Doc doc;
    private long docHandle;
    private int anchor;
    private int caret;
    private int targetStart;
    private int targetEnd;
    private int searchFlags;
    private String[] groups = new String[0];
    private boolean readOnly;
    private int tabWidth = 8;
    private final int[] margins = new int[5];
    private final Map<Integer, Integer> values = new HashMap<>();
    private final Style[] styles = new Style[256];
    private final Map<Character, Float> widths = new HashMap<>();
    private int lineHeight;
    private String lexer = "null";
    private final String[] keywords = new String[9];
    private final Map<String, String> properties = new HashMap<>();

    private static final class Style {
        int fore;
        int back = 0xFFFFFF;
        int size = 14;
        String font = "Monospace";
        boolean bold;
        boolean italic;

        Style copy() {
            Style s = new Style();
            s.fore = fore;
            s.back = back;
            s.size = size;
            s.font = font;
            s.bold = bold;
            s.italic = italic;
            return s;
        }
    }

    private static final class Loader extends ByteArrayOutputStream {
    }

    private Editor(Surface surface) {
        this.surface = surface;
        for (int i = 0; i < styles.length; i++) {
            styles[i] = new Style();
        }
        doc = new Doc(new byte[0]);
        docHandle = add(doc);
    }

    private static long add(Object object) {
        long handle = nextHandle.getAndIncrement();
        handles.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long handle, Class<T> kind) {
        Object object = handles.get(handle);
        return kind.isInstance(object) ? (T) object : null;
    }

    /** The editor of a TextView's scintillaPtr, to look at what the program set in it. */
    public static Editor of(long handle) {
        return get(handle, Editor.class);
    }

    public synchronized String lexer() {
        return lexer;
    }

    public synchronized String keywords(int set) {
        return keywords[set];
    }

    /** A style's text colour, as an Android colour. */
    public synchronized int styleFore(int style) {
        return argb(styles[style].fore);
    }

    public synchronized int styleSize(int style) {
        return styles[style].size;
    }

    public synchronized int marginWidth(int margin) {
        return margins[margin];
    }

    // ---- TextView, ScintillaLayout, ScintillaLoader and Document natives ----

    public static long newScintilla(Surface surface) {
        return add(new Editor(surface));
    }

    public static void freeScintilla(long handle) {
        Editor editor = of(handle);
        if (editor != null) {
            handles.remove(handle);
            release(editor.docHandle);
        }
    }

    public static void calculateLineNumberWidth(long handle, boolean show) {
        Editor e = of(handle);
        synchronized (e) {
            Style s = e.styles[STYLE_LINENUMBER];
            String digits = e.doc.lineCount() + "99";
            e.margins[0] = show ? (int) Math.ceil(e.surface.widthText(digits.toCharArray(),
                    digits.length(), s.font, s.size, s.bold, s.italic)) : 0;
        }
    }

    /** Taps in the margins are for folding, which this editor hasn't. */
    public static boolean marginEvent(long handle, float x, float y, int width) {
        return false;
    }

    public static boolean pointInSelMargin(long handle, float x, float y) {
        Editor e = of(handle);
        synchronized (e) {
            return x < e.marginsWidth();
        }
    }

    public static int totalMarginsWidth(long handle) {
        Editor e = of(handle);
        synchronized (e) {
            return e.marginsWidth();
        }
    }

    public static int lineWidthMaxScreen(long handle) {
        Editor e = of(handle);
        synchronized (e) {
            float max = 0;
            for (int line = 0; line < e.doc.lineCount(); line++) {
                max = Math.max(max, e.x(e.doc.lineEnd(line)));
            }
            return (int) Math.ceil(max);
        }
    }

    public static int addData(long loader, byte[] data, int offset, int length) {
        Loader l = get(loader, Loader.class);
        if (l == null) {
            return 1;
        }
        l.write(data, offset, length);
        return 0;
    }

    public static long toDocument(long loader) {
        Loader l = get(loader, Loader.class);
        if (l == null) {
            return 0;
        }
        handles.remove(loader);
        return add(new Doc(l.toByteArray()));
    }

    public static void release(long document) {
        Doc d = get(document, Doc.class);
        if (d != null) {
            synchronized (d) {
                if (--d.refs == 0) {
                    handles.remove(document);
                }
            }
        }
    }

    // ---- Scintilla's messages ----

    public static int call0(long handle, int function, int wParam, int lParam) {
        Editor e = of(handle);
        synchronized (e) {
            return e.message(function, wParam, lParam);
        }
    }

    /** The document's first wParam - 1 bytes and a NUL go into lParam. */
    public static int call2(long handle, int function, int wParam, byte[] lParam) {
        Editor e = of(handle);
        synchronized (e) {
            // Unlike the real library, which passes function on to Scintilla as a message, this
            // ignores function: every call copies the text.
            int n = Math.max(0, Math.min(wParam - 1, e.doc.length));
            System.arraycopy(e.doc.data, 0, lParam, 0, n);
            lParam[n] = 0;
            return n;
        }
    }

    public static void call3(long handle, int function, String key, String value) {
        Editor e = of(handle);
        synchronized (e) {
            // function is ignored here as well, and the pair is only stored.
            e.properties.put(key, value);
        }
    }

    public static int call6(long handle, int function, String text) {
        Editor e = of(handle);
        synchronized (e) {
            // Only 2197 searches; any other function is taken as a target replacement, with
            // escapes when it is 2195. The library instead sends each function as its own message.
            return function == 2197 ? e.search(text) : e.replaceTarget(text, function == 2195);
        }
    }

    public static int call7(long handle, int function, int wParam, String lParam) {
        Editor e = of(handle);
        synchronized (e) {
            if (function == 2056) {
                e.styles[wParam].font = lParam;
                e.stylesChanged();
            } else if (function == 4005) {
                e.keywords[wParam] = lParam;
            } else if (function == 4006) {
                e.lexer = lParam;
            }
            return 0;
        }
    }

    public static long call8(long handle, int function, long wParam, long lParam) {
        Editor e = of(handle);
        synchronized (e) {
            switch (function) {
                case 2357:
                    return e.docHandle;
                case 2358:
                    e.setDocument(lParam);
                    return 0;
                case 2375:
                    return add(new Doc(new byte[0]));
                case 2632:
                    return add(new Loader());
                // Other functions do nothing here and give -1, where the library would carry them
                // out.
                default:
                    return -1;
            }
        }
    }

    private void setDocument(long handle) {
        Doc d = handle == 0 ? null : get(handle, Doc.class);
        if (d == null) {
            d = new Doc(new byte[0]);
            handle = add(d);
        } else {
            synchronized (d) {
                d.refs++;
            }
        }
        release(docHandle);
        doc = d;
        docHandle = handle;
        anchor = caret = targetStart = targetEnd = 0;
    }

    private int message(int function, int w, int l) {
        switch (function) {
            case 2006: return doc.length;
            case 2007: return doc.charAt(w);
            case 2008: return caret;
            case 2009: return anchor;
            case 2011: moveAfterUndo(doc.redo()); return 0;
            case 2012: doc.collectUndo = w != 0; return 0;
            case 2014: doc.setSavePoint(); return 0;
            case 2016: return doc.canRedo() ? 1 : 0;
            case 2022: return positionFromPoint(w, l);
            case 2025: anchor = caret = charStart(w); return 0;
            case 2036: tabWidth = Math.max(1, w); return 0;
            case 2050: clearStyles(); return 0;
            case 2051: styles[w].fore = l; stylesChanged(); return 0;
            case 2052: styles[w].back = l; return 0;
            case 2053: styles[w].bold = l != 0; stylesChanged(); return 0;
            case 2054: styles[w].italic = l != 0; stylesChanged(); return 0;
            case 2055: styles[w].size = l; stylesChanged(); return 0;
            case 2078: doc.beginUndoAction(); return 0;
            case 2079: doc.endUndoAction(); return 0;
            case 2136: return doc.lineEnd(w);
            case 2141: caret = charStart(w); return 0;
            case 2143: return Math.min(anchor, caret);
            case 2145: return Math.max(anchor, caret);
            case 2154: return doc.lineCount();
            case 2159: return doc.isModified() ? 1 : 0;
            case 2164: return (int) x(clamp(l));
            case 2165: return doc.lineFromPosition(l) * lineHeight();
            case 2166: return doc.lineFromPosition(w);
            case 2167: return doc.positionFromLine(w);
            case 2171: readOnly = w != 0; return 0;
            case 2174: return doc.canUndo() ? 1 : 0;
            case 2176: moveAfterUndo(doc.undo()); return 0;
            case 2191: return targetStart;
            case 2193: return targetEnd;
            case 2198: searchFlags = w; return 0;
            case 2242: margins[w] = l; return 0;
            case 2243: return margins[w];
            case 2266: return wordStart(w);
            case 2267: return wordEnd(w);
            case 2279: return lineHeight();
            case 2417: return positionBefore(w);
            case 2418: return positionAfter(w);
            case 2572: caret = charStart(w); anchor = charStart(l); return 0;
            case 2633: return countCharacters(w, l);
            case 2670: return positionRelative(w, l);
            case 2686: targetStart = clamp(w); targetEnd = clamp(l); return 0;
            default:
                for (int[] setting : SETTINGS) {
                    if (setting[0] == function) {
                        Integer value = values.get(setting[1]);
                        return value != null ? value : setting[2];
                    }
                }
                // Colours of the selection and the like come in lParam with a flag in wParam.
                values.put(function, function == 2067 || function == 2068 ? l : w);
                return 0;
        }
    }

    private int clamp(int pos) {
        return Math.max(0, Math.min(pos, doc.length));
    }

    /** The caret and anchor stay out of a character's UTF-8 bytes. */
    private int charStart(int pos) {
        pos = clamp(pos);
        while (!doc.isCharStart(pos)) {
            pos--;
        }
        return pos;
    }

    private void moveAfterUndo(int pos) {
        if (pos >= 0) {
            anchor = caret = clamp(pos);
        }
    }

    private void clearStyles() {
        for (int i = 0; i < styles.length; i++) {
            if (i != STYLE_DEFAULT) {
                styles[i] = styles[STYLE_DEFAULT].copy();
            }
        }
        stylesChanged();
    }

    private void stylesChanged() {
        widths.clear();
        lineHeight = 0;
    }

    // ---- target: search and replace ----

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c >= 0x80;
    }

    /**
     * Searches the target for text: forward when its start is before its end, else backward for
     * the last match. Flags: 4 match case, 2 whole word, 0x100000 word start, 0x200000 regular
     * expression (java.util.regex, "^" and "$" at line ends).
     */
    private int search(String what) {
        boolean regex = (searchFlags & 0x200000) != 0;
        if (what.isEmpty() && !regex) {
            return -1;
        }
        boolean backward = targetStart > targetEnd;
        String text = doc.text();
        int from = doc.charOfByte(Math.min(targetStart, targetEnd));
        int to = doc.charOfByte(Math.max(targetStart, targetEnd));
        int flags = Pattern.MULTILINE
                | ((searchFlags & 4) != 0 ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        // The pattern is compiled with java.util.regex, so its syntax is Java's. Scintilla's own
        // basic regular expressions differ: there "\(" and "\)" make groups and "\<" and "\>"
        // match word edges.
        Matcher m = Pattern.compile(regex ? what : Pattern.quote(what), flags).matcher(text);
        m.useTransparentBounds(true).useAnchoringBounds(false);
        int start = -1;
        int end = -1;
        for (int i = from; i <= to; i = m.start() + 1) {
            m.region(i, to);
            if (!m.find()) {
                break;
            }
            boolean wordStart = m.start() == 0 || !isWordChar(text.charAt(m.start() - 1));
            boolean wordEnd = m.end() == text.length() || !isWordChar(text.charAt(m.end()));
            if ((searchFlags & 0x100002) == 0 || wordStart && ((searchFlags & 2) == 0 || wordEnd)) {
                start = m.start();
                end = m.end();
                groups = new String[m.groupCount() + 1];
                for (int g = 0; g < groups.length; g++) {
                    groups[g] = m.group(g);
                }
                if (!backward) {
                    break;
                }
            }
        }
        if (start < 0) {
            return -1;
        }
        targetStart = doc.byteOfChar(start);
        targetEnd = doc.byteOfChar(end);
        return targetStart;
    }

    /**
     * Replaces the target in one undo step; the target then covers the new text, whose length in
     * bytes is returned. With regex, \0 to \9 stand for the last search's groups.
     */
    private int replaceTarget(String text, boolean regex) {
        if (regex) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < text.length()) {
                    char n = text.charAt(++i);
                    int g = n - '0';
                    b.append(g >= 0 && g <= 9 ? (g < groups.length && groups[g] != null ? groups[g] : "") : String.valueOf(n));
                } else {
                    b.append(c);
                }
            }
            text = b.toString();
        }
        int start = Math.min(targetStart, targetEnd);
        int end = Math.max(targetStart, targetEnd);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (readOnly) {
            return 0;
        }
        doc.beginUndoAction();
        doc.delete(start, end - start);
        doc.insert(start, bytes);
        doc.endUndoAction();
        anchor = moved(anchor, start, end, bytes.length);
        caret = moved(caret, start, end, bytes.length);
        targetStart = start;
        targetEnd = start + bytes.length;
        return bytes.length;
    }

    /** A position after the replaced range keeps its distance from the range's end. */
    private static int moved(int pos, int start, int end, int inserted) {
        if (pos <= start) {
            return pos;
        }
        return pos >= end ? pos - (end - start) + inserted : start;
    }

    // ---- positions ----

    private boolean isWordByte(int pos) {
        int b = doc.charAt(pos);
        return b < 0 || isWordChar((char) b);
    }

    private int wordStart(int pos) {
        pos = clamp(pos);
        while (pos > 0 && isWordByte(pos - 1)) {
            pos--;
        }
        return pos;
    }

    private int wordEnd(int pos) {
        pos = clamp(pos);
        while (pos < doc.length && isWordByte(pos)) {
            pos++;
        }
        return pos;
    }

    private int positionBefore(int pos) {
        pos = clamp(pos - 1);
        while (!doc.isCharStart(pos)) {
            pos--;
        }
        return pos;
    }

    private int positionAfter(int pos) {
        pos = clamp(pos + 1);
        while (!doc.isCharStart(pos)) {
            pos++;
        }
        return pos;
    }

    /** count characters on from pos (back for a negative count); 0 past either end. */
    private int positionRelative(int pos, int count) {
        pos = clamp(pos);
        for (; count > 0; count--) {
            if (pos >= doc.length) {
                return 0;
            }
            pos = positionAfter(pos);
        }
        for (; count < 0; count++) {
            if (pos <= 0) {
                return 0;
            }
            pos = positionBefore(pos);
        }
        return pos;
    }

    private int countCharacters(int start, int end) {
        int count = 0;
        for (int pos = clamp(start); pos < clamp(end); pos = positionAfter(pos)) {
            count++;
        }
        return count;
    }

    // ---- geometry and drawing, in content coordinates ----

    private int marginsWidth() {
        int width = 0;
        for (int margin : margins) {
            width += margin;
        }
        return width;
    }

    private int lineHeight() {
        if (lineHeight == 0) {
            Style s = styles[STYLE_DEFAULT];
            float height = surface.ascent(s.font, s.size, s.bold, s.italic)
                    + surface.descent(s.font, s.size, s.bold, s.italic);
            // When the Surface reports a font height below 1, the height comes from the point size
            // instead, for example 14 + 14 / 4 = 17. Scintilla always uses the measured font.
            lineHeight = height >= 1 ? (int) Math.ceil(height) : s.size + s.size / 4;
        }
        return lineHeight;
    }

    private float charWidth(char c) {
        Float width = widths.get(c);
        if (width == null) {
            Style s = styles[STYLE_DEFAULT];
            width = Math.max(1f, surface.widthText(new char[]{c}, 1, s.font, s.size, s.bold, s.italic));
            widths.put(c, width);
        }
        return width;
    }

    /** The x after text drawn from x, with tabs to the next tab stop. */
    private float advance(String text, float x) {
        float tab = tabWidth * charWidth(' ');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            x = c == '\t' ? ((int) (x / tab) + 1) * tab : x + charWidth(c);
        }
        return x;
    }

    private String textOf(int start, int end) {
        return new String(doc.data, start, end - start, StandardCharsets.UTF_8);
    }

    private float x(int pos) {
        int start = doc.positionFromLine(doc.lineFromPosition(pos));
        return marginsWidth() + advance(textOf(start, pos), 0);
    }

    private int positionFromPoint(int x, int y) {
        int line = Math.max(0, Math.min(y / lineHeight(), doc.lineCount() - 1));
        int end = doc.lineEnd(line);
        int pos = doc.positionFromLine(line);
        float left = marginsWidth();
        while (pos < end) {
            int next = positionAfter(pos);
            float right = marginsWidth() + advance(textOf(doc.positionFromLine(line), next), 0);
            if (x < (left + right) / 2) {
                break;
            }
            pos = next;
            left = right;
        }
        return pos;
    }

    private static int argb(int bgr) {
        return 0xFF000000 | (bgr & 0xFF) << 16 | (bgr & 0xFF00) | (bgr >> 16) & 0xFF;
    }

    public static void draw(long handle, Canvas canvas, float left, float top, float right,
                            float bottom, boolean drawCursor) {
        Editor e = of(handle);
        synchronized (e) {
            e.draw(canvas, left, top, right, bottom, drawCursor);
        }
    }

    private void draw(Canvas canvas, float left, float top, float right, float bottom,
                      boolean drawCursor) {
        Style d = styles[STYLE_DEFAULT];
        Style numbers = styles[STYLE_LINENUMBER];
        surface.drawFillRectangle(canvas, left, top, right, bottom, argb(d.back));
        int height = lineHeight();
        float ascent = surface.ascent(d.font, d.size, d.bold, d.italic);
        int textLeft = marginsWidth();
        int selStart = Math.min(anchor, caret);
        int selEnd = Math.max(anchor, caret);
        int caretLine = doc.lineFromPosition(caret);
        int first = Math.max(0, (int) (top / height));
        int last = Math.min(doc.lineCount() - 1, (int) (bottom / height));
        for (int line = first; line <= last; line++) {
            float y = line * height;
            int start = doc.positionFromLine(line);
            int end = doc.lineEnd(line);
            if (values.getOrDefault(2096, 0) != 0 && line == caretLine) {
                int alpha = values.getOrDefault(2470, 256);
                int back = argb(values.getOrDefault(2098, 0xFFFFFF));
                surface.drawFillRectangle(canvas, textLeft, y, right, y + height,
                        alpha < 256 ? back & 0xFFFFFF | alpha << 24 : back);
            }
            if (selStart < selEnd && selStart <= end && selEnd >= start) {
                float from = x(Math.max(selStart, start));
                float to = selEnd > end ? right : x(selEnd);
                surface.drawFillRectangle(canvas, from, y, to, y + height,
                        argb(values.getOrDefault(2068, 0xC0C0C0)));
            }
            String text = textOf(start, end);
            float x = textLeft;
            // The text is measured and drawn in the default style only, with no per-character
            // styles. The line is drawn as runs split at tabs, and after each run x jumps to the
            // next tab stop.
            for (String run : text.split("\t", -1)) {
                surface.drawTextTransparent(canvas, x, y, right, y + height, y + ascent,
                        run.toCharArray(), run.length(), argb(d.fore), d.font, d.size, d.bold, d.italic);
                x = advance(run + "\t", x - textLeft) + textLeft;
            }
            if (margins[0] > 0) {
                String number = String.valueOf(line + 1);
                float width = surface.widthText(number.toCharArray(), number.length(), numbers.font,
                        numbers.size, numbers.bold, numbers.italic);
                surface.drawFillRectangle(canvas, 0, y, margins[0], y + height, argb(numbers.back));
                float x0 = margins[0] - width - charWidth(' ');
                surface.drawTextTransparent(canvas, x0, y, margins[0], y + height,
                        y + ascent, number.toCharArray(), number.length(), argb(numbers.fore),
                        numbers.font, numbers.size, numbers.bold, numbers.italic);
            }
        }
        if (drawCursor) {
            float x = x(caret);
            float y = caretLine * height;
            surface.drawFillRectangle(canvas, x, y, x + values.getOrDefault(2188, 1), y + height,
                    argb(values.getOrDefault(2069, 0)));
        }
    }
}
