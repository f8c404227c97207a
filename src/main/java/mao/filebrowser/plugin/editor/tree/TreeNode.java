/*
 * One row of the project tree: a path, its depth and parent, and whether it is a file or an
 * expandable folder. Expansion changes are published as property 41, which the tab view model
 * observes to load or drop the children. Folder rows offer a popup menu whose choices go to the
 * listener.
 */
package mao.filebrowser.plugin.editor.tree;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.databinding.BaseObservable;

import mao.filebrowser.R;

import org.tallafen.node.VfsPath;

public final class TreeNode extends BaseObservable {
	public TreeNodeListener listener;
	
	public final int depth;
	/**
	 * Null for roots; equality and hashing walk this chain.
	 */
	public TreeNode parent;
	public final VfsPath path;
	public boolean expanded;
	public final boolean file;
	
	public TreeNode(TreeNode parent, int depth, boolean file, VfsPath path) {
		this.parent = parent;
		this.depth = depth;
		this.file = file;
		this.path = path;
	}
	
	public void setExpanded(boolean expand) {
		if (expanded != expand) {
			expanded = expand;
			notifyPropertyChanged(41);
		}
	}
	
	public boolean isRoot() {
		return parent == null;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		TreeNode node = (TreeNode) o;
		
		// Equal only when the paths match at every level up to the root, so the same path under
		// two different roots gives unequal nodes.
		return (parent != null ? parent.equals(node.parent) : node.parent == null)
			&& path.pathEquals(node.path);
	}
	
	@Override
	public int hashCode() {
		int result = parent != null ? parent.hashCode() : 0;
		result = 31 * result + path.hashCode();
		return result;
	}
	
	/**
	 * Files get no menu and return false. Folders get new file and new folder, and roots also get
	 * remove project folder. Returns true once the menu is shown.
	 */
	public boolean showMenu(View anchor) {
		if (file) {
			return false;
		}
		PopupMenu m = new PopupMenu(anchor.getContext(), anchor);
		if (isRoot()) {
			m.getMenu().add(0, R.id.remove_project_folder, 0, R.string.remove_project_folder);
		}
		m.getMenu().add(0, R.id.new_file, 0, R.string.new_file);
		m.getMenu().add(0, R.id.new_folder, 0, R.string.new_folder);
		m.setOnMenuItemClickListener(this::onMenuItemSelected);
		m.show();
		return true;
	}
	
	private boolean onMenuItemSelected(MenuItem i) {
		switch (i.getItemId()) {
			case R.id.new_file:
				if (listener != null) listener.onNewFile(this);
				break;
			case R.id.new_folder:
				if (listener != null) listener.onNewFolder(this);
				break;
			case R.id.remove_project_folder:
				if (listener != null) listener.onNodeRemove(this);
				break;
		}
		// Every item counts as handled, including ids that match no case.
		return true;
	}
	
	/**
	 * Callbacks for tree actions, implemented by TabsViewModel.
	 */
	public interface TreeNodeListener {
		void onNewFile(TreeNode node);
		void onNewFolder(TreeNode node);
		void onNodeOpen(TreeNode node);
		void onNodeRemove(TreeNode node);
	}
}
