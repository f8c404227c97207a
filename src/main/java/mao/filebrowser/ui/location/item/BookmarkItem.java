/*
 * Wraps a stored bookmark as a bindable list item whose popup menu offers edit and remove. A menu
 * choice is forwarded to the listener, which the owner assigns after construction. With no
 * listener set, the choice is still consumed and nothing happens.
 */
package mao.filebrowser.ui.location.item;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import mao.filebrowser.R;
import mao.filebrowser.db.entity.Bookmark;

public final class BookmarkItem extends ObservableItem {
    public final Bookmark entity;
    public BookmarkListener listener;

    public BookmarkItem(Bookmark entity) {
        this.entity = entity;
    }

    public final void showMenu(View v) {
        final PopupMenu popup = new PopupMenu(v.getContext(), v);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, R.id.edit, Menu.NONE, R.string.edit);
        // Order 1 places remove after edit, which uses order 0 (Menu.NONE).
        menu.add(Menu.NONE, R.id.remove, 1, R.string.remove);
        popup.setOnMenuItemClickListener(this::handleMenuItem);
        popup.show();
    }

    private boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit) {
            if (listener != null) listener.onEdit(this);
        } else if (id == R.id.remove) {
            if (listener != null) listener.onRemove(this);
        }
        return true;
    }

    public interface BookmarkListener {
        void onEdit(BookmarkItem item);

        void onOpen(BookmarkItem item);

        void onRemove(BookmarkItem item);
    }
}
