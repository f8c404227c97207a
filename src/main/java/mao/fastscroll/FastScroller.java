/*
 * A vertical fast-scroll bar whose handle tracks a RecyclerView's scroll position and whose drags
 * scroll that list. The owning RecyclerView sets recyclerView, registers scrollListener, adds this
 * view to its parent and then calls setLayoutParams(ViewGroup), in that order. List scrolls move
 * the handle through getPositionFromScroll and setViewPositions. Touch drags move the handle and
 * scroll the list through setRecyclerViewPosition. The bar slides in on a drag or touch and hides
 * one second after scrolling goes idle or the touch is released. viewHeight and animator are state
 * shared by all of these paths.
 */
package mao.fastscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom vertical fast scroller with draggable handle.
 */
@SuppressLint("ViewConstructor")
public final class FastScroller extends LinearLayout
{
	private static final int HIDE_DELAY_MS = 1000;
	/**
	 * State set given to the handle image on release, clearing the pressed look set at touch down.
	 */
	private static final int[] npsd = new int[]{ android.R.attr.state_empty};
	private static final int[] ses = new int[]{ android.R.attr.state_pressed, android.R.attr.state_focused};
	private ImageView handle, track;
	View scrollbar;
	public FastScroller(Context context, Drawable scrollHandleDrawable, Drawable barDrawable) {
		super(context);
		inflate(context, R.layout.fastscroller, this);
		setClipChildren(false);
		setOrientation(HORIZONTAL);
		handle = findViewById(R.id.fastscroll_handle);
		handle.setImageDrawable(scrollHandleDrawable);
		track = findViewById(R.id.fastscroll_track);
		track.setImageDrawable(barDrawable);
		scrollbar = findViewById(R.id.fastscroll_scrollbar);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}
	RecyclerView recyclerView;
	/**
	 * Height of this view in pixels, taken from onSizeChanged. It is 0 until the first layout, and
	 * all position math is scaled by it.
	 */
	private int viewHeight;
	ViewPropertyAnimator animator;
	/**
	 * Posted one second after the list goes idle or the touch is released. A new list drag or
	 * touch down removes it.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// While the handle is selected the user is dragging it, so the handle follows the
			// finger rather than the list.
			if (!handle.isSelected() && isEnabled()) {
				setViewPositions(getPositionFromScroll(recyclerView));
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (!isEnabled()) return;
			switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					if (!handle.isSelected()) {
						getHandler().postDelayed(hideRunnable, HIDE_DELAY_MS);
					}
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					getHandler().removeCallbacks(hideRunnable);
					// Cancelling a running hide fires its onAnimationCancel, which sets the bar
					// GONE, so the visibility check below shows it again.
					cancelAnimator(animator);
					// Only show the scrollbar if there is height to be scrolled
					boolean canScrollDown = ViewCompat.canScrollVertically(recyclerView, 1);
					boolean canScrollUp = ViewCompat.canScrollVertically(recyclerView, -1);
					if ((canScrollDown || canScrollUp) && scrollbar.getVisibility() != View.VISIBLE) {
						show();
					}
					break;
			}
		}
	};

	/**
	 * Forces a wrap_content width whatever params are given.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		params.width = LayoutParams.WRAP_CONTENT;
		super.setLayoutParams(params);
	}

	/**
	 * Called after addView, which has already converted this view's params to the parent's type,
	 * so each cast below matches its branch. recyclerView must already be set for the
	 * CoordinatorLayout branch.
	 */
	public void setLayoutParams(ViewGroup parentView) {
		if (parentView instanceof CoordinatorLayout) {
			CoordinatorLayout.LayoutParams layoutParams =
					(CoordinatorLayout.LayoutParams) getLayoutParams();
			int recyclerId = recyclerView.getId();
			if (recyclerId != View.NO_ID) {
				// Anchor to the end of the RecyclerView
				layoutParams.setAnchorId(recyclerId);
				layoutParams.anchorGravity = Gravity.END;
			} else {
				// With no id there is nothing to anchor to, so the view is pinned to the parent's
				// end instead.
				layoutParams.gravity = Gravity.END;
			}
			setLayoutParams(layoutParams);
		} else if (parentView instanceof FrameLayout) {
			FrameLayout.LayoutParams layoutParams =
					(FrameLayout.LayoutParams) getLayoutParams();
			layoutParams.gravity = Gravity.END;
			setLayoutParams(layoutParams);
		} else if (parentView instanceof RelativeLayout) {
			RelativeLayout.LayoutParams layoutParams =
					(RelativeLayout.LayoutParams) getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			setLayoutParams(layoutParams);
		} else {
			throw new IllegalArgumentException("Parent ViewGroup must be a CoordinatorLayout, FrameLayout, "
					+ "or RelativeLayout");
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabled means hidden and ignored, since scrollListener checks isEnabled.
		setVisibility(enabled ? VISIBLE : GONE);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Check if we're dragging the fast scroller. If we're not, then we do nothing
				if (event.getX() < handle.getX() - ViewCompat.getPaddingStart(handle)) {
					return false;
				}
				// Selection marks an active drag. onScrolled skips updates and idle posts no hide
				// while it is set.
				handle.setSelected(true);
				handle.setImageState(ses, false);
				getHandler().removeCallbacks(hideRunnable);
				cancelAnimator(animator);
				if (scrollbar.getVisibility() != View.VISIBLE) {
					show();
				}
			// ACTION_DOWN falls through here, so the handle jumps to the finger at once.
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				setViewPositions(y);
				setRecyclerViewPosition(y);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handle.setSelected(false);
				handle.setImageState(npsd, false);
				getHandler().postDelayed(hideRunnable, HIDE_DELAY_MS);
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = h;
		setViewPositions(getPositionFromScroll(recyclerView));
	}

	private void setRecyclerViewPosition(float y) {
		if (recyclerView != null && recyclerView.getAdapter() != null) {
			int itemCount = recyclerView.getAdapter().getItemCount();
			float proportion;
			// Snapping the ends makes the top and bottom items reachable. For example, with 50
			// items, y 400 and viewHeight 1000, the proportion is 0.4 and the target is 20. A
			// proportion of 1 gives 50, which is clamped to 49.
			if (handle.getY() == 0) {
				proportion = 0f;
			} else if (handle.getY() + handle.getHeight() >= viewHeight - 5) {
				proportion = 1f;
			} else {
				proportion = y / viewHeight;
			}
			int targetPos = clamp(itemCount - 1, (int) (proportion * itemCount));
			RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
			// Other layout managers get no scroll.
			if (lm instanceof LinearLayoutManager) {
				((LinearLayoutManager) lm).scrollToPositionWithOffset(targetPos, 0);
			}
		}
	}

	private float getPositionFromScroll(RecyclerView recyclerView) {
		int offset = recyclerView.computeVerticalScrollOffset();
		int extent = recyclerView.computeVerticalScrollRange();
		// Scroll progress maps to a handle centre. For example, offset 300, range 1300 and
		// viewHeight 1000 give 0.3, so the centre is at 300 px. Content that fits divides by 1.
		float proportion = (float) offset / (float) Math.max(extent - viewHeight, 1);
		return viewHeight * proportion;
	}

	/**
	 * Returns a value in [0, max], or max itself when max is negative, such as when the handle is
	 * taller than the view.
	 */
	private static int clamp(int max, int n) {
		int clampedY = Math.max(0, n);
		return Math.min(clampedY, max);
	}

	/**
	 * Places the handle and bar according to the desired Y position so that they stay in the correct
	 * locations.
	 */
	private void setViewPositions(float y) {
		// The handle is centred on y. For example, y 300 with a handle height of 100 and
		// viewHeight 1000 gives 250, kept within [0, 900].
		int scrollHandleHeight = handle.getHeight();
		int handleY = clamp(viewHeight - scrollHandleHeight,
				(int) (y - scrollHandleHeight / 2));
		handle.setY(handleY);
	}

	private static void cancelAnimator(ViewPropertyAnimator animator) {
		if (animator != null) {
			animator.cancel();
		}
	}

	private void show() {
		// The bar starts offset right by the padding dimension, then slides to 0 and fades in over
		// 300 ms. The empty listener replaces any hide listener on this view's shared animator, so
		// an earlier hide can't set the bar GONE afterwards.
		float translationX = getResources().getDimensionPixelSize(R.dimen.fastscroll_scrollbar_padding);
		scrollbar.setTranslationX(translationX);
		scrollbar.setVisibility(View.VISIBLE);
		animator = scrollbar.animate().translationX(0f).alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
		});
	}

	private void hide() {
		float translationX = getResources().getDimensionPixelSize(R.dimen.fastscroll_scrollbar_padding);
		// Whether the slide out ends or is cancelled, the bar becomes GONE and animator is
		// cleared.
		animator = scrollbar.animate().translationX(translationX).alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				scrollbar.setVisibility(View.GONE);
				animator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				scrollbar.setVisibility(View.GONE);
				animator = null;
			}
		});
	}
}
