/*
 * Image button with a checked state that draws a filled bar under its content while checked. The
 * constructor reads the checked flag, bar color and bar height from the CheckableImageButton
 * styleable and reserves the bar height as bottom padding. onLayout places checkRect in that
 * padding strip and draw paints it after the normal content. setChecked notifies the listener,
 * refreshes drawable state and redraws only when the value changes.
 */
package mao.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

import mao.filebrowser.R;

public class CheckableImageButton extends AppCompatImageButton implements Checkable {

    private boolean checked;
    private Paint paint;
    private Rect checkRect = new Rect();
    private int bottomOffset;
    private OnCheckedChangeListener checkedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageButton v, boolean isChecked);
    }

    public CheckableImageButton(Context context) {
        this(context, null, 0);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageButtonStyle);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indices follow the attribute order of the CheckableImageButton styleable; a missing
        // color yields 0, which is fully transparent, so the bar would not show.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.CheckableImageButton, defStyleAttr, 0);
        setChecked(array.getBoolean(0, false));
        int color = array.getColor(1, 0);
        bottomOffset = array.getDimensionPixelSize(2, 0);
        array.recycle();
        if (bottomOffset == 0) {
            // A zero or missing offset falls back to 4 density-independent pixels, e.g. 8 px at
            // density 2.0.
            bottomOffset = Math.round(context.getResources().getDisplayMetrics().density * 4);
        }
        // Left, top and right padding become 0, replacing any set by the style.
        setPadding(0, 0, 0, bottomOffset);
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, checked);
            }
            refreshDrawableState();
            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    private static final int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (checked) {
            canvas.drawRect(checkRect, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The rectangle starts where the bottom padding begins and is bottomOffset tall,
            // filling that padding: at height 48 and offset 8 it spans y 40 to 48.
            int bottom1 = getHeight() - getPaddingBottom();
            checkRect.set(getPaddingLeft(), bottom1,
                    getWidth() - getPaddingRight(), bottom1 + bottomOffset);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedChangeListener = onCheckedChangeListener;
    }
}
