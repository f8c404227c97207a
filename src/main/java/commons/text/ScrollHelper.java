/*
 * Scroll state for touch drags and flings on the editor TextView. TouchState records where a
 * gesture started, along with its velocity tracker and fling runnable. It is a NoCopySpan, so it
 * is not carried along when the text is copied. FlingRunnable advances a Scroller once per posted
 * frame and clamps the new position to the content bounds. It scrolls the view through clampScroll
 * and reposts itself until the fling ends.
 */
package commons.text;

import android.content.Context;
import android.text.NoCopySpan;
import android.view.VelocityTracker;
import android.widget.Scroller;

public final class ScrollHelper {

    public static class TouchState implements NoCopySpan {
        public boolean dragging;                    // is dragging
        public boolean flinging;                    // is flinging
        public float downX, downY;                  // the down pos
        public int scrollX, scrollY;                // the offset of down
        public VelocityTracker velocityTracker;     // track velocity
        public FlingRunnable flingRunnable;         // animation

        public TouchState(float x, float y, int scrollX, int scrollY) {
            this.downX = x;
            this.downY = y;
            this.scrollX = scrollX;
            this.scrollY = scrollY;
            this.velocityTracker = null;
            this.flingRunnable = null;
        }
    }


    public static void clampScroll(TextView tv, int x, int y) {
        final int max = tv.getMaxScrollRight();
        final int deltaX = tv.getTotalPaddingLeft() + tv.getTotalPaddingRight();
        final int availableWidth = tv.getWidth() - deltaX;
        // x is limited to [0, max - availableWidth]. Applying max last makes short content pin to
        // 0. For example, with max 1000, width 400 and padding 40, available is 360, so x 700
        // becomes 640. y is passed through without clamping.
        x = Math.min(x, max - availableWidth);
        x = Math.max(x, 0);

        tv.scrollTo(x, y);
    }


    // =========================================================================
    /** -1: idle, 3: fling animation running */
    public static final int INIT = -1;
    public static final int FLING = 3;

    public static final class FlingRunnable implements Runnable {
        public int lastY;
        public int lastX;

        /**
         * run does nothing until a caller sets this to FLING. stop resets it to INIT.
         */
        public int touchState = INIT;

        /**
         * The caller must set this before posting. stop detaches it, so a later run would need it
         * set again.
         */
        public TextView tv = null;
        public final Scroller scroller;

        public static void stopFling(FlingRunnable runnable) {
            runnable.stop();
        }

        public FlingRunnable(Context context) {
            scroller = new Scroller(context);
        }

        private void stop() {
            touchState = INIT;
            if (tv != null) {
                // Removing callbacks drops any frame already posted for this runnable.
                tv.removeCallbacks(this);
                tv = null;
            }
        }

        public final void run() {
            if (touchState != FLING) {
                return;
            }

            final Scroller scroller = this.scroller;
            //  computeScrollOffset获取计算新的位置，滑动没结束时返回true。
            boolean flinging = scroller.computeScrollOffset();
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            int oldX = this.lastX;
            int oldY = this.lastY;

            final TextView tv = this.tv;
            final ScintillaLayout layout = tv.getLayout();

            int max, k, deltaX, deltaY;

            deltaX = tv.getTotalPaddingLeft() + tv.getTotalPaddingRight();
            max = tv.getMaxScrollRight();
            k = max - (tv.getWidth() - deltaX);
            newX = Math.min(newX, k);
            newX = Math.max(newX, 0);

            deltaY = tv.getTotalPaddingTop() + tv.getTotalPaddingBottom();
            max = layout.getHeight();
            // The vertical limit is the layout height minus the view's inner height. Content
            // shorter than the view clamps to 0.
            k = max - (tv.getHeight() - deltaY);
            newY = Math.min(newY, k);
            newY = Math.max(newY, 0);


            clampScroll(tv, newX, newY);

            deltaX = oldX - newX;
            deltaY = oldY - newY;
            // The fling keeps going only while the scroller is running and the position changed. A
            // frame with no movement ends it even if the scroller has not finished.
            if (flinging && (deltaY != 0 || deltaX != 0)) {
                tv.invalidate();

                this.lastX = newX;
                this.lastY = newY;

                tv.post(this);
                return;
            } else {
                //  stop
                stop();
            }
        }

    }
}
