/*
 * Presents a saved remote device as a storage entry. Its name comes from the device's display
 * name, and its description is the URI's scheme and authority. Its path lies under the archive
 * cache's clouds folder. Edit and remove menu choices go to the inherited listener. The item
 * reports zero usage and cannot be edited.
 */
package mao.filebrowser.ui.location.item;

import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import mao.archivecache.ArchiveCache;
import mao.filebrowser.R;
import mao.filebrowser.db.entity.RemoteDevice;

import org.tallafen.node.VfsPath;

public final class ServerItem extends StorageItem {
    public RemoteDevice entity;

    public ServerItem(RemoteDevice entity) {
        super(entity.displayName);
        this.entity = entity;
    }

    // 显示uri的协议和网络地址（含端口）
    @Override
    public final String getDescription() {
        Uri uri = entity.uri;
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    @Override
    public final void showMenu(View v) {
        final PopupMenu popup = new PopupMenu(v.getContext(), v);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, R.id.edit, Menu.NONE, R.string.edit);
        menu.add(Menu.NONE, R.id.remove, Menu.NONE, R.string.remove);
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

    @Override
    public final VfsPath getPath() {
        String displayName = entity.displayName;
        // Two devices with the same display name resolve to the same folder.
        return ArchiveCache.getInstance().rootPath.resolve("clouds").resolve(displayName);
    }

    @Override
    public final boolean canEdit() {
        return false;
    }

    @Override
    public final int usedPercent() {
        return 0;
    }
}
