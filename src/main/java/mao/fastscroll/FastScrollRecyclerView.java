package mao.fastscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that has a vertical fast scroller
 */
public class FastScrollRecyclerView extends RecyclerView
{
	private FastScroller fastScroller;

	public FastScrollRecyclerView(Context context) {
		super(context);
		initFastScroller(context, null);
	}

	public FastScrollRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFastScroller(context, attrs);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Attaching links the scroller to this view and registers its listener.
		// onDetachedFromWindow removes both.
		if (fastScroller != null) {
			fastScroller.recyclerView = this;
			if (fastScroller.recyclerView != null) {
				fastScroller.recyclerView.addOnScrollListener(fastScroller.scrollListener);
			}
		}

		// The scroller is added as a sibling in the parent, which must be a CoordinatorLayout,
		// FrameLayout or RelativeLayout. Any other parent makes setLayoutParams throw. It is added
		// only once: on a later attach it still sits in the parent.
		final ViewParent parent = getParent();
		if (parent instanceof ViewGroup) {
			if (fastScroller != null && fastScroller.getParent() == null) {
				ViewGroup viewGroup = (ViewGroup) parent;
				viewGroup.addView(fastScroller);
				fastScroller.setLayoutParams(viewGroup);
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (fastScroller != null) {
			if (fastScroller.recyclerView != null) {
				fastScroller.recyclerView.removeOnScrollListener(fastScroller.scrollListener);
				fastScroller.recyclerView = null;
			}
		}

		super.onDetachedFromWindow();

		// Clearing the adapter on detach means a reattached view shows nothing until an adapter is
		// set again.
		if (getAdapter() != null) {
			setAdapter(null);
		}
	}

	/**
	 * Initializes the fast scroller
	 */
	private void initFastScroller(Context context, AttributeSet attrs) {
		// Without attributes, as in the one-argument constructor, no scroller is created.
		// Otherwise one is created only when myFastScrollEnabled is true.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FastRecyclerView, 0, 0);
			try {
				boolean enabled = a.getBoolean(R.styleable.FastRecyclerView_myFastScrollEnabled, false);
				if (enabled) {
					// The thumb drawable must be a StateListDrawable, or this cast throws.
					StateListDrawable scrollHandleDrawable = (StateListDrawable) a.getDrawable(
							R.styleable.FastRecyclerView_myFastScrollVerticalThumbDrawable);
					Drawable barDrawable = a.getDrawable(
							R.styleable.FastRecyclerView_myFastScrollVerticalTrackDrawable);
					fastScroller = new FastScroller(context, scrollHandleDrawable, barDrawable);
				}
			} finally {
				a.recycle();
			}
		}
	}
}
