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
    }

    @Override
    public final void onAnimationCancel(View view) {
    }
}
