/*
 * onKeyDown sends shift, alt and sym to press, DEL and FORWARD_DEL to delete, and any other key to
 * getUnicodeChar, with the meta states kept as spans merged into the event's own. A typed
 * character replaces the selection, then adjustMetaAfterKeypress moves each meta span along its
 * states; onKeyUp only calls release. press, release and adjust together form the state machine
 * over EditSpanHelper's PRESSED, RELEASED, USED and LOCKED flags. The constructor's settings pick
 * the capitalization applied while typing and the flags getInputType reports.
 */
package mao.commons.text.method;

import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import commons.text.CharSequenceUtils;
import commons.text.SelectionUtils;
import commons.text.TextView;

/**
 * Types the characters of key events into the selection, deletes with DEL and FORWARD_DEL and
 * tracks shift, alt and sym, after android's QwertyKeyListener. Letters are capitalized as cap
 * asks.
 */
public class TextKeyListener implements KeyListener {
    /**
     * Decides which lowercase letters shouldCap raises and which cap flag getInputType reports.
     */
    private final Capitalize autoCap;
    /**
     * In this class it only adds the auto-correct flag in getInputType.
     */
    private final boolean autoText;

    public enum Capitalize {
        NONE, SENTENCES, WORDS, CHARACTERS
    }

    TextKeyListener(Capitalize cap, boolean autotext) {
        autoCap = cap;
        autoText = autotext;
    }

    @Override
    public int getInputType() {
        // WORDS with autotext yields TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_AUTO_CORRECT |
        // TYPE_TEXT_FLAG_CAP_WORDS; NONE adds no cap flag.
        int type = InputType.TYPE_CLASS_TEXT;
        if (autoText) {
            type |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        }
        if (autoCap == Capitalize.CHARACTERS) {
            type |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        } else if (autoCap == Capitalize.WORDS) {
            type |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        } else if (autoCap == Capitalize.SENTENCES) {
            type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        return type;
    }

    @Override
    public boolean onKeyDown(TextView view, Editable content, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                press(content, EditSpanHelper.CAP);
                return true;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                press(content, EditSpanHelper.ALT);
                return true;
            case KeyEvent.KEYCODE_SYM:
                press(content, EditSpanHelper.SYM);
                return true;
            case KeyEvent.KEYCODE_DEL:
                return delete(content, false);
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return delete(content, true);
        }
        // Merging the span state lets a shift pressed and released before this key (RELEASED)
        // still shift this character.
        int c = event.getUnicodeChar(event.getMetaState() | getMetaState(content));
        // 0 means the key has no character, and a combining accent (dead key) is not handled here.
        if (c == 0 || (c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            return false;
        }
        // The selection may run backwards, so min and max order it; a negative start means no
        // selection, and typing goes to offset 0.
        int start = Math.min(SelectionUtils.getSelectionStart(content), SelectionUtils.getSelectionEnd(content));
        int end = Math.max(SelectionUtils.getSelectionStart(content), SelectionUtils.getSelectionEnd(content));
        if (start < 0) {
            start = end = 0;
        }
        // Only lowercase letters are raised; a letter shift already made uppercase stays as it is.
        if (Character.isLowerCase(c) && shouldCap(content, start)) {
            c = Character.toUpperCase(c);
        }
        // Character.toChars gives two chars for a code point above the BMP.
        content.replace(start, end, new String(Character.toChars(c)));
        // Pressed metas become used and released ones end, so a one-shot shift covers only this
        // character.
        adjustMetaAfterKeypress(content);
        return true;
    }

    /**
     * Deletes the selection, or else the character before (or after) the caret.
     */
    private static boolean delete(Editable content, boolean forward) {
        int start = Math.min(SelectionUtils.getSelectionStart(content), SelectionUtils.getSelectionEnd(content));
        int end = Math.max(SelectionUtils.getSelectionStart(content), SelectionUtils.getSelectionEnd(content));
        if (start < 0) {
            return false;
        }
        if (start == end) {
            if (forward) {
                end = CharSequenceUtils.getOffsetAfter(content, start);
            } else {
                start = CharSequenceUtils.getOffsetBefore(content, end);
            }
            // Backward at offset 0 or forward at the end gives equal offsets; nothing is deleted
            // and the key is reported unhandled.
            if (start == end) {
                return false;
            }
        }
        content.delete(start, end);
        return true;
    }

    private boolean shouldCap(CharSequence content, int off) {
        if (autoCap == Capitalize.NONE) {
            return false;
        }
        if (autoCap == Capitalize.CHARACTERS) {
            return true;
        }
        // CHARACTERS returned earlier, so only SENTENCES or WORDS reach this line.
        return CharSequenceUtils.getCapsMode(content, off, autoCap == Capitalize.SENTENCES
                ? TextUtils.CAP_MODE_SENTENCES : TextUtils.CAP_MODE_WORDS) != 0;
    }

    @Override
    public boolean onKeyUp(TextView view, Editable content, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                release(content, EditSpanHelper.CAP);
                return true;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                release(content, EditSpanHelper.ALT);
                return true;
            case KeyEvent.KEYCODE_SYM:
                release(content, EditSpanHelper.SYM);
                return true;
        }
        return false;
    }

    /**
     * Types the characters of an ACTION_MULTIPLE event with KEYCODE_UNKNOWN into the selection.
     */
    @Override
    public boolean onKeyOther(TextView view, Editable content, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_MULTIPLE
                || event.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN) {
            return false;
        }
        String text = event.getCharacters();
        if (text == null) {
            return false;
        }
        int start = Math.min(SelectionUtils.getSelectionStart(content), SelectionUtils.getSelectionEnd(content));
        int end = Math.max(SelectionUtils.getSelectionStart(content), SelectionUtils.getSelectionEnd(content));
        if (start < 0) {
            start = end = 0;
        }
        // Unlike onKeyDown, no capitalization or meta adjustment is applied to these characters.
        content.replace(start, end, text);
        return true;
    }

    @Override
    public void clearMetaKeyState(TextView view, Editable content, int states) {
        if ((states & KeyEvent.META_SHIFT_ON) != 0) {
            content.removeSpan(EditSpanHelper.CAP);
        }
        if ((states & KeyEvent.META_ALT_ON) != 0) {
            content.removeSpan(EditSpanHelper.ALT);
        }
        if ((states & KeyEvent.META_SYM_ON) != 0) {
            content.removeSpan(EditSpanHelper.SYM);
        }
        if ((states & TextInputHelper.META_SELECTING) != 0) {
            content.removeSpan(EditSpanHelper.SELECTING);
        }
    }

    /**
     * The selecting state is left out, so it never changes which character a key gives.
     */
    private static int getMetaState(CharSequence content) {
        int meta = 0;
        if (EditSpanHelper.getSpanState(content, KeyEvent.META_SHIFT_ON) != 0) {
            meta |= KeyEvent.META_SHIFT_ON;
        }
        if (EditSpanHelper.getSpanState(content, KeyEvent.META_ALT_ON) != 0) {
            meta |= KeyEvent.META_ALT_ON;
        }
        if (EditSpanHelper.getSpanState(content, KeyEvent.META_SYM_ON) != 0) {
            meta |= KeyEvent.META_SYM_ON;
        }
        return meta;
    }

    /**
     * A first press turns the meta on, a press after a release without use locks it and a press
     * while locked turns it off.
     */
    private static void press(Spannable content, Object what) {
        // getSpanFlags gives 0 for an absent span, which falls to the last branch and sets
        // PRESSED; a repeat while PRESSED or USED changes nothing.
        int state = content.getSpanFlags(what);
        if (state == EditSpanHelper.RELEASED) {
            content.setSpan(what, 0, 0, EditSpanHelper.LOCKED);
        } else if (state == EditSpanHelper.LOCKED) {
            content.removeSpan(what);
        } else if (state != EditSpanHelper.PRESSED && state != EditSpanHelper.USED) {
            content.setSpan(what, 0, 0, EditSpanHelper.PRESSED);
        }
    }

    /**
     * A meta used while held ends on release; one released before use stays on for the next key.
     */
    private static void release(Spannable content, Object what) {
        // A LOCKED meta stays on when its key is released.
        int state = content.getSpanFlags(what);
        if (state == EditSpanHelper.USED) {
            content.removeSpan(what);
        } else if (state == EditSpanHelper.PRESSED) {
            content.setSpan(what, 0, 0, EditSpanHelper.RELEASED);
        }
    }

    /**
     * Shift down, 'a' typed, shift up: PRESSED, then USED giving 'A', then removed. Shift down,
     * up, 'a': RELEASED, 'A', then removed here. Down, up, down: LOCKED, kept until pressed again.
     */
    private static void adjustMetaAfterKeypress(Spannable content) {
        adjust(content, EditSpanHelper.CAP);
        adjust(content, EditSpanHelper.ALT);
        adjust(content, EditSpanHelper.SYM);
    }

    private static void adjust(Spannable content, Object what) {
        // USED and LOCKED are left as they are.
        int state = content.getSpanFlags(what);
        if (state == EditSpanHelper.PRESSED) {
            content.setSpan(what, 0, 0, EditSpanHelper.USED);
        } else if (state == EditSpanHelper.RELEASED) {
            content.removeSpan(what);
        }
    }
}
