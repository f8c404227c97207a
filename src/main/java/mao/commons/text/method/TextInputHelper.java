package mao.commons.text.method;

import android.text.Spannable;

/**
 * Makes key listeners and keeps the selecting state, in which caret moves extend the selection.
 */
public final class TextInputHelper {
    /**
     * The meta bit of the selecting state.
     */
    public static final int META_SELECTING = 0x800;

    private TextInputHelper() {
    }

    public static TextKeyListener newDefault() {
        return newTextKeyListener(false, TextKeyListener.Capitalize.NONE);
    }

    public static TextKeyListener newTextKeyListener(boolean autotext, TextKeyListener.Capitalize cap) {
        return new TextKeyListener(cap, autotext);
    }

    /**
     * The selecting state of the text: non-zero while selecting.
     */
    public static int getSelectingState(CharSequence text) {
        return EditSpanHelper.getSpanState(text, META_SELECTING);
    }

    public static void startSelecting(Spannable text) {
        text.setSpan(EditSpanHelper.SELECTING, 0, 0, EditSpanHelper.PRESSED);
    }

    public static void stopSelecting(Spannable text) {
        text.removeSpan(EditSpanHelper.SELECTING);
    }
}
