package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editor's container. commons.text.TextView scrolls itself both ways (its movement method
 * drags and flings) and measures only to an exact size, so this container gives its child its own
 * size, as a FrameLayout does, and leaves the touches to it.
 */
public class VerticalHorizontalScrollView extends FrameLayout {

    public VerticalHorizontalScrollView(Context context) {
        this(context, null);
    }

    public VerticalHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
