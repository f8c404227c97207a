// Stand-in for MaterialMenuDrawable of the material-menu library
// (com.balysv.materialmenu:material-menu), which no registry here serves: a Drawable that draws the
// burger, arrow, X or check icon of its state as plain lines. Only the members the app calls; a
// state change switches the icon at once.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum Stroke {
        /** Line width in dp. */
        THIN(2);

        final int width;

        Stroke(int width) {
            this.width = width;
        }
    }

    /** Icon lines per state, as x1, y1, x2, y2 on a 24 x 24 grid. */
    private static final float[][] LINES = {
            {4, 7, 20, 7, 4, 12, 20, 12, 4, 17, 20, 17},
            {5, 12, 20, 12, 5, 12, 11, 6, 5, 12, 11, 18},
            {6, 6, 18, 18, 18, 6, 6, 18},
            {4, 12, 9, 17, 9, 17, 20, 6},
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.width * density);
    }

    public void animateIconState(IconState state) {
        iconState = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float scale = Math.min(bounds.width(), bounds.height()) / 24f;
        float[] lines = LINES[iconState.ordinal()];
        float[] points = new float[lines.length];
        for (int i = 0; i < lines.length; i += 2) {
            points[i] = bounds.left + lines[i] * scale;
            points[i + 1] = bounds.top + lines[i + 1] * scale;
        }
        canvas.drawLines(points, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
