package commons.text;

import android.graphics.Canvas;
import android.jscintilla.Scintilla;

import androidx.annotation.Keep;

/**
 * Geometry and line queries over a Scintilla handle. Positions are document positions and
 * coordinates are content coordinates, with the margins included in x.
 */
public final class ScintillaLayout {
    public final long pointer;

    public ScintillaLayout(long pointer) {
        this.pointer = pointer;
    }

    /**
     * The height of all display lines: the top of the last position plus one line.
     */
    public int getHeight() {
        return Scintilla.pointYFromPosition(pointer, Scintilla.getLength(pointer))
                + Scintilla.textHeight(pointer, 0);
    }

    public int getOffsetTop(int offset) {
        return Scintilla.pointYFromPosition(pointer, offset);
    }

    public int getOffsetBottom(int offset) {
        return getOffsetTop(offset) + getLineHeight(getLineForOffset(offset));
    }

    public int getPrimaryHorizontal(int offset) {
        return Scintilla.pointXFromPosition(pointer, offset);
    }

    public int getLineForOffset(int offset) {
        return lineFromPosition(offset);
    }

    public int getLineHeight(int line) {
        return Scintilla.textHeight(pointer, line);
    }

    /**
     * The x of the line's end, so the margins are part of the width.
     */
    public float getLineWidth(int line) {
        return Scintilla.pointXFromPosition(pointer, getLineEndPosition(line));
    }

    public int getLineStart(int line) {
        return positionFromLine(line);
    }

    public int getOffsetForPosition(int x, int y) {
        return Scintilla.positionFromPoint(pointer, x, y);
    }

    public int lineFromPosition(int pos) {
        return Scintilla.lineFromPosition(pointer, pos);
    }

    public int positionFromLine(int line) {
        return Scintilla.positionFromLine(pointer, line);
    }

    public int getLineEndPosition(int line) {
        return Scintilla.getLineEndPosition(pointer, line);
    }

    public int positionRelative(int pos, int relative) {
        return Scintilla.positionRelative(pointer, pos, relative);
    }

    public int countCharacters(int start, int end) {
        return Scintilla.countCharacters(pointer, start, end);
    }

    public int getLineStartForPosition(int pos) {
        return positionFromLine(lineFromPosition(pos));
    }

    public int getLineEndForPosition(int pos) {
        return getLineEndPosition(lineFromPosition(pos));
    }

    /**
     * Draws the part of the document inside the clip, in content coordinates.
     */
    @Keep
    static native void nativeDraw(long ptr, Canvas canvas, float left, float top, float right,
                                  float bottom, boolean drawCursor);

    @Keep
    static native int totalMarginsWidth0(long ptr);

    /**
     * The widest line drawn so far, in pixels.
     */
    @Keep
    static native int lineWidthMaxScreen0(long ptr);
}
