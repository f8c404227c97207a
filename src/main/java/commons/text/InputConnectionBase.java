/*
 * Connects an input method to a TextView's Editable. Committed and composing text replace the
 * composing region, or the selection when there is none. Deletions and surrounding-text reads
 * measure outward from the selection ends, and key events go straight to the view. Subclasses
 * supply the Editable through getEditable; each method that uses it checks it for null and then
 * returns early with a neutral result. The composing region is one shared span object, so setting
 * it again moves the region rather than adding a second one.
 */
package commons.text;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import mao.commons.text.method.TextInputHelper;

/**
 * The editing part of android's BaseInputConnection over a TextView's Editable, reading and moving
 * the selection through SelectionUtils. The composing region is a span on the text. Counts of
 * surrounding text are characters, stepped with CharSequenceUtils.
 */
public abstract class InputConnectionBase implements InputConnection {
    /**
     * One instance marks the composing region on any text; as a NoCopySpan it is not carried into
     * copies of the text.
     */
    private static final Object COMPOSING = new ComposingText();

    private final TextView targetView;

    private static final class ComposingText implements NoCopySpan {
    }

    /**
     * The view receives every key event sent through sendKeyEvent, including the Enter pair from
     * performEditorAction.
     */
    InputConnectionBase(TextView targetView) {
        this.targetView = targetView;
    }

    public abstract Editable getEditable();

    /**
     * The start of the composing region, -1 without one.
     */
    public static int selectionStartOf(Spannable text) {
        return text.getSpanStart(COMPOSING);
    }

    /**
     * The end of the composing region, -1 without one.
     */
    public static int selectionEndOf(Spannable text) {
        return text.getSpanEnd(COMPOSING);
    }

    static void removeComposingSpans(Spannable text) {
        text.removeSpan(COMPOSING);
    }

    /**
     * Exclusive on both sides, so text typed right at either edge of the region stays outside it.
     */
    static void setComposingSpans(Spannable text, int start, int end) {
        text.setSpan(COMPOSING, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | Spanned.SPAN_COMPOSING);
    }

    @Override
    public boolean beginBatchEdit() {
        // The edit methods still call this around each change, but it reports that no batch is
        // open.
        return false;
    }

    @Override
    public boolean endBatchEdit() {
        return false;
    }

    @Override
    public void closeConnection() {
        // Ending the connection drops the composing span and leaves the composed text in place.
        finishComposingText();
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        return false;
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        return false;
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        return false;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // A commit replaces the region and leaves no composing span behind.
        replaceText(text, newCursorPosition, false);
        return true;
    }

    /**
     * Deletes beforeLength characters before the selection and afterLength after it. The
     * composing region is treated as part of the selection.
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        final Editable content = getEditable();
        if (content == null) {
            return false;
        }
        beginBatchEdit();
        int selStart = SelectionUtils.getSelectionStart(content);
        int selEnd = SelectionUtils.getSelectionEnd(content);
        int a = Math.min(selStart, selEnd);
        int b = Math.max(selStart, selEnd);
        // Both ends are -1 without a composing region, so the check below skips the widening.
        int ca = Math.min(selectionStartOf(content), selectionEndOf(content));
        int cb = Math.max(selectionStartOf(content), selectionEndOf(content));
        if (ca != -1 && cb != -1) {
            if (ca < a) a = ca;
            if (cb > b) b = cb;
        }
        // The text after the range goes first, so deleting it does not shift a. Example: caret at
        // 5, before 2, after 1 deletes [5, 6) and then [3, 5).
        if (afterLength > 0) {
            int end = b;
            for (int i = 0; i < afterLength; i++) {
                end = CharSequenceUtils.getOffsetAfter(content, end);
            }
            content.delete(b, end);
        }
        if (beforeLength > 0) {
            int start = a;
            for (int i = 0; i < beforeLength; i++) {
                start = CharSequenceUtils.getOffsetBefore(content, start);
            }
            content.delete(start, a);
        }
        endBatchEdit();
        return true;
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // Counts go through the same character stepping as deleteSurroundingText.
        return deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean finishComposingText() {
        final Editable content = getEditable();
        if (content != null) {
            beginBatchEdit();
            removeComposingSpans(content);
            endBatchEdit();
        }
        return true;
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        final Editable content = getEditable();
        if (content == null) {
            return 0;
        }
        // Caps mode is judged at the lower end of the selection.
        int a = Math.min(SelectionUtils.getSelectionStart(content), SelectionUtils.getSelectionEnd(content));
        return CharSequenceUtils.getCapsMode(content, a, reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        return null;
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
        final Editable content = getEditable();
        if (content == null) {
            return null;
        }
        int a = Math.min(SelectionUtils.getSelectionStart(content), SelectionUtils.getSelectionEnd(content));
        // With no selection or the caret at 0 there is nothing before it.
        if (a <= 0) {
            return "";
        }
        // Example: the caret at 3 with length 10 returns the 3 chars [0, 3).
        if (length > a) {
            length = a;
        }
        return content.subSequence(a - length, a);
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
        final Editable content = getEditable();
        if (content == null) {
            return null;
        }
        int b = Math.max(SelectionUtils.getSelectionStart(content), SelectionUtils.getSelectionEnd(content));
        // A missing selection (-1) reads from the start of the text.
        if (b < 0) {
            b = 0;
        }
        // Example: length 10 at b = 7 in 9 chars is clamped to 2, giving [7, 9).
        if (length > content.length() - b) {
            length = content.length() - b;
        }
        return content.subSequence(b, b + length);
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        final Editable content = getEditable();
        if (content == null) {
            return null;
        }
        int selStart = SelectionUtils.getSelectionStart(content);
        int selEnd = SelectionUtils.getSelectionEnd(content);
        int a = Math.min(selStart, selEnd);
        int b = Math.max(selStart, selEnd);
        // An empty or missing selection gives null rather than an empty string.
        if (a == b || a < 0) {
            return null;
        }
        return content.subSequence(a, b);
    }

    /**
     * Sends Enter as an editor action, as android's BaseInputConnection does.
     */
    @Override
    public boolean performEditorAction(int actionCode) {
        // The up event reuses the down time, so both events belong to one key press; actionCode is
        // not used.
        long eventTime = android.os.SystemClock.uptimeMillis();
        sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_ENTER, 0, 0, -1, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
        sendKeyEvent(new KeyEvent(android.os.SystemClock.uptimeMillis(), eventTime, KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_ENTER, 0, 0, -1, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
        return true;
    }

    @Override
    public boolean performContextMenuAction(int id) {
        return false;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        return false;
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        return false;
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        return true;
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        return false;
    }

    /**
     * Input connection calls arrive on the view's thread, so the key goes straight to the view.
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        targetView.dispatchKeyEvent(event);
        // The view's handling result is not passed back to the caller.
        return false;
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        final Editable content = getEditable();
        if (content != null) {
            beginBatchEdit();
            removeComposingSpans(content);
            final int length = content.length();
            // Ends are sorted and clamped to [0, length]. Example: start 8 and end 3 on 5 chars
            // give the region [3, 5).
            int a = Math.max(0, Math.min(Math.min(start, end), length));
            int b = Math.max(0, Math.min(Math.max(start, end), length));
            setComposingSpans(content, a, b);
            endBatchEdit();
        }
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        // Unlike commitText, the new text becomes the composing region.
        replaceText(text, newCursorPosition, true);
        return true;
    }

    /**
     * While selecting, a caret position extends the selection instead.
     */
    @Override
    public boolean setSelection(int start, int end) {
        final Editable content = getEditable();
        if (content == null) {
            return false;
        }
        int len = content.length();
        if (start > len || end > len || start < 0 || end < 0) {
            // Ignore out of range, as android's BaseInputConnection does.
            return true;
        }
        // A non-zero selecting state from TextInputHelper means a selection is being made, so a
        // caret move stretches it instead of collapsing it.
        if (start == end && TextInputHelper.getSelectingState(content) != 0) {
            SelectionUtils.extendSelectionTo(content, start);
        } else {
            SelectionUtils.setSelection(content, start, end);
        }
        return true;
    }

    /**
     * Replaces the composing region, or the selection without one, by text. A composing text
     * becomes the new composing region. newCursorPosition above 0 counts from the end of the new
     * text, otherwise from its start.
     */
    private void replaceText(CharSequence text, int newCursorPosition, boolean composing) {
        final Editable content = getEditable();
        if (content == null) {
            return;
        }
        beginBatchEdit();
        int from = selectionStartOf(content);
        int to = selectionEndOf(content);
        // An existing composing region is the range to replace, and its span is dropped before the
        // new text goes in.
        if (from != -1 && to != -1) {
            removeComposingSpans(content);
        } else {
            // Without a selection the ends are -1; they become 0, so the text goes in at the
            // start.
            from = Math.max(0, SelectionUtils.getSelectionStart(content));
            to = Math.max(0, SelectionUtils.getSelectionEnd(content));
        }
        int a = Math.min(from, to);
        int b = Math.max(from, to);
        final int before = content.length();
        content.replace(a, b, text);
        // The new text's end, taken from the change in length. Example: a = 2, b = 5 in 10 units,
        // replaced by 2 gives length 9 and end 2 + 9 - 10 + 3 = 4.
        final int end = a + content.length() - before + (b - a);
        if (composing) {
            setComposingSpans(content, a, end);
        }
        // Example: newCursorPosition 1 puts the caret at end, 0 puts it at a, and -1 puts it one
        // before a. The result is then clamped to the text.
        int position = newCursorPosition > 0 ? end + newCursorPosition - 1 : a + newCursorPosition;
        if (position < 0) position = 0;
        if (position > content.length()) position = content.length();
        SelectionUtils.setSelection(content, position);
        endBatchEdit();
    }
}
