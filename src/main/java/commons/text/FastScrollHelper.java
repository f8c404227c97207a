package commons.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import app.resources.ids.AppResources;

/**
 * Draws and hit-tests the fast-scroll thumb and track at the right edge of textView, and drives
 * their fade-out on handler.
 */
final class FastScrollHelper {

    /** The scrollbar is hidden and no fading is pending */
    static final int SCROLLSTATE_NONE = 0;

    /** The thumb is being dragged */
    static final int SCROLLSTATE_DRAGGING = 2;

    /** A drag may be about to start */
    static final int SCROLLSTATE_DRAG_PENDING = 3;

    /** The scroll drawable is fading out */
    static final int SCROLLSTATE_FADING = 4;

    static int[] stateEmpty = new int[] { android.R.attr.state_empty };
    static int[] statePressedFocused =
            new int[] { android.R.attr.state_pressed, android.R.attr.state_focused };

    /** Reference to the TextView that this FastScrollHelper belongs to */
    TextView textView;

    /** The drawable we use for the thumb */
    Drawable thumbDrawable;

    /** The width of the thumb within the thumb drawable */
    int thumbWidth;

    /** The height of the thumb within the thumb drawable */
    int thumbHeight;


    /** The drawable we use for the FastScrollHelper track */
    Drawable trackDrawable;

    /** The width of the track within the track drawable */
    int trackWidth;

    boolean enabled;

    /** The current scrollState of the scrollbar */
    int scrollState;

    boolean dragging;

    int dragOffset;

    /** Handler on which the fade runnable is scheduled */
    Handler handler;

    int scrollY;

    long lastTime;

    int lastScrollY;

    /** The text height the scrollable flag was last computed for */
    int contentHeight;

    /** Whether the text is at least one visible height tall, so the thumb is shown */
    boolean scrollable;

    /** Set while fading changed the drawables' bounds and alpha, so they are reset before reuse */
    boolean needsThumbUpdate;

    FadeRunnable fadeRunnable;

    FastScrollHelper(TextView textView) {
        this.lastScrollY = -1;
        this.handler = new Handler();
        this.lastTime = 0L;
        this.textView = textView;
        final Context context = textView.getContext();
        // API 21 and later loads the material drawables through Context.getDrawable. Older
        // releases use Resources.getDrawable with the holo drawables.
        if (Build.VERSION.SDK_INT >= 21) {
            this.thumbDrawable = context.getDrawable(AppResources.DrawableIds.fastscroll_thumb_material);
            this.trackDrawable = context.getDrawable(AppResources.DrawableIds.fastscroll_track_material);
        } else {
            this.thumbDrawable = context.getResources().getDrawable(AppResources.DrawableIds.fastscroll_thumb_holo);
            this.trackDrawable = context.getResources().getDrawable(AppResources.DrawableIds.fastscroll_track_holo_light);
        }
        // Sizes come from the drawables' intrinsic size. Drawable reports -1 when it has none.
        this.thumbWidth = thumbDrawable.getIntrinsicWidth();
        this.thumbHeight = thumbDrawable.getIntrinsicHeight();
        this.trackWidth = trackDrawable.getIntrinsicWidth();
        this.enabled = true;
        this.fadeRunnable = new FadeRunnable();
        this.scrollState = SCROLLSTATE_NONE;
    }


    public final class FadeRunnable implements Runnable {
        long startTime;
        long duration;

        /**
         * Alpha is 208 while not fading. During a fade it falls linearly to 0 over duration. For
         * example, 50 ms into a 200 ms fade gives 208 - 208*50/200 = 156. At or past the end it
         * gives 0.
         */
        final int getAlpha() {
            final int i = 208;
            if (scrollState != SCROLLSTATE_FADING) {
                return i;
            }

            final long now = SystemClock.uptimeMillis();
            final long limit = this.startTime + this.duration;

            if (now > limit) {
                return 0;
            }
            return (int) (208 + ((-208) * (now - this.startTime)) / this.duration);
        }

        @Override
        public final void run() {
            // The first run starts a 200 ms fade and switches to FADING. Later runs repaint while
            // alpha is above 0 and drop to NONE once it reaches 0.
            if (scrollState != SCROLLSTATE_FADING) {

                this.duration = 200L;
                this.startTime = SystemClock.uptimeMillis();

                setScrollState(SCROLLSTATE_FADING);
                return;
            }

            if (getAlpha() > 0) {
                textView.invalidate();
            } else {
                setScrollState(SCROLLSTATE_NONE);
            }
        }
    }

    public final void setScrollState(int newState) {
        switch (newState) {
            case SCROLLSTATE_NONE:
                // call stop fading
                handler.removeCallbacks(fadeRunnable);

                // Back in NONE, the input connection again returns text around the cursor.
                textView.scrollbarDragging = false;
                textView.invalidate();
                break;
            case SCROLLSTATE_DRAG_PENDING: { // case 3

                // call stop fading
                handler.removeCallbacks(fadeRunnable);
                break;
            }
            case SCROLLSTATE_DRAGGING: { // case 2

                // Bounds and alpha are reset only on entering DRAGGING, not on repeated DRAGGING
                // calls. This works because scrollState is still the old value here.
                if (this.scrollState != SCROLLSTATE_DRAGGING) {
                    updateThumbBounds();
                }

                // call stop fading
                handler.removeCallbacks(fadeRunnable);
                break;
            }
            case SCROLLSTATE_FADING: { // case 4
                int width;
                width = textView.getWidth();
                // Repaints only the thumb rectangle at scrollY, thumbWidth by thumbHeight against
                // the right edge.
                textView.invalidate(width - thumbWidth, scrollY, width, scrollY + thumbHeight);
                break;
            }
            default:
                break;
        }

        this.scrollState = newState;
    }

    final void updateThumbBounds() {
        int width = this.textView.getWidth();
        this.thumbDrawable.setBounds(width - this.thumbWidth, 0, width, this.thumbHeight);
        // 208 matches the alpha getAlpha starts a fade from.
        this.thumbDrawable.setAlpha(208);
        this.thumbDrawable.setState(stateEmpty);
        this.trackDrawable.setBounds(width - this.trackWidth, 0, width, this.textView.getHeight());
        this.trackDrawable.setAlpha(208);
    }

    final boolean isPointOnThumb(float x, float y) {
        // The hit area is twice the thumb width, measured from the right edge. The y test is
        // inclusive at both ends. For example, width 1000 and thumbWidth 40 accept x > 920.
        if (x > this.textView.getWidth() - 2 * this.thumbWidth && y >= this.scrollY
                && y <= this.scrollY + this.thumbHeight) {
            return true;
        }
        return false;
    }

}
