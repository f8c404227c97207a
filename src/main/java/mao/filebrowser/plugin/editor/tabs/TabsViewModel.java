/*
 * Keeps the open editor tabs, the active tab and the project tree shown beside them. Tabs are
 * looked up by path and created on demand. Closing a tab selects its neighbour, and closing the
 * last one finishes the activity. The tree is a flat observable list in display order: expanding a
 * folder lists its children on the scheduled executor and inserts them right after it, and
 * collapsing removes every node below it. This view model is each node's listener; it turns menu
 * actions into dialogs and reloads a folder after a file or folder is created in it.
 */
package mao.filebrowser.plugin.editor.tabs;

import android.os.Environment;
import android.text.TextUtils;

import androidx.databinding.Observable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mao.common.dialog.ConfirmDialog;
import mao.common.dialog.TextInputDialog;
import mao.filebrowser.R;
import mao.filebrowser.plugin.editor.TextEditorActivity;
import mao.filebrowser.plugin.editor.tree.TreeNode;
import mao.filebrowser.plugin.editor.tree.TreeNode.TreeNodeListener;
import mao.filebrowser.prefs.SortPreferences;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.ThemedActivity;
import mao.filebrowser.viewmodel.FileLoaders;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

public class TabsViewModel
extends ViewModel
implements TreeNodeListener {
/**
 * Path of the device's external storage directory.
 */
public static final VfsPath storageRoot = Cancellation.fromPath(
	Environment.getExternalStorageDirectory().getPath());

public final ObservableList<EditorDocument> documents;
/**
 * Holds the tab that was active before the latest switch.
 */
public final MutableLiveData<EditorDocument> currentPath;
public final ObservableField<EditorDocument> activeDocument;
public final ObservableBoolean loading;
public final ObservableBoolean saving;
public final TabCounter counter;

public CharSequence title = "";
public CharSequence subtitle = "";
public final ObservableList<TreeNode> treeNodes;
/**
 * Parent of untitled documents; isUnderVirtualCache tests paths against it.
 */
private VfsPath cacheDir;

/**
 * Attached to every node added to the tree. It reacts only to folder nodes and only to property
 * 41, which setExpanded fires. Expanding loads the children in the background and inserts them
 * when they are posted; collapsing removes all descendants.
 */
private Observable.OnPropertyChangedCallback nodeCallback = new Observable.OnPropertyChangedCallback() {
	@Override
	public void onPropertyChanged(Observable observable, int propertyId) {
		TreeNode node = (TreeNode) observable;
		if (!node.file) {
			if (propertyId == 41) {
				if (node.expanded) {
					MutableLiveData<List<TreeNode>> result =
						new MutableLiveData<>();
					BaseApp.getExecutors().scheduled.execute(() -> loadChildren(node, result));
					// If the folder is collapsed before the list arrives, insertChildren ignores
					// it.
					result.observeForever((Observer<List<TreeNode>>) nodes -> insertChildren(node, nodes));
				} else {
					removeDescendants(node);
				}
			}
		}
	}
};

public TabsViewModel() {
	cacheDir = Cancellation.fromPath("text-editor-virtual-cache");
	documents = new ObservableArrayList<>();
	treeNodes = new ObservableArrayList<>();
	currentPath = new MutableLiveData<>();
	activeDocument = new ObservableField<EditorDocument>();
	loading = new ObservableBoolean(false);
	saving = new ObservableBoolean(false);
	counter = new TabCounter();
	
	// Any change of the active tab clears both the loading and the saving flags.
	activeDocument.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable observable, int propertyId) {
			resetLoadingState();
		}
	});
}

/**
 * An index out of range selects nothing. For example, closing the only tab passes min(0, -1) = -1,
 * so the loop never matches.
 */
private void selectTab(int index) {
	for (int i = 0; i < documents.size(); ++i) {
		EditorDocument b = documents.get(i);
		if (i == index) {
			setActiveDocument(b);
		}
	}
}

public void setActiveDocument(EditorDocument b) {
	// Records the outgoing tab before switching.
	currentPath.setValue(activeDocument.get());
	activeDocument.set(b);
}

private void insertChildren(TreeNode header, List<TreeNode> newNodes) {
	// Skipped when the folder was collapsed while its children were loading.
	if (newNodes == null || !header.expanded) {
		return;
	}
	for (TreeNode node : newNodes) {
		node.addOnPropertyChangedCallback(nodeCallback);
		node.listener = this;
	}
	// Children go directly after their header, so the flat list keeps tree order. Example: a
	// header at index 3 with two children places them at 4 and 5.
	int p = treeNodes.indexOf(header);
	treeNodes.addAll(p + 1, newNodes);
}

private static void loadChildren(TreeNode parent, MutableLiveData<List<TreeNode>> r) {
	// Runs on the background executor. Entries are sorted by the sort preference and become nodes
	// one level deeper than the parent.
	List<VfsPath> children = parent.path.list();
	Collections.sort(children, SortPreferences.sortComparator());
	
	int childDepth = parent.depth + 1;
	List<TreeNode> lst = new ArrayList<>(children.size());
	for (VfsPath child : children) {
		boolean isFile = child.isFile();
		lst.add(new TreeNode(parent, childDepth, isFile, child));
	}
	r.postValue(lst);
}

/**
 * Removes every node whose parent chain reaches parent at any depth, but keeps parent itself.
 * Removed nodes lose the callback, so they stop reacting to expansion changes.
 */
private void removeDescendants(TreeNode parent) {
	for (Iterator<TreeNode> i = treeNodes.iterator(); i.hasNext();) {
		TreeNode node = i.next();
		// Equality compares the parent chain and the path, so this matches only the folder itself.
		if (parent.equals(node)) {
			continue;
		}
		// walk up the node's ancestors to see whether parent is among them
		TreeNode p = node;
		boolean isChild = false;
		while (p != null) {
			if (parent.equals(p)) {
				isChild = true;
				break;
			}
			p = p.parent;
		}
		if (isChild) {
			node.removeOnPropertyChangedCallback(nodeCallback);
			i.remove();
		}
	}
}

/**
 * Depth 0 with no parent makes a root; anything that is not a directory is treated as a file.
 */
private static void buildRootNode(VfsPath path, MutableLiveData<TreeNode> result) {
	boolean isFile = !path.isDirectory();
	result.postValue(new TreeNode(null, 0, isFile, path));
}

/**
 * Ignores a path that is already open as a root; otherwise builds the root in the background and
 * appends it to the end of the tree.
 */
public void openPath(VfsPath path) {
	for (TreeNode node : treeNodes) {
		if (node.isRoot() && node.path.pathEquals(path)) {
			return;
		}
	}
	MutableLiveData<TreeNode> result = new MutableLiveData<>();
	BaseApp.getExecutors().scheduled.execute(() -> buildRootNode(path, result));
	result.observeForever((Observer<TreeNode>) this::addRootNode);
}

private void addRootNode(TreeNode node) {
	if (node == null) return;
	
	node.addOnPropertyChangedCallback(nodeCallback);
	node.listener = this;
	treeNodes.add(node);
}

/**
 * Reuses a tab with an equal path, or adds one. Opening a new tab while the tree is empty also
 * opens the file's parent folder as a root. Either way the tab becomes active.
 */
public EditorDocument getOrCreateDocument(VfsPath path) {
	EditorDocument doc = findDocument(path);
	if (doc == null) {
		doc = createDocument(path);
		if (treeNodes.isEmpty()) {
			openPath(path.parent);
		}
	}
	setActiveDocument(doc);
	return doc;
}

public EditorDocument createUntitledDocument(String hint) {
	String name = hint;
	// Tries hint, then hint1, hint2 and so on until no tab uses the name. Example: with tabs
	// untitled and untitled1 open, hint untitled yields untitled2.
	for (int i = 1; ; name = hint + i, ++i) {
		VfsPath path = cacheDir.resolve(name);
		EditorDocument doc = findDocument(path);
		if (doc == null) {
			EditorDocument newDoc = createDocument(path);
			setActiveDocument(newDoc);
			return newDoc;
		}
	}
}

/**
 * True for documents created by createUntitledDocument.
 */
public boolean isUnderVirtualCache(VfsPath path) {
	return path.hasAncestor(cacheDir);
}

private EditorDocument findDocument(VfsPath path) {
	for (EditorDocument d : documents) {
		if (path.pathEquals(d.path)) return d;
	}
	return null;
}

public void resetLoadingState() {
	loading.set(false);
	saving.set(false);
}

private EditorDocument createDocument(VfsPath p) {
	EditorDocument doc = new EditorDocument(p);
	documents.add(doc);
	return doc;
}

/**
 * Releases the document, then selects the tab now at the same index, or the last tab if the closed
 * one was last. Example: closing index 2 of 3 tabs selects min(2, 1) = 1.
 */
public void closeDocument(VfsPath path) {
	EditorDocument editor = findDocument(path);
	if (editor != null) {
		int index = documents.indexOf(editor);
		documents.remove(editor);
		editor.setDocument(null);
		selectTab(Math.min(index, documents.size() - 1));
		// Closing the last tab finishes the front activity.
		if (documents.isEmpty()) {
			// close activity
			ThemedActivity.current.finish();
		}
	}
}

/**
 * Only file nodes, and only while the editor activity is in front, get a confirm dialog; the file
 * opens on a positive answer.
 */
@Override public void onNodeOpen(TreeNode node) {
	if (node.file) {
		VfsPath file = node.path;
		ThemedActivity current = ThemedActivity.current;
		if (current instanceof TextEditorActivity) {
			TextEditorActivity ta = (TextEditorActivity) current;
			ConfirmDialog dialog = ConfirmDialog.newInstance(
				ta.getString(R.string.editor_open_file),
				file.buildPath());
			dialog.result.observe(ta, result -> openIfConfirmed(ta, file, result));
			ThemedActivity.showFragment(dialog, null);
		}
	}
}

private static void openIfConfirmed(TextEditorActivity activity, VfsPath f, Boolean b) {
	// A null answer counts as no.
	if (b != null && b) {
		activity.drawer.closeDrawers();
		activity.openFile(f);
	}
}

@Override
public void onNodeRemove(TreeNode node) {
	// Descendants are removed first, because removeDescendants skips the node itself.
	removeDescendants(node);
	treeNodes.remove(node);
}

/**
 * Collapsing and then re-expanding makes nodeCallback drop the children and load them again. A
 * collapsed folder is left as it is.
 */
private static void reloadNode(TreeNode node) {
	if (node.expanded) {
		node.setExpanded(false);
		node.setExpanded(true);
	}
}

@Override public void onNewFile(TreeNode node) {
	TextInputDialog newFileDialog =
		TextInputDialog.newInstance(
			BaseApp.getAppResources().getString(R.string.create_file),
			BaseApp.getAppResources().getString(R.string.create_file_input_hint), "");
	newFileDialog.result.observe(ThemedActivity.current, result -> createFileNamed(node, result));
	newFileDialog.show(ThemedActivity.current.getSupportFragmentManager(), null);
}

private void createFileNamed(TreeNode node, CharSequence name) {
	// Cancelled or empty input creates nothing.
	if (TextUtils.isEmpty(name)) {
		return;
	}
	// Passes false, where createFolderNamed passes true.
	FileLoaders
		.createEntryAsync(false, BaseApp.getExecutors().scheduled, node.path, name.toString())
		.observe(ThemedActivity.current, result -> onFileCreated(node, result));
}

private void onFileCreated(TreeNode node, FileLoaders.LoadResult result) {
	if (result.isSuccess()) {
		reloadNode(node);
	}
}

@Override public void onNewFolder(TreeNode node) {
	TextInputDialog newFolderDialog =
		TextInputDialog.newInstance(
			BaseApp.getAppResources().getString(R.string.create_folder),
			BaseApp.getAppResources().getString(R.string.create_folder_input_hint), "");
	newFolderDialog.result.observe(ThemedActivity.current, result -> createFolderNamed(node, result));
	newFolderDialog.show(ThemedActivity.current.getSupportFragmentManager(), null);
}

private void createFolderNamed(TreeNode node, CharSequence name) {
	if (TextUtils.isEmpty(name)) {
		return;
	}
	FileLoaders
		.createEntryAsync(
			true, BaseApp.getExecutors().scheduled, node.path, name.toString())
		.observe(ThemedActivity.current, result -> onFolderCreated(node, result));
}

private void onFolderCreated(TreeNode node, FileLoaders.LoadResult result) {
	if (result.isSuccess()) {
		reloadNode(node);
	}
}
/**
 * Closes by path, so the tab whose path equals the editor's path is the one closed.
 */
public void closeEditor(EditorDocument editor) { closeDocument(editor.path); }
}
