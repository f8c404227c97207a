/*
 * Connects an input method to the editor's TextView. Batch edits, context actions and meta-key
 * clearing are passed straight to the view. Surrounding-text queries return empty text while the
 * scrollbar thumb is being dragged. Composing calls are wrapped with the view's undo-group calls
 * around the base class behaviour. Editor actions go first to the view's listener, then to
 * built-in handling for NEXT and DONE.
 */
package commons.text;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import mao.commons.text.method.KeyListener;

/**
 * InputConnection over this editor's TextView. A composing edit is bracketed by
 * textView.beginUndoGroup() in setComposingText or setComposingRegion and by endUndoGroup() in
 * commitText or finishComposingText.
 */
public final class EditableInputConnection extends InputConnectionBase {

    private final TextView textView;

    public EditableInputConnection(TextView textView) {
        super(textView);
        this.textView = textView;
    }

    @Override
    public Editable getEditable() {
        TextView v = textView;
        // This returns null only when the connection was built with a null view.
        return v != null ? v.getEditableText() : null;
    }

    @Override
    public boolean beginBatchEdit() {
        textView.beginBatchEdit();
        return true;
    }

    @Override
    public boolean endBatchEdit() {
        textView.endBatchEdit();
        return true;
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        // While scrollbarDragging is set, the IME gets no surrounding text. FastScrollHelper
        // clears the flag when its state returns to NONE.
        if (textView.scrollbarDragging) {
            return "";
        }
        return super.getTextAfterCursor(n, flags);
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        if (textView.scrollbarDragging) {
            return "";
        }
        return super.getTextBeforeCursor(n, flags);
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        final Editable editable = getEditable();
        // Returns false when there is no editable. It returns true when there is one, even with no
        // key listener to clear the meta states.
        if (editable == null) {
            return false;
        }
        final KeyListener keyListener = textView.getKeyListener();
        if (keyListener != null) {
            keyListener.clearMetaKeyState(textView, editable, states);
        }
        return true;
    }

    @Override
    public boolean commitCompletion(CompletionInfo info) {
        TextView tv = textView;
        tv.beginBatchEdit();
        tv.endBatchEdit();

        return true;
    }

    @Override
    public boolean performEditorAction(final int actionCode) {
        final TextView v = textView;
        TextView.ImeOptions imeOptions = v.imeOptions;
        if (imeOptions != null) {
            // A listener that consumes the action ends handling here, so the NEXT and DONE
            // handling below is skipped.
            if (imeOptions.editorActionListener != null && imeOptions.editorActionListener.onEditorAction()) {
                return true;
            }

            if (actionCode == EditorInfo.IME_ACTION_NEXT) {
                View next = v.focusSearch(View.FOCUS_DOWN);
                if (next != null) {
                    boolean nextFocused = next.requestFocus(View.FOCUS_DOWN);
                    if (!nextFocused) {
                        // If focus search found a view that refuses focus, that is treated as an
                        // error rather than ignored.
                        throw new IllegalStateException("focus search returned a view "
                                + "that wasn't able to take focus!");
                    }
                }
            } else if (actionCode == EditorInfo.IME_ACTION_DONE) {
                // This can be null when the context has no input method service. The keyboard then
                // stays visible.
                final InputMethodManager imm = InputMethodHelper.getInputMethodManager(v.getContext());
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        // Every action code, including unknown ones and a view without ImeOptions, is reported as
        // handled.
        return true;
    }

    @Override
    public boolean performContextMenuAction(int id) {
        final TextView tv = textView;
        // Wrapping the context action in a batch edit groups its changes into one batch.
        tv.beginBatchEdit();
        tv.performContextAction(id);
        tv.endBatchEdit();

        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        // Opens a textView undo group. commitText or finishComposingText is expected to close it.
        textView.beginUndoGroup();
        return super.setComposingText(text, newCursorPosition);
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        // This opens an undo group just as setComposingText does. It is closed later by commitText
        // or finishComposingText.
        textView.beginUndoGroup();
        return super.setComposingRegion(start, end);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        boolean success = super.commitText(text, newCursorPosition);
        // endUndoGroup runs after the commit, so the committed text lands inside the open undo
        // group.
        textView.endUndoGroup();
        return success;
    }

    @Override
    public boolean finishComposingText() {
        // The group is closed before the base class ends composing.
        textView.endUndoGroup();
        return super.finishComposingText();
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, final int flags) {
        final TextView v = textView;
        if (v != null) {
            ExtractedText et = new ExtractedText();
            // Returns null when the view cannot fill the extracted text. With
            // GET_EXTRACTED_TEXT_MONITOR set, the request is handed to setExtracting on the view.
            if (v.fillExtractedText(et)) {
                if ((flags & InputConnection.GET_EXTRACTED_TEXT_MONITOR) != 0) {
                    v.setExtracting(request);
                }
                return et;
            }
        }
        return null;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        // Private commands are ignored.
        return true;
    }

}
