/*
 * Divider layout that also carries a checked state, shown through its drawable state so
 * state_checked selectors in its drawables update. setChecked refreshes the drawable state only on
 * a real change, and onCreateDrawableState reserves one extra slot for the checked attribute.
 */
package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

public class CheckableDividerRelativeLayout extends DividerRelativeLayout implements Checkable {

    private static final int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    private boolean checked = false;

    public CheckableDividerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The +1 leaves room to merge the single checked entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }
}
