package mao.commons.text.method;

import android.text.Editable;
import android.view.KeyEvent;

import commons.text.TextView;

/**
 * Turns key events into edits of a TextView's text, after android.text.method.KeyListener. The
 * TextView also sets the listener as a span on its text.
 */
public interface KeyListener {
    /**
     * The InputType of the text this listener edits.
     */
    int getInputType();

    boolean onKeyDown(TextView view, Editable text, int keyCode, KeyEvent event);

    boolean onKeyUp(TextView view, Editable text, int keyCode, KeyEvent event);

    /**
     * Handles an ACTION_MULTIPLE event.
     */
    boolean onKeyOther(TextView view, Editable text, KeyEvent event);

    /**
     * Clears the meta states named by the KeyEvent.META_* bits in states.
     */
    void clearMetaKeyState(TextView view, Editable content, int states);
}
