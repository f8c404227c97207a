/*
 * Robolectric shadows that replace the native methods of five editor classes (Scintilla, TextView,
 * ScintillaLayout, ScintillaLoader, Document) with static methods of Editor in the same package.
 * @Implements ties each nested class to one real class. Each @Implementation method keeps that
 * native's name, parameter types and static modifier, passes every argument through unchanged and
 * returns Editor's result as is. The shadows keep no state of their own, so any handle or pointer
 * is only carried across, and its pairing and lifetime depend on Editor.
 */
package editorjni;

import android.graphics.Canvas;
import android.jscintilla.Scintilla;
import android.jscintilla.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import commons.text.Document;
import commons.text.ScintillaLayout;
import commons.text.ScintillaLoader;
import commons.text.TextView;

/**
 * Where Robolectric hosts the program, the natives of libeditor-jni.so go to its stand-in,
 * editorjni.Editor (stubs/java). Registered in robolectric.properties.
 */
public final class NativeShadows {
    /**
     * Never instantiated; the outer class only groups the shadow classes.
     */
    private NativeShadows() {
    }

    @Implements(Scintilla.class)
    public static class OfScintilla {
        @Implementation
        protected static int call0(long caller, int function, int wParam, int lParam) {
            return Editor.call0(caller, function, wParam, lParam);
        }

        @Implementation
        protected static int call2(long caller, int function, int wParam, byte[] lParam) {
            return Editor.call2(caller, function, wParam, lParam);
        }

        /**
         * call3 returns nothing, so only Editor's side effects reach the caller.
         */
        @Implementation
        protected static void call3(long caller, int function, String styleName, String value) {
            Editor.call3(caller, function, styleName, value);
        }

        @Implementation
        protected static int call6(long caller, int function, String lParam) {
            return Editor.call6(caller, function, lParam);
        }

        @Implementation
        protected static int call7(long caller, int function, int wParam, String lParam) {
            return Editor.call7(caller, function, wParam, lParam);
        }

        @Implementation
        protected static long call8(long caller, int function, long wParam, long lParam) {
            return Editor.call8(caller, function, wParam, lParam);
        }
    }

    /** A view's shadow must be a ShadowView. */
    @Implements(TextView.class)
    public static class OfTextView extends ShadowView {
        /**
         * The shadow methods are static and never touch the shadowed view instance, so the view's
         * data reaches Editor only through these arguments.
         */
        @Implementation
        protected static long newScintilla0(Surface surface) {
            return Editor.newScintilla(surface);
        }

        @Implementation
        protected static void freeScintilla0(long ptr) {
            Editor.freeScintilla(ptr);
        }

        @Implementation
        protected static void calculateLineNumberWidth0(long ptr, boolean showLineNumbers) {
            Editor.calculateLineNumberWidth(ptr, showLineNumbers);
        }

        /**
         * The boolean from Editor is returned unchanged, so the caller sees exactly Editor's
         * answer.
         */
        @Implementation
        protected static boolean nativeMarginEvent(long ptr, float x, float y, int width) {
            return Editor.marginEvent(ptr, x, y, width);
        }

        @Implementation
        protected static boolean nativePointInSelMargin(long ptr, float x, float y) {
            return Editor.pointInSelMargin(ptr, x, y);
        }
    }

    @Implements(ScintillaLayout.class)
    public static class OfScintillaLayout {
        @Implementation
        protected static void nativeDraw(long ptr, Canvas canvas, float left, float top,
                                         float right, float bottom, boolean drawCursor) {
            Editor.draw(ptr, canvas, left, top, right, bottom, drawCursor);
        }

        @Implementation
        protected static int totalMarginsWidth0(long ptr) {
            return Editor.totalMarginsWidth(ptr);
        }

        @Implementation
        protected static int lineWidthMaxScreen0(long ptr) {
            return Editor.lineWidthMaxScreen(ptr);
        }
    }

    @Implements(ScintillaLoader.class)
    public static class OfScintillaLoader {
        /**
         * The offset and length select a slice of data; they go on to Editor without being checked
         * here.
         */
        @Implementation
        protected static int addData0(long pointer, byte[] data, int offset, int length) {
            return Editor.addData(pointer, data, offset, length);
        }

        @Implementation
        protected static long toDocument0(long pointer) {
            return Editor.toDocument(pointer);
        }
    }

    @Implements(Document.class)
    public static class OfDocument {
        @Implementation
        protected static void release0(long pointer) {
            Editor.release(pointer);
        }
    }
}
