/*
 * Toolbar that always uses a fixed theme overlay, stretches its menu view to full width and slides
 * back into place. animateIn makes the bar visible, animates its vertical translation to zero and,
 * when the animation ends, calls onShowEnd on stateChangedListener. The listener field is public
 * so HideOnAnimationEnd can also reach it after a hide.
 */
package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import mao.filebrowser.R;

public class BottomToolbar extends Toolbar {
    public static final Interpolator interpolator = new FastOutSlowInInterpolator();
    public BottomToolbar.StateChangedListener stateChangedListener;

    public BottomToolbar(Context context) {
        // Each constructor wraps the context in the bottom toolbar theme overlay before the
        // superclass reads styles, so that style applies to every instance.
        super(new ContextThemeWrapper(context, R.style.AppTheme_BottomToolbarTheme));
    }

    public BottomToolbar(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context,
                R.style.AppTheme_BottomToolbarTheme), attrs);
    }

    public BottomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context,
                R.style.AppTheme_BottomToolbarTheme), attrs, defStyleAttr);
    }

    public void setStateChangedListener(StateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Toolbar adds its ActionMenuView through this method; setting MATCH_PARENT on the params
        // before the superclass stores them gives the menu the full bar width.
        if (child instanceof ActionMenuView){
            // ensure layout width
            params.width = LayoutParams.MATCH_PARENT;
        }
        super.addView(child, params);
    }

    public final void animateIn() {
        setVisibility(View.VISIBLE);
        ViewCompat.animate(this)
                .translationY(0.0F)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public final void onAnimationStart(View view) {

                    }

                    @Override
                    public final void onAnimationEnd(View view) {
                        // The check guards the cast; onShowEnd is reached only when the animation
                        // runs to its end, since cancel does nothing.
                        if (view instanceof BottomToolbar) {
                            StateChangedListener listener = ((BottomToolbar) view).stateChangedListener;
                            if (listener != null) {
                                listener.onShowEnd();
                            }
                        }

                    }

                    @Override
                    public final void onAnimationCancel(View view) {
                    }
                }).start();
    }

    public interface StateChangedListener {
        void onShowStart();

        void onShowEnd();
    }
}
