/*
 * Lets one chosen child keep horizontal drags while the start drawer is open. Interception is
 * refused for touches inside that child's hit rectangle while it can still scroll toward its end;
 * every other touch goes to the drawer's normal handling.
 */
package mao.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class AllowChildInterceptTouchEventDrawerLayout extends DrawerLayout {
    private View interceptChildView;
    private final Rect hitRect = new Rect();

    public AllowChildInterceptTouchEventDrawerLayout(Context context) {
        super(context);
    }

    public AllowChildInterceptTouchEventDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptChildView(View view) {
        this.interceptChildView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isDrawerOpen(GravityCompat.START)) {
            View dragView = interceptChildView;
            if (dragView != null) {
                // getHitRect gives the rectangle in the parent's coordinates, so it matches the
                // event's x and y only when the child sits directly in this layout.
                dragView.getHitRect(hitRect);
                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    // 禁止 DrawerLayout 拦截事件，保证子视图正常横向滑动
                    if (dragView.canScrollHorizontally(1)) {
                        return false;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
