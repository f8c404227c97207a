package mao.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that draws the theme's list divider along its bottom edge, under its children.
 */
public class DividerRelativeLayout extends RelativeLayout {

    private final Drawable divider;

    public DividerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = array.getDrawable(0);
        array.recycle();
        // Without a divider in the theme nothing is drawn; a background still makes onDraw run,
        // which then returns early.
        setWillNotDraw(divider == null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (divider == null) {
            return;
        }
        // A divider without an intrinsic height is drawn 1 px high.
        int height = Math.max(divider.getIntrinsicHeight(), 1);
        divider.setBounds(0, getHeight() - height, getWidth(), getHeight());
        divider.draw(canvas);
    }
}
