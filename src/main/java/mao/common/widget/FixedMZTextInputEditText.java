package mao.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * TextInputEditText used by the app's forms in place of the Material one (named for a Meizu
 * device workaround); it keeps the layout constructors and adds nothing else.
 */
public class FixedMZTextInputEditText extends TextInputEditText {

    public FixedMZTextInputEditText(Context context) {
        super(context);
    }

    public FixedMZTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedMZTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
