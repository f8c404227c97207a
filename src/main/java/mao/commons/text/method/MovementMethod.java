/*
 * Direction keys go to onKeyDown, which picks a SelectionUtils move or select call, or
 * view.movePage, by whether shift or the selecting state is on. Touch handling shares one
 * ScrollHelper.TouchState span on the text across events: DOWN creates it with a VelocityTracker,
 * MOVE decides on a drag and scrolls from the DOWN position, and UP either starts a fling or
 * places the caret. cancelTouch then releases the tracker but leaves the span, so the fling stored
 * on it can still be stopped by the next DOWN. Every scroll goes through scroll(), which clamps y
 * to the content and lets ScrollHelper.clampScroll bound x.
 */
package mao.commons.text.method;

import android.text.Spannable;
import android.text.Spanned;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import commons.text.CharSequenceUtils;
import commons.text.ScintillaLayout;
import commons.text.ScrollHelper;
import commons.text.SelectionUtils;
import commons.text.TextView;

/**
 * Moves the caret with the direction keys and scrolls with touch drags, flings and the mouse
 * wheel, after android's ArrowKeyMovementMethod and Touch. With shift or the selecting state the
 * keys select. A tap without a drag puts the caret under the finger. The touch state is kept as a
 * ScrollHelper.TouchState span on the text.
 */
public class MovementMethod {

    /**
     * Puts the caret at the start, as android's ArrowKeyMovementMethod does.
     */
    public void initialize(Spannable text) {
        SelectionUtils.setSelection(text, 0);
    }

    public boolean isDirectionKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MOVE_HOME:
            case KeyEvent.KEYCODE_MOVE_END:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return true;
        }
        return false;
    }

    public boolean onKeyDown(TextView view, Spannable text, int keyCode, KeyEvent event) {
        // The selecting state counts when it is on or locked, since getSelectingState returns 1 or
        // 2 for both.
        final boolean selecting = event.isShiftPressed() || TextInputHelper.getSelectingState(text) != 0;
        final ScintillaLayout layout = view.getLayout();
        final int caret = SelectionUtils.getCaretPosition(text);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return selecting ? SelectionUtils.selectLine(text, layout)
                        : SelectionUtils.moveCaretUp(text, layout);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return selecting ? SelectionUtils.selectLineBelow(text, layout)
                        : SelectionUtils.moveCaretDown(text, layout);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right step by one character through CharSequenceUtils offsets and need
                // no layout; the other keys need the layout's lines.
                return moveTo(text, CharSequenceUtils.getOffsetBefore(text, caret), selecting);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return moveTo(text, CharSequenceUtils.getOffsetAfter(text, caret), selecting);
            case KeyEvent.KEYCODE_MOVE_HOME:
                return selecting ? SelectionUtils.selectLineStart(text, layout)
                        : SelectionUtils.moveCaretToLineStart(text, layout);
            case KeyEvent.KEYCODE_MOVE_END:
                return selecting ? SelectionUtils.selectLineEnd(text, layout)
                        : SelectionUtils.moveCaretToLineEnd(text, layout);
            case KeyEvent.KEYCODE_PAGE_UP:
                return view.movePage(true, selecting);
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return view.movePage(false, selecting);
        }
        return false;
    }

    /**
     * Always returns true, so the key counts as handled even when pos equals the caret.
     */
    private static boolean moveTo(Spannable text, int pos, boolean selecting) {
        if (selecting) {
            SelectionUtils.extendSelectionTo(text, pos);
        } else {
            SelectionUtils.setCaret(text, pos);
        }
        return true;
    }

    /**
     * Repeats the key of an ACTION_MULTIPLE event its repeat count times.
     */
    public boolean onKeyOther(TextView view, Spannable text, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_MULTIPLE || event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            return false;
        }
        boolean handled = false;
        // Stops at the first unhandled repeat; handled is true if at least one step moved. A
        // repeat count of 0 returns false.
        for (int i = 0; i < event.getRepeatCount(); i++) {
            if (!onKeyDown(view, text, event.getKeyCode(), event)) {
                break;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * A drag past the touch slop scrolls and ends in a fling. Without a drag, the UP places the
     * caret, or extends the selection while selecting.
     */
    public boolean onTouchEvent(TextView view, Spannable text, MotionEvent event) {
        ScrollHelper.TouchState[] states = text.getSpans(0, text.length(), ScrollHelper.TouchState.class);
        // DOWN removes the old span before adding a new one, so normally at most one exists.
        ScrollHelper.TouchState state = states.length > 0 ? states[0] : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (state != null) {
                    // Stops the previous touch's fling so the new touch starts from a still view.
                    if (state.flingRunnable != null) {
                        ScrollHelper.FlingRunnable.stopFling(state.flingRunnable);
                    }
                    text.removeSpan(state);
                }
                // The scroll at DOWN is kept so MOVE computes an absolute target instead of adding
                // up deltas.
                state = new ScrollHelper.TouchState(event.getX(), event.getY(), view.getScrollX(), view.getScrollY());
                state.velocityTracker = VelocityTracker.obtain();
                state.velocityTracker.addMovement(event);
                text.setSpan(state, 0, 0, Spanned.SPAN_MARK_MARK);
                return true;
            case MotionEvent.ACTION_MOVE:
                // No tracker means no DOWN was seen, or cancelTouch has already run for this
                // touch.
                if (state == null || state.velocityTracker == null) {
                    return false;
                }
                state.velocityTracker.addMovement(event);
                if (!state.dragging) {
                    final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getX() - state.downX) >= slop || Math.abs(event.getY() - state.downY) >= slop) {
                        state.dragging = true;
                        // Once a drag starts it stays on until cancelTouch, and no long press may
                        // fire during it.
                        view.cancelLongPress();
                    }
                }
                if (state.dragging) {
                    // DOWN at y=500 with scrollY 100, finger now at y=420: target is 100 + 80 =
                    // 180, so the content follows the finger.
                    scroll(view, state.scrollX + (int) (state.downX - event.getX()),
                            state.scrollY + (int) (state.downY - event.getY()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (state == null || state.velocityTracker == null) {
                    return false;
                }
                if (state.dragging) {
                    state.velocityTracker.addMovement(event);
                    // Velocity is in pixels per second; it is negated because a finger moving up
                    // (negative velocity) must raise the scroll.
                    state.velocityTracker.computeCurrentVelocity(1000);
                    fling(view, state, -(int) state.velocityTracker.getXVelocity(),
                            -(int) state.velocityTracker.getYVelocity());
                } else {
                    // A negative offset means no text lies under the point, and the caret is left
                    // alone.
                    final int offset = view.getOffsetForPoint(event.getX(), event.getY());
                    if (offset >= 0) {
                        moveTo(text, offset, TextInputHelper.getSelectingState(text) != 0);
                    }
                }
                // Runs after both branches; a fling started above keeps running because
                // flingRunnable stays on the span.
                cancelTouch(view, text);
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelTouch(view, text);
                return false;
        }
        return false;
    }

    /**
     * Ends the tracking of the current touch. A fling already running goes on until the next
     * DOWN.
     */
    public void cancelTouch(TextView view, Spannable text) {
        for (ScrollHelper.TouchState state : text.getSpans(0, text.length(), ScrollHelper.TouchState.class)) {
            if (state.velocityTracker != null) {
                // The tracker is nulled after recycling so a later MOVE or UP returns early
                // instead of using a recycled tracker.
                state.velocityTracker.recycle();
                state.velocityTracker = null;
            }
            state.dragging = false;
        }
    }

    /**
     * Scrolls by the mouse wheel, one line height per step.
     */
    public boolean onGenericMotionEvent(TextView view, MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0
                || event.getAction() != MotionEvent.ACTION_SCROLL || view.getLayout() == null) {
            return false;
        }
        final int step = view.getLayout().getLineHeight(0);
        // With a line height of 40 and AXIS_VSCROLL 1.0, scrollY falls by 40; the horizontal axis
        // is added instead.
        scroll(view, view.getScrollX() + (int) (event.getAxisValue(MotionEvent.AXIS_HSCROLL) * step),
                view.getScrollY() - (int) (event.getAxisValue(MotionEvent.AXIS_VSCROLL) * step));
        return true;
    }

    /**
     * y is kept within the content; ScrollHelper.clampScroll keeps x within the widest line.
     */
    private static void scroll(TextView view, int x, int y) {
        // The upper bound is applied first and 0 second, so content shorter than the view always
        // ends at y=0.
        y = Math.min(y, maxScrollY(view));
        ScrollHelper.clampScroll(view, x, Math.max(y, 0));
    }

    private static int maxScrollY(TextView view) {
        // Layout height minus the height inside the padding: layout 2000, view 800, padding 20 and
        // 20 gives 2000 - 760 = 1240.
        return Math.max(0, view.getLayout().getHeight()
                - (view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom()));
    }

    private static void fling(TextView view, ScrollHelper.TouchState state, int velocityX, int velocityY) {
        final ScrollHelper.FlingRunnable fling = new ScrollHelper.FlingRunnable(view.getContext());
        // Same as maxScrollY but across, using the view's widest extent.
        final int maxX = Math.max(0, view.getMaxScrollRight()
                - (view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight()));
        fling.tv = view;
        fling.lastX = view.getScrollX();
        fling.lastY = view.getScrollY();
        fling.touchState = ScrollHelper.FLING;
        fling.scroller.fling(fling.lastX, fling.lastY, velocityX, velocityY, 0, maxX, 0, maxScrollY(view));
        // Stored on the span so the next DOWN can stop it.
        state.flingRunnable = fling;
        state.flinging = true;
        view.post(fling);
    }
}
