/*
 * Static bridge from Java to a native Scintilla editor. Each public method packs one editor
 * operation into a call to one of the native entry points, passing the handle caller unchanged, a
 * fixed message number and up to two arguments, and returns the native result. Nothing is stored
 * on the Java side, so every call acts only on whatever editor the handle names. The wrappers
 * differ only in how they shape values: booleans go out as 1 or 0 and come back through != 0,
 * colours are byte-swapped between Android and native order, and document handles travel as 64-bit
 * longs.
 */
package android.jscintilla;

import androidx.annotation.Keep;

public class Scintilla {

    @Keep
    private native static int call0(long caller, int function, int wParam, int lParam);

    @Keep
    private native static int call1(long caller, int function, String wParam, int lParam);

    /**
     * Hands a Java byte array to native code as lParam; getText uses it as the buffer the text is
     * written into.
     */
    @Keep
    private native static int call2(long caller, int function, int wParam, byte[] lParam);

    /**
     * Both message arguments are strings here; setProperty sends a key and a value through it.
     */
    @Keep
    private native static void call3(long caller, int function, String styleName, String value);

    @Keep
    private native static String call4(long caller, int function, int wParam);

    @Keep
    private native static String call5(long caller, int function, String wParam);

    /**
     * Only a string is passed, with no positions, so the range such a message works on has to come
     * from state the native side already holds for this caller.
     */
    @Keep
    private native static int call6(long caller, int function, String lParam);

    @Keep
    private native static int call7(long caller, int function, int wParam, String lParam);

    /**
     * Both arguments and the result are longs, so document and loader handles keep all 64 bits
     * instead of being narrowed to int.
     */
    @Keep
    private native static long call8(long caller, int function, long wParam, long lParam);

    /**
     * The handle is forwarded without any check; a zero or stale value reaches native code as is.
     */
    public static int getLength(long caller) {
        return call0(caller, 2006, 0, 0);
    }

    /**
     * The byte at pos, 0 outside the document.
     */
    public static int getCharAt(long caller, int pos) {
        return call0(caller, 2007, pos, 0);
    }

    public static int getCurrentPos(long caller) {
        return call0(caller, 2008, 0, 0);
    }

    public static int getAnchor(long caller) {
        return call0(caller, 2009, 0, 0);
    }

    public static void redo(long caller) {
        call0(caller, 2011, 0, 0);
    }

    public static void setUndoCollection(long caller, boolean collect) {
        // true is sent as 1 and false as 0 in wParam; every boolean setter below uses the same
        // mapping.
        call0(caller, 2012, collect ? 1 : 0, 0);
    }

    public static void setSavePoint(long caller) {
        call0(caller, 2014, 0, 0);
    }

    public static boolean canRedo(long caller) {
        // Any nonzero native result reads as true.
        return call0(caller, 2016, 0, 0) != 0;
    }

    public static void setViewWhitespace(long caller, int mode) {
        call0(caller, 2021, mode, 0);
    }

    public static int positionFromPoint(long caller, int x, int y) {
        // x goes in wParam and y in lParam; the result is returned without conversion.
        return call0(caller, 2022, x, y);
    }

    public static void gotoPos(long caller, int pos) {
        call0(caller, 2025, pos, 0);
    }

    public static void setTabWidth(long caller, int width) {
        call0(caller, 2036, width, 0);
    }

    public static void markerDefine(long caller, int marker, int symbol) {
        // The marker number goes in wParam and the symbol in lParam.
        call0(caller, 2040, marker, symbol);
    }

    // Android colours are 0xAARRGGBB, Scintilla takes 0xBBGGRR
    public static void markerSetFore(long caller, int marker, int color) {
        // Worked example: 0xFF336699 becomes 0x996633. The low byte 0x99 moves to bits 16 to 23,
        // 0x66 stays in bits 8 to 15 and 0x33 drops to the low byte, while the alpha byte 0xFF is
        // discarded.
        call0(caller, 2041, marker,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF));
    }

    public static void markerSetBack(long caller, int marker, int color) {
        // Uses the same byte swap as markerSetFore and differs only in the message number, so any
        // change to the conversion must be repeated in every colour setter.
        call0(caller, 2042, marker,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF));
    }

    public static void markerSetBackSelected(long caller, int marker, int color) {
        call0(caller, 2292, marker,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF));
    }

    public static void markerEnableHighlight(long caller, boolean enabled) {
        call0(caller, 2293, enabled ? 1 : 0, 0);
    }

    public static void setMarginTypeN(long caller, int margin, int type) {
        call0(caller, 2240, margin, type);
    }

    public static void setMarginWidthN(long caller, int margin, int width) {
        call0(caller, 2242, margin, width);
    }

    public static int getFoldMarginWidth(long caller) {
        // The margin index is fixed at 2 here, as in setFoldMarginMask and setFoldMarginSensitive,
        // so these helpers only ever address that one margin.
        return call0(caller, 2243, 2, 0);
    }

    public static void setFoldMarginMask(long caller) {
        // Casting the long literal to int keeps its low 32 bits: an int with only the top seven
        // bits set, which is negative as a signed value.
        call0(caller, 2244, 2, (int) 0xFE000000L);
    }

    public static void setFoldMarginSensitive(long caller) {
        // lParam is fixed at 1, so this wrapper can only switch the setting on.
        call0(caller, 2246, 2, 1);
    }

    public static void styleClearAll(long caller) {
        call0(caller, 2050, 0, 0);
    }

    public static void styleSetFore(long caller, int style, int color) {
        call0(caller, 2051, style,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF));
    }

    public static void styleSetBack(long caller, int style, int color) {
        call0(caller, 2052, style,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF));
    }

    public static void styleSetBold(long caller, int style, boolean bold) {
        call0(caller, 2053, style, bold ? 1 : 0);
    }

    public static void styleSetItalic(long caller, int style, boolean italic) {
        call0(caller, 2054, style, italic ? 1 : 0);
    }

    public static void styleSetSize(long caller, int style, int size) {
        call0(caller, 2055, style, size);
    }

    public static void styleSetFont(long caller, int style, String font) {
        // The font name travels as a String in lParam through call7, and the style number goes in
        // wParam.
        call7(caller, 2056, style, font);
    }

    public static void styleSetEolFilled(long caller, int style, boolean filled) {
        call0(caller, 2057, style, filled ? 1 : 0);
    }

    public static void styleSetUnderline(long caller, int style, boolean underline) {
        call0(caller, 2059, style, underline ? 1 : 0);
    }

    public static void styleSetCase(long caller, int style, int caseMode) {
        call0(caller, 2060, style, caseMode);
    }

    public static void styleSetWeight(long caller, int style, int weight) {
        call0(caller, 2063, style, weight);
    }

    public static void setSelFore(long caller, int color) {
        // Unlike setCaretFore, the converted colour goes in lParam while wParam is fixed at 1;
        // alpha is dropped as in the other colour setters.
        call0(caller, 2067, 1,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF));
    }

    public static void setSelBack(long caller, int color) {
        call0(caller, 2068, 1,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF));
    }

    public static void setCaretFore(long caller, int color) {
        // Here the converted colour goes in wParam and lParam is 0, the opposite slot from
        // setSelFore.
        call0(caller, 2069,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF), 0);
    }

    public static void styleSetVisible(long caller, int style, boolean visible) {
        call0(caller, 2074, style, visible ? 1 : 0);
    }

    public static void beginUndoAction(long caller) {
        call0(caller, 2078, 0, 0);
    }

    public static void endUndoAction(long caller) {
        call0(caller, 2079, 0, 0);
    }

    public static void setWhitespaceFore(long caller, int color) {
        // wParam is fixed at 1 and the converted colour goes in lParam, matching setSelFore.
        call0(caller, 2084, 1,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF));
    }

    public static void setWhitespaceSize(long caller, int size) {
        call0(caller, 2086, size, 0);
    }

    public static boolean getCaretLineVisible(long caller) {
        return call0(caller, 2095, 0, 0) != 0;
    }

    public static void setCaretLineVisible(long caller, boolean visible) {
        call0(caller, 2096, visible ? 1 : 0, 0);
    }

    public static int getCaretLineBack(long caller) {
        // Reverses the setter's swap and forces full opacity: a native 0x996633 becomes
        // 0xFF336699, so any alpha passed to setCaretLineBack is not recovered.
        int color = call0(caller, 2097, 0, 0);
        return ((color & 0xFF) << 16) |
                (((color >> 8) & 0xFF) << 8) |
                ((color >> 16) & 0xFF) |
                0xFF000000;
    }

    public static void setCaretLineBack(long caller, int color) {
        call0(caller, 2098,
                ((color & 0xFF) << 16) |
                        (((color >> 8) & 0xFF) << 8) |
                        ((color >> 16) & 0xFF), 0);
    }

    public static int countCharacters(long caller, int start, int end){
        // start goes in wParam and end in lParam, and the count is returned exactly as the native
        // side reports it.
        return call0(caller, 2633, start, end);
    }

    public static int getLineEndPosition(long caller, int line) {
        return call0(caller, 2136, line, 0);
    }

    public static int getCaretFore(long caller) {
        // Uses the same reverse swap as getCaretLineBack, with alpha always forced to 0xFF.
        int color = call0(caller, 2138, 0, 0);
        return ((color & 0xFF) << 16) |
                (((color >> 8) & 0xFF) << 8) |
                ((color >> 16) & 0xFF) |
                0xFF000000;
    }

    public static void setCurrentPos(long caller, int pos) {
        call0(caller, 2141, pos, 0);
    }

    public static int getSelectionStart(long caller) {
        return call0(caller, 2143, 0, 0);
    }

    public static int getSelectionEnd(long caller) {
        return call0(caller, 2145, 0, 0);
    }

    public static int getLineCount(long caller) {
        return call0(caller, 2154, 0, 0);
    }

    public static boolean getModify(long caller) {
        return call0(caller, 2159, 0, 0) != 0;
    }

    public static int pointXFromPosition(long caller, int pos) {
        // The position goes in lParam with wParam 0, unlike lineFromPosition, which sends the
        // position in wParam.
        return call0(caller, 2164, 0, pos);
    }

    public static int pointYFromPosition(long caller, int pos) {
        return call0(caller, 2165, 0, pos);
    }

    public static int lineFromPosition(long caller, int pos) {
        return call0(caller, 2166, pos, 0);
    }

    public static int positionFromLine(long caller, int line) {
        return call0(caller, 2167, line, 0);
    }

    public static void setReadOnly(long caller, boolean readOnly) {
        call0(caller, 2171, readOnly ? 1 : 0, 0);
    }

    public static boolean canUndo(long caller) {
        return call0(caller, 2174, 0, 0) != 0;
    }

    public static void undo(long caller) {
        call0(caller, 2176, 0, 0);
    }

    /**
     * Copies the first buffer.length - 1 bytes of the document into buffer, followed by a NUL.
     */
    public static int getText(long caller, byte[] buffer) {
        // buffer.length is sent as wParam, so reading a whole document needs a buffer of
        // getLength(caller) + 1 bytes. For a 10-byte document that is 11 bytes, the last one
        // holding the NUL.
        return call2(caller, 2182, buffer.length, buffer);
    }

    public static void setCaretWidth(long caller, int width) {
        call0(caller, 2188, width, 0);
    }

    public static int getCaretWidth(long caller) {
        return call0(caller, 2189, 0, 0);
    }

    public static int getTargetStart(long caller) {
        return call0(caller, 2191, 0, 0);
    }

    public static int getTargetEnd(long caller) {
        return call0(caller, 2193, 0, 0);
    }

    public static void setTargetRange(long caller, int start, int end) {
        // start goes in wParam and end in lParam.
        call0(caller, 2686, start, end);
    }

    public static int replaceTarget(long caller, String text) {
        // call6 carries only the text, so the range acted on is whatever native state holds for
        // this caller when it runs; the same holds for replaceTargetRe and searchInTarget.
        return call6(caller, 2194, text);
    }

    public static int replaceTargetRe(long caller, String text) {
        return call6(caller, 2195, text);
    }

    public static int searchInTarget(long caller, String text) {
        return call6(caller, 2197, text);
    }

    public static void setSearchFlags(long caller, int flags) {
        // The flag bits are passed through unchanged in wParam.
        call0(caller, 2198, flags, 0);
    }

    public static void setAutomaticFold(long caller) {
        // Sends the fixed value 2 in wParam; there is no parameter for other values.
        call0(caller, 2663, 2, 0);
    }

    public static void setFoldFlags(long caller, int flags) {
        call0(caller, 2233, flags, 0);
    }

    public static int wordStartPosition(long caller, int pos) {
        // lParam is fixed at 1 here and in wordEndPosition.
        return call0(caller, 2266, pos, 1);
    }

    public static int wordEndPosition(long caller, int pos) {
        return call0(caller, 2267, pos, 1);
    }

    public static void setIdleStyling(long caller, int mode) {
        call0(caller, 2692, mode, 0);
    }

    public static void setWrapMode(long caller, int mode) {
        call0(caller, 2268, mode, 0);
    }

    public static int getWrapMode(long caller) {
        return call0(caller, 2269, 0, 0);
    }

    public static void setWrapVisualFlags(long caller, int flags) {
        call0(caller, 2460, flags, 0);
    }

    public static int textHeight(long caller, int line) {
        return call0(caller, 2279, line, 0);
    }

    public static void braceHighlight(long caller, int posA, int posB) {
        call0(caller, 2351, posA, posB);
    }

    public static int braceMatch(long caller, int pos) {
        // Goes through call8 with the fixed value 2000L in lParam, and the long result is cast
        // back to int, keeping only its low 32 bits.
        return (int) call8(caller, 2353, pos, 2000L);
    }

    public static void setViewEol(long caller, boolean visible) {
        call0(caller, 2356, visible ? 1 : 0, 0);
    }

    public static long getDocPointer(long caller) {
        // The handle is returned as a full long; storing it in an int would cut off its upper 32
        // bits.
        return call8(caller, 2357, 0L, 0L);
    }

    public static void setDocPointer(long caller, long doc) {
        // The document handle goes in lParam with wParam 0.
        call8(caller, 2358, 0L, doc);
    }

    public static long createDocument(long caller) {
        // Sends the fixed value 1000L in wParam and returns the new handle as a long.
        return call8(caller, 2375, 1000L, 0L);
    }

    public static int positionBefore(long caller, int pos) {
        return call0(caller, 2417, pos, 0);
    }

    public static int positionAfter(long caller, int pos) {
        return call0(caller, 2418, pos, 0);
    }

    public static int positionRelative(long caller, int pos, int relative) {
        // pos goes in wParam and the signed offset relative goes in lParam.
        return call0(caller, 2670, pos, relative);
    }

    public static void setCaretLineBackAlpha(long caller, int alpha) {
        call0(caller, 2470, alpha, 0);
    }

    public static int getCaretLineBackAlpha(long caller) {
        return call0(caller, 2471, 0, 0);
    }

    public static void setCaretStyle(long caller, int style) {
        call0(caller, 2512, style, 0);
    }

    public static int getCaretStyle(long caller) {
        return call0(caller, 2513, 0, 0);
    }

    public static void setSelection(long caller, int caret, int anchor) {
        // caret goes in wParam and anchor in lParam, so swapping the arguments swaps which end is
        // the caret.
        call0(caller, 2572, caret, anchor);
    }

    public static long createLoader(long caller, long bytes) {
        // bytes is passed as a long in wParam, and the returned handle is also a long.
        return call8(caller, 2632, bytes, 0L);
    }

    public static void setCaretLineVisibleAlways(long caller) {
        // Sends the fixed value 1, so this wrapper can only turn the setting on.
        call0(caller, 2655, 1, 0);
    }

    public static void setProperty(long caller, String key, String value) {
        // Both key and value go to native code as strings through call3.
        call3(caller, 4004, key, value);
    }

    public static void setKeyWords(long caller, int keyWordSet, String keyWords) {
        // The keyword set index goes in wParam and the keyword string in lParam.
        call7(caller, 4005, keyWordSet, keyWords);
    }

    public static void setLexerLanguage(long caller, String language) {
        // wParam is fixed at 0 and the language name goes in lParam.
        call7(caller, 4006, 0, language);
    }
}
