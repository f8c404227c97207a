package mao.commons.text.method;

import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.view.KeyEvent;

/**
 * The meta key states (shift, alt, sym) and the selecting state, kept as spans on the text after
 * android's MetaKeyKeyListener. A span's flags tell its state: pressed, released before use, used
 * while held, or locked.
 */
public final class EditSpanHelper {
    static final Object CAP = new NoCopySpan.Concrete();
    static final Object ALT = new NoCopySpan.Concrete();
    static final Object SYM = new NoCopySpan.Concrete();
    static final Object SELECTING = new NoCopySpan.Concrete();

    static final int PRESSED = Spannable.SPAN_MARK_MARK | (1 << Spannable.SPAN_USER_SHIFT);
    static final int RELEASED = Spannable.SPAN_MARK_MARK | (2 << Spannable.SPAN_USER_SHIFT);
    static final int USED = Spannable.SPAN_MARK_MARK | (3 << Spannable.SPAN_USER_SHIFT);
    static final int LOCKED = Spannable.SPAN_MARK_MARK | (4 << Spannable.SPAN_USER_SHIFT);

    private EditSpanHelper() {
    }

    /**
     * The state of one meta: KeyEvent.META_SHIFT_ON, META_ALT_ON, META_SYM_ON or
     * TextInputHelper.META_SELECTING. 0 is off, 1 on and 2 locked.
     */
    public static int getSpanState(CharSequence text, int meta) {
        switch (meta) {
            case KeyEvent.META_SHIFT_ON:
                return getActive(text, CAP);
            case KeyEvent.META_ALT_ON:
                return getActive(text, ALT);
            case KeyEvent.META_SYM_ON:
                return getActive(text, SYM);
            case TextInputHelper.META_SELECTING:
                return getActive(text, SELECTING);
            default:
                return 0;
        }
    }

    private static int getActive(CharSequence text, Object what) {
        if (!(text instanceof Spanned)) {
            return 0;
        }
        int flag = ((Spanned) text).getSpanFlags(what);
        if (flag == LOCKED) {
            return 2;
        }
        return flag != 0 ? 1 : 0;
    }

    /**
     * True for the span of any meta state.
     */
    public static boolean isEditSpan(Object what) {
        return what == CAP || what == ALT || what == SYM || what == SELECTING;
    }

    /**
     * True for the selecting state's span.
     */
    public static boolean isInputSpan(Object what) {
        return what == SELECTING;
    }

    /**
     * Drops every meta state, as a view does when it gains focus.
     */
    public static void initSpans(Spannable text) {
        text.removeSpan(CAP);
        text.removeSpan(ALT);
        text.removeSpan(SYM);
        text.removeSpan(SELECTING);
    }
}
