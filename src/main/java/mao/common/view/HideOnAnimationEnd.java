package mao.common.view;

import android.view.View;

import androidx.core.g.y;

/**
 * Sets the view GONE from b, so it also gives up its layout space.
 */
public final class HideOnAnimationEnd implements y {
    @Override
    public final void a(View view) {
    }

    @Override
    public final void b(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void c(View view) {
    }
}
