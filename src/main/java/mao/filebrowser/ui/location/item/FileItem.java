/*
 * Wraps a mounted path as a bindable list item with a popup menu for editing and unmounting. Edit
 * is offered only when the path reports a file key, while unmount is offered in every case. The
 * chosen action goes to the listener if one has been assigned, and is otherwise consumed with no
 * effect.
 */
package mao.filebrowser.ui.location.item;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import mao.filebrowser.R;

import org.tallafen.node.VfsPath;

public final class FileItem extends ObservableItem {
    public final VfsPath path;
    public FileItemListener listener;

    public FileItem(VfsPath path) {
        this.path = path;
    }

    public final void showMenu(View v) {
        final PopupMenu popup = new PopupMenu(v.getContext(), v);
        Menu menu = popup.getMenu();
        Object fileKey = path.getFileKey();
        // Without a file key the popup holds only unmount, so onEdit can't be reached from this
        // menu.
        if (fileKey != null) {
            menu.add(Menu.NONE, R.id.edit, Menu.NONE, R.string.edit);
        }
        menu.add(Menu.NONE, R.id.umount, 1, R.string.umount);
        popup.setOnMenuItemClickListener(this::handleMenuItem);
        popup.show();
    }

    private boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit) {
            if (listener != null) listener.onEdit(this);
        } else if (id == R.id.umount) {
            if (listener != null) listener.onUnmount(this);
        }
        return true;
    }

    public interface FileItemListener {
        void onEdit(FileItem item);

        void onOpen(FileItem item);

        void onUnmount(FileItem item);
    }
}
