/*
 * Helpers for a Toolbar. getToolbarViews finds the toolbar's content, title and subtitle views
 * once and caches them in the toolbar's tag as a ToolbarViews. setNavigationProgress animates a
 * material menu navigation icon to a given state.
 */
package mao.filebrowser.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;

import mao.filebrowser.R;

public final class ToolbarBinding {

    /**
     * The tag must be null or a ToolbarViews, because any other tag object makes the cast throw. A
     * view missing from the layout is stored as null.
     */
    public static ToolbarViews getToolbarViews(Toolbar toolbar) {
        Object object = toolbar.getTag();
        ToolbarViews views;
        if (object == null) {
            View contentView = toolbar.findViewById(R.id.toolbar_content);
            TextView titleView = (TextView) toolbar.findViewById(R.id.tv_title);
            TextView subtitleView = (TextView) toolbar.findViewById(R.id.tv_subtitle);
            views = new ToolbarViews(contentView, titleView, subtitleView);
            toolbar.setTag(views);
        } else {
            views = (ToolbarViews) object;
        }
        return views;
    }

    public static void setNavigationProgress(Toolbar toolbar,
                                             MaterialMenuDrawable.IconState state) {
        Drawable icon = toolbar.getNavigationIcon();
        // Does nothing unless the navigation icon is a MaterialMenuDrawable.
        if (icon instanceof MaterialMenuDrawable) {
            // The drawable moves from its current icon to the given state.
            ((MaterialMenuDrawable) icon).animateIconState(state);
        }
    }


    /**
     * Holds the three looked-up views; its constructor is package-private, so only code in this
     * package can create one.
     */
    public static final class ToolbarViews {

        public final View contentView;
        public final TextView titleView;
        public final TextView subtitleView;

        ToolbarViews(View contentView, TextView titleView, TextView subtitleView) {
            this.contentView = contentView;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
        }
    }
}
