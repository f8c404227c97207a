package editorjni;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Part of the stand-in for libeditor-jni.so (see Editor): one document. Its text is UTF-8 bytes and
 * positions count bytes. Each edit is one undo step, and the edits between beginUndoAction and
 * endUndoAction make one step together. The save point is the number of steps done when it was
 * set; it can't be reached again once the steps after it are dropped by a new edit.
 */
final class Doc {
    byte[] data = new byte[64];
    int length;
    int refs = 1;
    boolean collectUndo = true;
    private final ArrayList<Step> steps = new ArrayList<>();
    private int done;
    private int savePoint;
    private int groupDepth;
    private Step group;
    private int[] lineStarts;
    private String text;
    private int[] byteOfChar;

    /** One undoable step: its edits in the order they were made. */
    private static final class Step extends ArrayList<Edit> {
    }

    private static final class Edit {
        final boolean insert;
        final int pos;
        final byte[] bytes;

        Edit(boolean insert, int pos, byte[] bytes) {
            this.insert = insert;
            this.pos = pos;
            this.bytes = bytes;
        }
    }

    Doc(byte[] bytes) {
        insertRaw(0, bytes);
    }

    byte[] bytes(int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }

    int charAt(int pos) {
        return pos >= 0 && pos < length ? data[pos] : 0;
    }

    void insert(int pos, byte[] bytes) {
        if (bytes.length > 0) {
            insertRaw(pos, bytes);
            record(new Edit(true, pos, bytes));
        }
    }

    void delete(int pos, int len) {
        if (len > 0) {
            byte[] gone = bytes(pos, pos + len);
            deleteRaw(pos, len);
            record(new Edit(false, pos, gone));
        }
    }

    private void insertRaw(int pos, byte[] bytes) {
        if (length + bytes.length > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + bytes.length));
        }
        System.arraycopy(data, pos, data, pos + bytes.length, length - pos);
        System.arraycopy(bytes, 0, data, pos, bytes.length);
        length += bytes.length;
        changed();
    }

    private void deleteRaw(int pos, int len) {
        System.arraycopy(data, pos + len, data, pos, length - pos - len);
        length -= len;
        changed();
    }

    private void changed() {
        lineStarts = null;
        text = null;
    }

    private void record(Edit edit) {
        if (!collectUndo) {
            return;
        }
        if (group == null) {
            // Steps that were undone can't be redone after a new edit, nor the save point among
            // them reached.
            while (steps.size() > done) {
                steps.remove(steps.size() - 1);
            }
            if (savePoint > done) {
                savePoint = -1;
            }
            Step step = new Step();
            steps.add(step);
            done++;
            if (groupDepth > 0) {
                group = step;
            }
            step.add(edit);
        } else {
            group.add(edit);
        }
    }

    void beginUndoAction() {
        groupDepth++;
    }

    void endUndoAction() {
        if (groupDepth > 0 && --groupDepth == 0) {
            group = null;
        }
    }

    /** Undoes the last step; returns the position after its first edit's undoing, or -1. */
    int undo() {
        if (done == 0) {
            return -1;
        }
        group = null;
        Step step = steps.get(--done);
        int caret = -1;
        for (int i = step.size() - 1; i >= 0; i--) {
            Edit edit = step.get(i);
            if (edit.insert) {
                deleteRaw(edit.pos, edit.bytes.length);
                caret = edit.pos;
            } else {
                insertRaw(edit.pos, edit.bytes);
                caret = edit.pos + edit.bytes.length;
            }
        }
        return caret;
    }

    int redo() {
        if (done == steps.size()) {
            return -1;
        }
        group = null;
        int caret = -1;
        for (Edit edit : steps.get(done++)) {
            if (edit.insert) {
                insertRaw(edit.pos, edit.bytes);
                caret = edit.pos + edit.bytes.length;
            } else {
                deleteRaw(edit.pos, edit.bytes.length);
                caret = edit.pos;
            }
        }
        return caret;
    }

    boolean canUndo() {
        return done > 0;
    }

    boolean canRedo() {
        return done < steps.size();
    }

    void setSavePoint() {
        savePoint = done;
    }

    boolean isModified() {
        return done != savePoint;
    }

    /** The first position of each line; a line ends after '\n'. */
    int[] lineStarts() {
        if (lineStarts == null) {
            int count = 1;
            for (int i = 0; i < length; i++) {
                if (data[i] == '\n') {
                    count++;
                }
            }
            int[] starts = new int[count];
            for (int i = 0, line = 1; i < length; i++) {
                if (data[i] == '\n') {
                    starts[line++] = i + 1;
                }
            }
            lineStarts = starts;
        }
        return lineStarts;
    }

    int lineCount() {
        return lineStarts().length;
    }

    int lineFromPosition(int pos) {
        int[] starts = lineStarts();
        int i = Arrays.binarySearch(starts, Math.max(0, Math.min(pos, length)));
        return i >= 0 ? i : -i - 2;
    }

    int positionFromLine(int line) {
        int[] starts = lineStarts();
        if (line < 0) {
            return -1;
        }
        return line < starts.length ? starts[line] : length;
    }

    /** Where the line's text ends, before its "\n" or "\r\n". */
    int lineEnd(int line) {
        int[] starts = lineStarts();
        if (line < 0 || line >= starts.length - 1) {
            return length;
        }
        int end = starts[line + 1] - 1;
        return end > starts[line] && data[end - 1] == '\r' ? end - 1 : end;
    }

    /** The text as chars, for searching. */
    String text() {
        if (text == null) {
            text = new String(data, 0, length, StandardCharsets.UTF_8);
            byteOfChar = new int[text.length() + 1];
            for (int i = 0, b = 0; i <= text.length(); i++) {
                byteOfChar[i] = b;
                if (i < text.length()) {
                    b += utf8Length(text.charAt(i));
                }
            }
        }
        return text;
    }

    private static int utf8Length(char c) {
        return c < 0x80 ? 1 : c < 0x800 ? 2 : Character.isSurrogate(c) ? 2 : 3;
    }

    int byteOfChar(int index) {
        text();
        return byteOfChar[index];
    }

    int charOfByte(int pos) {
        text();
        int i = Arrays.binarySearch(byteOfChar, pos);
        return i >= 0 ? i : -i - 1;
    }

    boolean isCharStart(int pos) {
        return pos <= 0 || pos >= length || (data[pos] & 0xC0) != 0x80;
    }
}
