package commons.text;

import android.jscintilla.Scintilla;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spanned;
import android.text.TextWatcher;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The document of a Scintilla handle as an Editable. Offsets are Scintilla positions, which count
 * the bytes of the text in CHARSET. The selection lives in Scintilla and is reported to
 * SpanWatchers as changes of Selection.SELECTION_START (the anchor) and SELECTION_END (the
 * caret). Other spans are kept here and follow the edits made through this object.
 */
public final class ScintillaSpannable implements Editable {
    /**
     * The encoding of the document's bytes.
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    private static final InputFilter[] NO_FILTERS = new InputFilter[0];
    private static final int POINT = 2;

    public final long handle;
    private final ArrayList<Span> spans = new ArrayList<>();
    private InputFilter[] filters = NO_FILTERS;

    private static final class Span {
        final Object what;
        int start;
        int end;
        int flags;

        Span(Object what) {
            this.what = what;
        }
    }

    public ScintillaSpannable(long handle) {
        this.handle = handle;
    }

    @Override
    public int length() {
        return Scintilla.getLength(handle);
    }

    /**
     * An ASCII byte is its own char. Otherwise the first char of the character starting at index.
     */
    @Override
    public char charAt(int index) {
        int b = Scintilla.getCharAt(handle, index) & 0xFF;
        if (b < 0x80) {
            return (char) b;
        }
        return subSequence(index, Scintilla.positionAfter(handle, index)).charAt(0);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new String(bytes(start, end), CHARSET);
    }

    @Override
    public String toString() {
        return subSequence(0, length()).toString();
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
        for (int i = start; i < end; i++) {
            dest[destoff++] = charAt(i);
        }
    }

    private byte[] bytes(int start, int end) {
        byte[] buffer = new byte[end + 1];
        Scintilla.getText(handle, buffer);
        return Arrays.copyOfRange(buffer, start, end);
    }

    /**
     * Text watchers hear of the edit before and after it. Like the selection spans of android text,
     * a selection end inside the replaced range ends up after the new text.
     */
    @Override
    public Editable replace(int st, int en, CharSequence source, int start, int end) {
        for (InputFilter filter : filters) {
            CharSequence repl = filter.filter(source, start, end, this, st, en);
            if (repl != null) {
                source = repl;
                start = 0;
                end = repl.length();
            }
        }
        String text = source.subSequence(start, end).toString();
        int before = en - st;
        int after = text.getBytes(CHARSET).length;
        int anchor = Scintilla.getAnchor(handle);
        int caret = Scintilla.getCurrentPos(handle);
        TextWatcher[] watchers = getSpans(st, en, TextWatcher.class);
        for (TextWatcher watcher : watchers) {
            watcher.beforeTextChanged(this, st, before, after);
        }
        Scintilla.setTargetRange(handle, st, en);
        Scintilla.replaceTarget(handle, text);
        moveSpans(st, en, after);
        int newAnchor = moved(anchor, st, en, after, POINT);
        int newCaret = moved(caret, st, en, after, POINT);
        Scintilla.setSelection(handle, newCaret, newAnchor);
        for (TextWatcher watcher : watchers) {
            watcher.onTextChanged(this, st, before, after);
        }
        for (TextWatcher watcher : watchers) {
            watcher.afterTextChanged(this);
        }
        sendSelectionChanged(anchor, caret, newAnchor, newCaret);
        return this;
    }

    /**
     * Where an offset goes when [st, en) becomes after bytes. Offsets inside the range go to its
     * start, or after the new text for a POINT end or the range's end.
     */
    private static int moved(int p, int st, int en, int after, int type) {
        if (p < st) {
            return p;
        }
        if (p > en) {
            return p + after - (en - st);
        }
        return type == POINT || (p == en && en > st) ? st + after : st;
    }

    private void moveSpans(int st, int en, int after) {
        for (Span span : spans) {
            span.start = moved(span.start, st, en, after, (span.flags >> 4) & 3);
            span.end = moved(span.end, st, en, after, span.flags & 3);
        }
    }

    @Override
    public Editable replace(int st, int en, CharSequence text) {
        return replace(st, en, text, 0, text.length());
    }

    @Override
    public Editable insert(int where, CharSequence text, int start, int end) {
        return replace(where, where, text, start, end);
    }

    @Override
    public Editable insert(int where, CharSequence text) {
        return replace(where, where, text, 0, text.length());
    }

    @Override
    public Editable delete(int st, int en) {
        return replace(st, en, "", 0, 0);
    }

    @Override
    public Editable append(CharSequence text) {
        int length = length();
        return replace(length, length, text, 0, text.length());
    }

    @Override
    public Editable append(CharSequence text, int start, int end) {
        int length = length();
        return replace(length, length, text, start, end);
    }

    @Override
    public Editable append(char text) {
        return append(String.valueOf(text));
    }

    @Override
    public void clear() {
        replace(0, length(), "", 0, 0);
    }

    @Override
    public void clearSpans() {
        for (int i = spans.size() - 1; i >= 0; i--) {
            removeSpan(spans.get(i).what);
        }
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        if (filters == null) {
            throw new IllegalArgumentException();
        }
        this.filters = filters;
    }

    @Override
    public InputFilter[] getFilters() {
        return filters;
    }

    /**
     * Undoes the last edit in Scintilla. Watchers hear of it as a change of the whole text.
     */
    public void undo() {
        int before = length();
        int anchor = Scintilla.getAnchor(handle);
        int caret = Scintilla.getCurrentPos(handle);
        Scintilla.undo(handle);
        sendWholeTextChanged(before, anchor, caret);
    }

    public void redo() {
        int before = length();
        int anchor = Scintilla.getAnchor(handle);
        int caret = Scintilla.getCurrentPos(handle);
        Scintilla.redo(handle);
        sendWholeTextChanged(before, anchor, caret);
    }

    private void sendWholeTextChanged(int before, int anchor, int caret) {
        int after = length();
        TextWatcher[] watchers = getSpans(0, before, TextWatcher.class);
        moveSpans(0, before, after);
        for (TextWatcher watcher : watchers) {
            watcher.onTextChanged(this, 0, before, after);
        }
        for (TextWatcher watcher : watchers) {
            watcher.afterTextChanged(this);
        }
        sendSelectionChanged(anchor, caret, Scintilla.getAnchor(handle), Scintilla.getCurrentPos(handle));
    }

    /**
     * Selects start (anchor) to end (caret). anchor and caret are the previous ends, passed on to
     * the watchers.
     */
    void changeSelection(int anchor, int caret, int start, int end) {
        Scintilla.setSelection(handle, end, start);
        sendSelectionChanged(anchor, caret, start, end);
    }

    /**
     * Moves the caret to pos with nothing selected.
     */
    void gotoPosition(int pos) {
        int anchor = Scintilla.getAnchor(handle);
        int caret = Scintilla.getCurrentPos(handle);
        Scintilla.gotoPos(handle, pos);
        sendSelectionChanged(anchor, caret, pos, pos);
    }

    /**
     * The position count characters after off, or before it for a negative count.
     */
    int getRelativeOffset(int off, int count) {
        return Scintilla.positionRelative(handle, off, count);
    }

    private void sendSelectionChanged(int anchor, int caret, int newAnchor, int newCaret) {
        for (SpanWatcher watcher : getSpans(0, length(), SpanWatcher.class)) {
            watcher.onSpanChanged(this, Selection.SELECTION_START, anchor, anchor, newAnchor, newAnchor);
            watcher.onSpanChanged(this, Selection.SELECTION_END, caret, caret, newCaret, newCaret);
        }
    }

    private Span find(Object what) {
        for (Span span : spans) {
            if (span.what == what) {
                return span;
            }
        }
        return null;
    }

    /**
     * A new span goes after the spans of the same or higher priority, so getSpans lists higher
     * priorities first.
     */
    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        Span span = find(what);
        if (span == null) {
            span = new Span(what);
            int priority = flags & Spanned.SPAN_PRIORITY;
            int i = 0;
            while (i < spans.size() && (spans.get(i).flags & Spanned.SPAN_PRIORITY) >= priority) {
                i++;
            }
            span.start = start;
            span.end = end;
            span.flags = flags;
            spans.add(i, span);
            for (SpanWatcher watcher : getSpans(start, end, SpanWatcher.class)) {
                watcher.onSpanAdded(this, what, start, end);
            }
        } else {
            int ostart = span.start;
            int oend = span.end;
            span.start = start;
            span.end = end;
            span.flags = flags;
            for (SpanWatcher watcher : getSpans(Math.min(ostart, start), Math.max(oend, end), SpanWatcher.class)) {
                watcher.onSpanChanged(this, what, ostart, oend, start, end);
            }
        }
    }

    @Override
    public void removeSpan(Object what) {
        Span span = find(what);
        if (span != null) {
            spans.remove(span);
            for (SpanWatcher watcher : getSpans(span.start, span.end, SpanWatcher.class)) {
                watcher.onSpanRemoved(this, what, span.start, span.end);
            }
        }
    }

    /**
     * As in android's spanned text, a non-empty span that only touches a non-empty range is left
     * out.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
        if (kind == null) {
            kind = (Class<T>) Object.class;
        }
        ArrayList<T> found = new ArrayList<>();
        for (Span span : spans) {
            if (!kind.isInstance(span.what) || span.start > queryEnd || span.end < queryStart) {
                continue;
            }
            if (span.start != span.end && queryStart != queryEnd
                    && (span.start == queryEnd || span.end == queryStart)) {
                continue;
            }
            found.add(kind.cast(span.what));
        }
        return found.toArray((T[]) Array.newInstance(kind, found.size()));
    }

    @Override
    public int getSpanStart(Object what) {
        Span span = find(what);
        return span != null ? span.start : -1;
    }

    @Override
    public int getSpanEnd(Object what) {
        Span span = find(what);
        return span != null ? span.end : -1;
    }

    @Override
    public int getSpanFlags(Object what) {
        Span span = find(what);
        return span != null ? span.flags : 0;
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class kind) {
        if (kind == null) {
            kind = Object.class;
        }
        for (Span span : spans) {
            if (!kind.isInstance(span.what)) {
                continue;
            }
            if (span.start > start && span.start < limit) {
                limit = span.start;
            }
            if (span.end > start && span.end < limit) {
                limit = span.end;
            }
        }
        return limit;
    }

    /**
     * Bytes written go into the loader. Made through a document's text as text.new
     * LoaderOutputStream(loader).
     */
    public final class LoaderOutputStream extends OutputStream {
        private final ScintillaLoader loader;

        public LoaderOutputStream(ScintillaLoader loader) {
            this.loader = loader;
        }

        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            loader.addData(b, off, len);
        }
    }

    /**
     * The document's bytes in CHARSET, as they were when the stream was made.
     */
    public final class ContentStream extends ByteArrayInputStream {
        public ContentStream() {
            super(bytes(0, length()));
        }
    }
}
