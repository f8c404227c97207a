package mao.common.view;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Sets the view GONE from onAnimationEnd, so it also gives up its layout space.
 */
public final class HideOnAnimationEnd implements ViewPropertyAnimatorListener {
    @Override
    public final void onAnimationStart(View view) {
    }

    @Override
    public final void onAnimationEnd(View view) {
        view.setVisibility(View.GONE);
        // A hidden bottom toolbar tells its listener, which gives back the room kept for the bar.
        if (view instanceof BottomToolbar && ((BottomToolbar) view).stateChangedListener != null) {
            ((BottomToolbar) view).stateChangedListener.onShowStart();
        }
    }

    @Override
    public final void onAnimationCancel(View view) {
    }
}
