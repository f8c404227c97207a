/*
 * Forwards a view click to a callback, together with the fixed position it was created for, so one
 * callback can serve many positions.
 */
package mao.filebrowser.listener;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {

    final Callback callback;
    final int position;

    public PositionClickListener(Callback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        callback.onPositionClick(position);
    }

    public interface Callback {
        void onPositionClick(int position);
    }
}
