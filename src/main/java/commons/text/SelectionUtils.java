/*
 * Reads and moves the selection and caret. ScintillaSpannable text goes through the native handle
 * via the Scintilla static calls. Other Spanned text is read from Android's selection spans but is
 * never written. The line-movement helpers measure the caret's column from its line start with
 * countCharacters. They then place it at the same column on the adjacent line, clamped to that
 * line's length. The select* helpers collapse the selection there. The moveCaret* helpers call
 * gotoPosition and report whether the text was a ScintillaSpannable.
 */
package commons.text;

import android.jscintilla.Scintilla;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;

public final class SelectionUtils {
    public static final Object selectionStart = Selection.SELECTION_START;
    public static final Object selectionEnd = Selection.SELECTION_END;

    public static int getSelectionStart(CharSequence str) {
        if (str instanceof ScintillaSpannable) {
            return Scintilla.getSelectionStart(((ScintillaSpannable)str).handle);
        } else if (str instanceof Spanned) {
            return ((Spanned)str).getSpanStart(selectionStart);
        } else {
            // Plain CharSequences with no selection data give -1.
            return -1;
        }
    }

    public static int getSelectionEnd(CharSequence str) {
        if (str instanceof ScintillaSpannable) {
            return Scintilla.getSelectionEnd(((ScintillaSpannable)str).handle);
        } else if (str instanceof Spanned) {
            // Android's selection markers are zero-width spans, so the span start is the end
            // position.
            return ((Spanned)str).getSpanStart(selectionEnd);
        } else {
            return -1;
        }
    }

    public static void setSelection(Spannable text, int start, int end) {
        // Only a ScintillaSpannable is changed. Any other Spannable keeps its selection. The
        // handle's current anchor and caret are passed along with the new range.
        if (text instanceof ScintillaSpannable) {
            ScintillaSpannable spannable = ((ScintillaSpannable)text);
            spannable.changeSelection(Scintilla.getAnchor(spannable.handle),
                    Scintilla.getCurrentPos(spannable.handle), start, end);
        }
    }

    public static void setSelection(Spannable text, int index) {
        // A single index gives a collapsed selection with anchor and caret together.
        setSelection(text, index, index);
    }

    public static void setCaret(Spannable spannable, int pos) {
        if (spannable instanceof ScintillaSpannable) {
            ((ScintillaSpannable) spannable).gotoPosition(pos);
        }
    }

    /**
     * Keeps the anchor and moves the caret to pos.
     */
    public static void extendSelectionTo(Spannable text, int pos) {
        if (text instanceof ScintillaSpannable) {
            // The native anchor is read first, so the existing selection start is kept and only
            // the caret end moves.
            setSelection(text, Scintilla.getAnchor(((ScintillaSpannable) text).handle), pos);
        }
    }

    public static int getCaretPosition(CharSequence text) {
        if (text instanceof ScintillaSpannable) {
            return Scintilla.getCurrentPos(((ScintillaSpannable) text).handle);
        }

        // -1 means the text has no native handle to read a caret from.
        return -1;
    }

    private static boolean trySetCaret(Spannable spannable, int pos) {
        if (spannable instanceof ScintillaSpannable) {
            ((ScintillaSpannable) spannable).gotoPosition(pos);
            return true;
        } else {
            // Returns false and leaves any other Spannable unchanged.
            return false;
        }
    }

    public static boolean selectLine(Spannable text, ScintillaLayout layout) {
        final int previousLineOffset = getPreviousLineOffset(getCaretPosition(text), layout);
        setSelection(text, previousLineOffset, previousLineOffset);

        // Reports true whatever type the text is, even when setSelection changed nothing.
        return true;
    }

    // Same column on the previous line, clamped to that line's length.
    private static int getPreviousLineOffset(int pos, ScintillaLayout layout) {
        int line = layout.lineFromPosition(pos);
        int start = layout.positionFromLine(line);

        int previousLine = Math.max(line - 1, 0);
        int previousStart = layout.positionFromLine(previousLine);
        int previousEnd = layout.getLineEndPosition(previousLine);

        return layout.positionRelative(previousStart,
                Math.min(layout.countCharacters(start, pos), layout.countCharacters(previousStart, previousEnd)));
    }

    public static boolean selectLineBelow(Spannable text, ScintillaLayout layout) {
        final int nextLineOffset = getNextLineOffset(getCaretPosition(text), layout);
        setSelection(text, nextLineOffset, nextLineOffset);

        return true;
    }

    // Same column on the next line, clamped to that line's length.
    private static int getNextLineOffset(int pos, ScintillaLayout layout) {
        int line = layout.lineFromPosition(pos);
        int start = layout.positionFromLine(line);

        // The upper clamp for the line index is the last line of the layout's native handle.
        int nextLine = Math.min(line + 1, Scintilla.getLineCount(layout.pointer) - 1);
        int nextStart = layout.positionFromLine(nextLine);
        int nextEnd = layout.getLineEndPosition(nextLine);

        // Columns are counted in characters with countCharacters and mapped back with
        // positionRelative. This keeps the result on character boundaries even where positions and
        // character counts differ.
        return layout.positionRelative(nextStart,
                Math.min(layout.countCharacters(start, pos), layout.countCharacters(nextStart, nextEnd)));
    }

    public static boolean selectLineStart(Spannable text, ScintillaLayout layout) {
        // This collapses the selection to the start of the caret's line.
        final int startOfLine = layout.getLineStartForPosition(getCaretPosition(text));
        setSelection(text, startOfLine, startOfLine);

        return true;
    }

    public static boolean selectLineEnd(Spannable text, ScintillaLayout layout) {
        // This collapses the selection to the end of the caret's line.
        final int endOfLine = layout.getLineEndForPosition(getCaretPosition(text));
        setSelection(text, endOfLine, endOfLine);

        return true;
    }

    public static boolean moveCaretUp(Spannable spannable, ScintillaLayout layout) {
        final int previousLineOffset = getPreviousLineOffset(getCaretPosition(spannable), layout);
        // Unlike selectLine, this reports false when the text is not a ScintillaSpannable.
        return trySetCaret(spannable, previousLineOffset);
    }

    public static boolean moveCaretDown(Spannable spannable, ScintillaLayout layout) {
        final int nextLineOffset = getNextLineOffset(getCaretPosition(spannable), layout);
        return trySetCaret(spannable, nextLineOffset);
    }

    public static boolean moveCaretToLineStart(Spannable spannable, ScintillaLayout layout) {
        final int startOfLine = layout.getLineStartForPosition(getCaretPosition(spannable));
        return trySetCaret(spannable, startOfLine);
    }

    public static boolean moveCaretToLineEnd(Spannable spannable, ScintillaLayout layout) {
        final int endOfLine = layout.getLineEndForPosition(getCaretPosition(spannable));
        return trySetCaret(spannable, endOfLine);
    }
}
