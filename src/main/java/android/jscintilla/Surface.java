/*
 * Drawing backend that paints onto Android Canvas objects. It creates off-screen bitmaps keyed by
 * a long id, draws lines, shapes, images and text onto a given canvas, and measures text. Every
 * drawing and measuring method shares one TextPaint, so each sets the colour, font and style it
 * needs before use, and drawRectangle puts the paint back to fill style afterwards. A bitmap made
 * by initBitmap stays in the bitmaps map until release recycles it, and copy can only draw ids
 * still present there.
 */
package android.jscintilla;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.WindowManager;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

public final class Surface {
    private final static String TAG = Surface.class.getSimpleName();

    /**
     * Reused by ascent and descent so that measuring a font does not allocate a new metrics object
     * on each call.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Shared result buffer for measureWidths: texts of up to 1024 chars reuse it, and longer ones
     * get their own array.
     */
    private final float[] widthBuffer = new float[1024];
    private Path path = new Path();
    private RectF rect = new RectF();
    /**
     * Off-screen bitmaps by id: initBitmap fills it, copy reads from it and release empties it.
     */
    private LongSparseArray<Bitmap> bitmaps = new LongSparseArray<>(5);
    private final TypefaceCache typefaceCache;
    /**
     * Vertical density of the default display, read once in the constructor and returned by
     * logPixelsY.
     */
    private final float logicalDpiY;
    /**
     * Anti-aliased paint shared by every drawing and measuring method; its colour, typeface and
     * size are whatever the last call set.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public Surface(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        logicalDpiY = dm.ydpi;
        // Every Surface shares the process-wide TypefaceCache.
        typefaceCache = TypefaceCache.getInstance(context);
    }

    @Keep
    public Canvas initBitmap(long id, int width, int height){
        // The bitmap is stored under id and the returned canvas draws into it; the bitmap lives
        // until release(id) recycles it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmaps.append(id, bitmap);
        return new Canvas(bitmap);
    }

    @Keep
    public void drawLine(Canvas canvas, float x, float y, float x1, float y1, int color){
        paint.setColor(color);

        canvas.drawLine(x, y, x1, y1, paint);
    }

    @Keep
    public void drawPolygon(Canvas canvas, float[] x, float[] y, int fillBack, int outLineBack){
        int len = x.length;

        // Empty coordinate arrays draw nothing. Otherwise y must be at least as long as x, because
        // only x's length is used.
        if(len == 0)
            return;

        // Reuses the one Path field, reset first so that points from an earlier polygon do not
        // carry over.
        Path path = this.path;
        path.reset();
        path.moveTo(x[0], y[0]);
        for (int i = 1; i < len; i++)
            path.lineTo(x[i], y[i]);

        paint.setColor(fillBack);

        // The paint is in fill style, so the fill closes the shape from the last point back to the
        // first.
        canvas.drawPath(path, paint);
    }

    @Keep
    public void drawRoundedRectangle(Canvas canvas, float left, float top, float right, float bottom, int draw, int line){
        Log.d(TAG, "drawRoundedRectangle: ");
    }

    @Keep
    public void drawRectangle(Canvas canvas, float left, float top, float right, float bottom, int fillBack, int outLineBack){
        // Fills first, then strokes the same rectangle in the outline colour so that the border
        // lies on top of the fill.
        fillRect(canvas, paint, left, top, right, bottom, fillBack);
        paint.setStyle(Paint.Style.STROKE);
        fillRect(canvas, paint, left, top, right, bottom, outLineBack);
        // Restores fill style, which every other method using this paint expects; leaving it on
        // stroke would turn later fills and text into outlines.
        paint.setStyle(Paint.Style.FILL);
    }

    @Keep
    public void drawFillRectangle(Canvas canvas, float left, float top, float right, float bottom, int fillBack){
        fillRect(canvas, paint, left, top, right, bottom, fillBack);
    }

    @Keep
    public void drawAlphaRectangle(Canvas canvas, float left, float top, float right, float bottom, int fillBack, int outLineBack, int i){
        drawRectangle(canvas, left, top, right, bottom, fillBack, outLineBack);
    }

    @Keep
    public void copy(Canvas canvas, float left, float top, float right, float bottom, float x, float y, long id){
        // An unknown or already released id draws nothing; the bitmap is drawn at left, top at its
        // full size.
        Bitmap bitmap = bitmaps.get(id);
        if(bitmap != null)
            canvas.drawBitmap(bitmap, left, top, paint);
    }

    @Keep
    public void drawRGBAImage(Canvas canvas, float left, float top, float right, float bottom, int width, int height, byte[] bytes){
        // bytes must hold at least width × height × 4 bytes, one per ARGB_8888 channel (for
        // example 1024 for a 16×16 image); a shorter array makes copyPixelsFromBuffer throw.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));

        canvas.drawBitmap(bitmap, left, top, paint);
        // The temporary bitmap is recycled right after drawing, because nothing else holds it.
        bitmap.recycle();

        Log.d(TAG, "drawRGBAImage: ");
    }

    @Keep
    public void drawEllipse(Canvas canvas, float left, float top, float right, float bottom, int fillback, int outlineBack){
        // Reuses the rect field instead of allocating a RectF for each ellipse.
        RectF rectF = rect;
        rectF.set(left, top, right, bottom);
        paint.setColor(fillback);

        canvas.drawOval(rectF, paint);
    }

    private void fillRect(Canvas canvas, Paint paint, float left, float top, float right,
                   float bottom, int color) {
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Keep
    public void drawTextNoClip(Canvas canvas, float left, float top, float right, float bottom, float ascent, char[] s, int len, int fore, int back, String font, int fontSize, boolean bold, boolean italic){
        Paint paint = this.paint;

        applyFont(paint, font, fontSize, bold, italic);
        paint.setColor(fore);

        // The ascent argument is used as the baseline y of the text, and no background is filled,
        // unlike drawTextClipped.
        canvas.drawText(s, 0, len, left, ascent, paint);
    }

    @Keep
    public void drawTextClipped(Canvas canvas, float left, float top, float right, float bottom, float ybase, char[] s, int len, int fore, int back, String font, int fontSize, boolean bold, boolean italic){
        // Paints the back colour over the whole rectangle before drawing the text at ybase.
        fillRect(canvas, paint, left, top, right, bottom, back);
        applyFont(paint, font, fontSize, bold, italic);
        paint.setColor(fore);

        canvas.drawText(s, 0, len, left, ybase, paint);
    }

    @Keep
    public void drawTextTransparent(Canvas canvas, float left, float top, float right, float bottom, float ybase, char[] s, int len, int fore, String font, int fontSize, boolean bold, boolean italic){
        // No background is filled, so whatever lies under the text shows through.
        applyFont(paint, font, fontSize, bold, italic);
        paint.setColor(fore);

        canvas.drawText(s, 0, len, left, ybase, paint);
    }

    @Keep
    public void setClip(Canvas canvas, float left, float top, float right, float bottom){
        // Canvas.clipRect intersects with the current clip, so successive calls on one canvas can
        // only narrow it.
        canvas.clipRect(left, top, right, bottom);
    }

    @Keep
    public float[] measureWidths(char[] s, int len, String font, int fontSize, boolean bold, boolean italic){
        final float[] buf;

        // Example: len 10 returns the shared 1024-entry buffer with only its first 10 widths
        // valid, while len 2000 gets a new 2000-entry array. The shared buffer is overwritten by
        // the next call, so callers must read it before measuring again.
        if(len > widthBuffer.length){
            buf = new float[len];
        }else{
            buf = widthBuffer;
        }

        applyFont(paint, font, fontSize, bold, italic);
        paint.getTextWidths(s, 0, len, buf);

        return buf;
    }

    @Keep
    public float widthText(char[] s, int len, String font, int fontSize, boolean bold, boolean italic){
        applyFont(paint, font, fontSize, bold, italic);
        // Returns the width of the first len chars with the requested font applied.
        return paint.measureText(s, 0, len);
    }

    @Keep
    public float logPixelsY(){
        return logicalDpiY;
    }

    @Keep
    // mFontMetrics.top --- Greatest extent above ‘baseline’ for any glyph in the font at the given size
    // mFontMetrics.ascent --- Recommended distance above ‘baseline’ for singeled spaced text
    public float ascent(String font, int fontSize, boolean bold, boolean italic){
        applyFont(paint, font, fontSize, bold, italic);

        paint.getFontMetrics(fontMetrics);
        // Android reports ascent as a negative offset above the baseline, so it is negated to give
        // a positive distance.
        return -fontMetrics.ascent;
    }

    @Keep
    // mFontMetrics.bottom --- Greatest extent below ‘baseline’ for any glyph in the font at the given size
    // mFontMetrics.descent --- Recommended distance below ‘baseline’ for singled spaced text
    public float descent(String font, int fontSize, boolean bold, boolean italic){
        applyFont(paint, font, fontSize, bold, italic);

        paint.getFontMetrics(fontMetrics);
        // descent is already a positive distance below the baseline, so it is returned as is.
        return fontMetrics.descent;
    }

    private void applyFont(Paint paint, String font, int fontSize, boolean bold, boolean italic){
        // Maps the two flags to one of four Typeface styles; for example, bold and not italic
        // gives Typeface.BOLD.
        int style;
        if(bold){
            style = italic ? Typeface.BOLD_ITALIC : Typeface.BOLD;
        }else{
            style = italic ? Typeface.ITALIC : Typeface.NORMAL;
        }
        // A font name the cache does not know yields null, and Typeface.create with a null family
        // falls back to the default family in the chosen style. fontSize is used directly as the
        // text size in pixels.
        paint.setTypeface(Typeface.create(typefaceCache.getTypeface(font), style));
        paint.setTextSize(fontSize);
    }

    @Keep
    public void release(long id){
        Bitmap bitmap = bitmaps.get(id);
        // An id never stored, or already released, is ignored. Removing the entry before recycling
        // means copy cannot later find a recycled bitmap.
        if(bitmap != null){
            bitmaps.remove(id);
            bitmap.recycle();
        }
    }
}
