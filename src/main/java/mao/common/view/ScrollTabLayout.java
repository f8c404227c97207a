/*
 * Horizontally scrolling strip of tabs, kept in one horizontal LinearLayout and mirrored in the
 * tabs list. createTab inflates a tab view whose clicks come back to this layout, and addTab
 * appends it to both the container and the list. A click finds the tab's child index and selects
 * it. selectTab marks the tab at that index selected and all others unselected, checks Checkable
 * views to match, scrolls to the chosen tab, tells the listener, and hides the last tab's arrow.
 * The container and list indices must stay equal, because onClick searches the container while
 * selection uses the list.
 */
package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowser.R;

public class ScrollTabLayout extends HorizontalScrollView
        implements View.OnClickListener {
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private OnTabSelectedListener listener;

    public List<TabItem> tabs;
    public LinearLayout container;

    public ScrollTabLayout(Context context) {
        this(context, null);
    }

    public ScrollTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // fillViewport stretches the container to the visible width when the tabs are narrower
        // than the view; setWillNotDraw(false) keeps onDraw being called.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        addView(container);
    }

    /**
     * Selection waits for the next global layout, when child positions are known, so scrollToTab
     * gets a real left offset; the listener removes itself so this runs once, and no selection
     * callback is sent.
     */
    public void setIndicatorItemOnGlobalLayout(final int index) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                ScrollTabLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                selectTab(index, null);
            }
        });
    }

    public final TabItem createTab() {
        TabItem tab = new TabItem();
        // Inflated without a parent, so addTab's params decide its size; the view must contain
        // tv_text and icon_arrow.
        View view = inflater.inflate(R.layout.tab_view, null, true);
        tab.view = view;
        view.setOnClickListener(this);
        tab.titleView = view.findViewById(R.id.tv_text);
        tab.arrowView = view.findViewById(R.id.icon_arrow);
        return tab;
    }

    public final void addTab(TabItem tabItem) {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        if (tabs == null) {
            tabs = new ArrayList<TabItem>();
        }
        // Only a tab added to an empty list gets 72 extra pixels of start padding on top of what
        // its layout already had.
        if (tabs.isEmpty()) {
            TextView tab = tabItem.titleView;
            // extra start padding for the first tab
            final int paddingStart = tab.getPaddingStart() + 72;
            tab.setPaddingRelative(paddingStart, tab.getPaddingTop(),
                    tab.getPaddingEnd(),  tab.getPaddingBottom());
        }
        container.addView(tabItem.view, layoutParams);
        tabs.add(tabItem);
    }

    public static final class TabItem {
        public Object tag;
        View view;
        TextView titleView;
        ImageView arrowView;
        private CharSequence title;
        boolean selected;

        TabItem() {

        }

        public final void setTitle(CharSequence title) {
            this.title = title;
            titleView.setText(title);
        }
    }


    public interface OnTabSelectedListener {
        void onTabSelected(TabItem item);
    }

    @Override
    public void onClick(View v) {
        final int childCount = container.getChildCount();
        // If the clicked view is not a container child, the index stays -1, so no tab matches and
        // every tab is cleared.
        int tabAt = -1;
        for (int x = 0; x < childCount; x++) {
            final View tab = container.getChildAt(x);
            if (tab == v) {
                tabAt = x;
                break;
            }
        }
        selectTab(tabAt, listener);
    }

    /**
     * Selects without notifying the listener; only clicks report through it.
     */
    public void setIndicatorItem(int index) {
        selectTab(index, null);
    }

    private void selectTab(int index, OnTabSelectedListener listener) {
        List<TabItem> tabs = this.tabs;
        if (tabs == null) {
            return;
        }
        final int tabsSize = tabs.size();
        for (int x = 0; x < tabsSize; x++) {
            final TabItem tab = tabs.get(x);
           if (index == x) {
               tab.selected = true;
               scrollToTab(x);
               if (tab.view instanceof Checkable) {
                   ((Checkable) tab.view).setChecked(true);
               }
               if (listener != null) {
                   listener.onTabSelected(tab);
               }
           } else {
               tab.selected = false;
               if (tab.view instanceof Checkable) {
                   ((Checkable) tab.view).setChecked(false);
               }
           }
        }

        // Runs on every selection, so whichever tab is currently last has its arrow hidden, even
        // after more tabs were appended.
        if (tabsSize > 0) {
            // hide the arrow of the last tab
            tabs.get(tabsSize - 1).arrowView.setVisibility(View.GONE);
        }
    }

    private void scrollToTab(int index) {
        final int childCount = container.getChildCount();
        if (index < 0 || index >= childCount){
            return;
        }
        // Scrolls so the tab's left edge meets the view's left edge, within the range the scroll
        // view allows.
        smoothScrollTo(container.getChildAt(index).getLeft(), 0);
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
