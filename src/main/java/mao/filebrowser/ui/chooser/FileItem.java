/*
 * One row of the chooser list: a path, its display name, a directory flag and the listener that
 * receives its clicks.
 */
package mao.filebrowser.ui.chooser;

import androidx.databinding.BaseObservable;

import org.tallafen.node.VfsPath;

public final class FileItem extends BaseObservable {
	public final String name;
	public final VfsPath file;
	public final boolean isParent;
	public ItemClickListener listener;

	public FileItem(VfsPath file, String name, boolean dir) {
		this.file = file;
		this.name = name;
		isParent = dir;
	}

	public interface ItemClickListener {
		void onItemClick(FileItem item);
	}
}
