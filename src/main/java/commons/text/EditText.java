package commons.text;

import android.content.Context;
import android.util.AttributeSet;

import app.resources.ids.AppResources;

import mao.commons.text.method.MovementMethod;

/**
 * The editable TextView: it gets a key listener and a movement method by default and, like
 * android's EditText, takes focus from a touch, so a tap brings the caret and the keyboard.
 */
public class EditText extends TextView {

    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        this(context, attrs, AppResources.AttrIds.textViewStyle);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusableInTouchMode(true);
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return new MovementMethod();
    }
}
