package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container that lets its child take its full size in both directions and scrolls it both ways
 * with a drag. Taps still reach the child; a move past the touch slop starts scrolling.
 */
public class VerticalHorizontalScrollView extends FrameLayout {

    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public VerticalHorizontalScrollView(Context context) {
        this(context, null);
    }

    public VerticalHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // Neither direction limits the child, so it may be larger than this view.
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        child.measure(MeasureSpec.makeMeasureSpec(params.leftMargin + params.rightMargin,
                MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(params.topMargin + params.bottomMargin,
                        MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return getChildCount() == 0 ? super.computeHorizontalScrollRange()
                : getChildAt(0).getRight() + getPaddingRight();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return getChildCount() == 0 ? super.computeVerticalScrollRange()
                : getChildAt(0).getBottom() + getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - lastX) > touchSlop
                        || Math.abs(event.getY() - lastY) > touchSlop) {
                    // Scrolling starts from here, not from the down position.
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the child inside the view: 0 up to how far it sticks out past the right and bottom.
        int maxX = Math.max(0, computeHorizontalScrollRange() - getWidth());
        int maxY = Math.max(0, computeVerticalScrollRange() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }
}
