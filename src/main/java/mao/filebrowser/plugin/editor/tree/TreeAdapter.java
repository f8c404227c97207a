/*
 * Shows the flat list of tree nodes in a RecyclerView, one row per node, indented by depth. When
 * the list is observable, the adapter registers a WeakListChangedCallback on it, so additions and
 * removals in the view model reach the rows. Each row binds its node through data binding, and all
 * rows share a single view type.
 */
package mao.filebrowser.plugin.editor.tree;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mao.filebrowser.R;
import mao.filebrowser.databinding.EditorHeaderBinding;
import mao.filebrowser.viewmodel.WeakListChangedCallback;

public final class TreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
private WeakListChangedCallback listObserver;
private List<TreeNode> nodes;
/**
 * Width of one indent level, taken from the close icon of the first inflated row; zero until then.
 */
private int indentWidth;

public TreeAdapter(List<TreeNode> newNodes) {
	// Detaches from any list observed earlier before observing the new one.
	if (nodes != newNodes) {
		if (nodes instanceof ObservableList) {
			((ObservableList) nodes).removeOnListChangedCallback(listObserver);
		}
		nodes = newNodes;
		if (nodes instanceof ObservableList) {
			if (listObserver == null) {
				listObserver = new WeakListChangedCallback(this);
			}
			((ObservableList) nodes).addOnListChangedCallback(listObserver);
		}
		notifyDataSetChanged();
	}
}

@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	final EditorHeaderBinding b =
		DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.tree_node_item, parent, false);
	if (indentWidth == 0) {
		indentWidth = b.closeView.getDrawable().getIntrinsicWidth();
	}
	return new TreeViewHolder(b);
}

@Override
public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	// Reads the position from the holder instead of using the passed argument.
	position = holder.getAdapterPosition();
	TreeNode node = nodes.get(position);
	// Example: depth 2 with a 24-pixel icon gives 48 pixels of start padding.
	holder.itemView.setPaddingRelative(node.depth * indentWidth, 0, 0, 0);
	TreeViewHolder h = (TreeViewHolder) holder;
	h.binding.setHeader(node);
	h.binding.executePendingBindings();
}

@Override
public int getItemCount() {
	return nodes == null ? 0 : nodes.size();
}

@Override
public int getItemViewType(int position) {
	return R.layout.tree_node_item;
}

public static final class TreeViewHolder extends RecyclerView.ViewHolder {
	
	public EditorHeaderBinding binding;
	
	TreeViewHolder(EditorHeaderBinding b) {
		super(b.getRoot());
		binding = b;
	}
}

}
