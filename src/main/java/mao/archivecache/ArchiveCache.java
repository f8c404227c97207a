/*
 * Keeps a single process-wide registry of mounted archives, set up once by register and read
 * through getInstance. Each mounted archive is an ArchiveNode keyed by its origin file. It is
 * nested under the node whose mount path contains that origin, so an archive opened from inside
 * another mounted archive becomes its child. addArchive and addRarArchive choose a free mount path
 * under archives/ and build a backend over a temp directory. openArchive then mounts the backend
 * and records the node. Tree access goes through synchronized instance methods.
 */
package mao.archivecache;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mao.archive.ArchiveFileSystem;
import mao.archive.NameProvider;
import mao.archive.SevenZipArchive;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.tallafen.node.BackendResource;
import org.tallafen.node.Cancellation;
import org.tallafen.node.IoUtils;
import org.tallafen.node.TempDirectory;
import org.tallafen.node.VfsPath;
import org.tallafen.node.VirtualFileSystem;
import org.tallafen.node.backend.CloseableResource;
import org.tallafen.node.backend.FileBackend;

public class ArchiveCache {

	private static volatile ArchiveCache instance;
	/**
	 * Only the first call creates the instance; later calls with other arguments are ignored.
	 */
	public static void register(@NonNull VfsPath rootPath, @NonNull VirtualFileSystem storage) {
		if (instance == null) {
			synchronized (ArchiveCache.class) {
				if (instance == null) {
					instance = new ArchiveCache(rootPath, storage);
				}
			}
		}
	}
	/**
	 * Throws NullPointerException until register has been called.
	 */
	public static ArchiveCache getInstance() {
		if (instance == null) {
			synchronized (ArchiveCache.class) {
				if (instance == null) {
					throw new NullPointerException();
				} else {
					return instance;
				}
			}
		}
		return instance;
	}

	public final VfsPath rootPath;
	public final VirtualFileSystem storage;

	// 跟节点
	public final ArchiveNode rootNode = new ArchiveNode(Cancellation.root(), Cancellation.root(), null);

	private ArchiveCache(@NonNull VfsPath rootPath, @NonNull VirtualFileSystem storage) {
		this.rootPath = rootPath;
		this.storage = storage;
	}

	/**
	 * Tries "name", then "name-1", "name-2" and so on under archives/, returning the first one
	 * that does not exist.
	 */
	public synchronized VfsPath obtainArchiveLocation(String name) {
		VfsPath location = this.rootPath.resolve("archives");
		VfsPath ret = location.resolve(name);
		int i = 1;
		while (ret.exists()) {
			ret = location.resolve(name + "-" + i);
			i++;
		}
		return ret;
	}

	public VfsPath othersLocation(String name) {
		return this.rootPath.resolve("others").resolve(name);
	}

	public final synchronized boolean contains(VfsPath origin) {
		return findNode(this.rootNode, origin) != null;
	}

	/**
	 * The contains check here runs before the backend is built; openArchive checks again under the
	 * lock.
	 */
	public final void addArchive(ArchiveFormat format, VfsPath archiveFile, NameProvider nameProvider) throws IOException {
		if (contains(archiveFile)) {
			return;
		}
		VfsPath dest = obtainArchiveLocation(archiveFile.getName());
		TempDirectory extractDir = storage.tempDirFor(archiveFile.getName());
		ArchiveFileSystem archive = new ArchiveFileSystem(format, archiveFile.toFile(), "UTF-8", extractDir,
				archiveFile.isReadOnly(), nameProvider);
		openArchive(archive, dest, archiveFile);
	}

	public final void addRarArchive(ArchiveFormat format, VfsPath archiveFile) throws IOException {
		if (contains(archiveFile)) {
			return;
		}
		VfsPath dest = obtainArchiveLocation(archiveFile.getName());
		TempDirectory extractDir = storage.tempDirFor(archiveFile.getName());
		SevenZipArchive archive = new SevenZipArchive(format, archiveFile.toFile(), extractDir, archiveFile.isReadOnly());
		openArchive(archive, dest, archiveFile);
	}

	public final synchronized List<ArchiveNode> listNodes(@NonNull VfsPath origin) {
		ArchiveNode node = findNodeIn(this.rootNode, origin);
		if (node == null) {
			return Collections.emptyList();
		}
		List<ArchiveNode> vNodes = new ArrayList<>();
		collectNodesPostOrder(node, vNodes);
		return vNodes;
	}

	/**
	 * Matches against node.path, the mount location, and tests the starting node itself first;
	 * findNode instead matches children by origin key.
	 */
	private ArchiveNode findNodeIn(@NonNull ArchiveNode node, @NonNull VfsPath origin) {
		if (node.path.pathEquals(origin)) {
			return node;
		}
		for (ArchiveNode _node : node.children.values()) {
			ArchiveNode child = findNodeIn(_node, origin);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for a child whose key is the origin file; the starting node itself is
	 * never returned.
	 */
	public final synchronized ArchiveNode findNode(@NonNull ArchiveNode node, @NonNull VfsPath path) {
		if (node.children.containsKey(path)) {
			return node.children.get(path);
		}
		for (ArchiveNode _node : node.children.values()) {
			ArchiveNode child = findNode(_node, path);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Walks up from origin until some ancestor equals a mounted path. For example, origin
	 * archives/a.zip/inner.zip nests under the node mounted at archives/a.zip. If no ancestor
	 * matches, the node goes under rootNode.
	 */
	private synchronized void insertNode(@NonNull VfsPath path, @NonNull VfsPath origin, @NonNull CloseableResource closeable) {
		ArchiveNode parent = null;
		VfsPath _path = origin;
		while (_path != null) {
			parent = findNodeIn(this.rootNode, _path);
			if (parent != null) {
				break;
			}
			_path = _path.getParent();
		}
		if (parent == null) {
			parent = this.rootNode;
		}
		ArchiveNode node = new ArchiveNode(path, origin, closeable);
		parent.children.put(origin, node);
	}

	/**
	 * Detaches the first node found with that origin key and returns it with its subtree attached;
	 * nothing is closed here.
	 */
	public final synchronized ArchiveNode removeNode(ArchiveNode node, @NonNull VfsPath origin) {
		if (node.children.containsKey(origin)) {
			return node.children.remove(origin);
		}
		for (ArchiveNode _node : node.children.values()) {
			ArchiveNode child = removeNode(_node, origin);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	public final synchronized void openArchive(@NonNull FileBackend archive, @NonNull VfsPath path, @NonNull VfsPath origin) throws IOException {
		// If another caller already registered this origin, the new backend is closed and the
		// existing mount is kept.
		if (contains(origin)) {
			IoUtils.closeQuietly(archive);
			return;
		}
		Closeable resource;
		try {
			resource = Cancellation.mount(path, archive);
		} catch (Throwable e) {
			// the backend is only released when mounting fails
			IoUtils.closeQuietly(archive);
			throw e;
		}
		// Bundles the backend, the mount handle and a hook that refreshes the origin path, so
		// closing the node releases all three.
		insertNode(path, origin, new BackendResource(archive, resource, new Closeable() {

			@Override
			public void close() {
				origin.refresh();
			}
		}));
	}

	/**
	 * Pre-order traversal, so the starting node is always the first element.
	 */
	private static void collectNodes(@NonNull ArchiveNode node, @NonNull List<ArchiveNode> vNodes) {
		vNodes.add(node);
		for (ArchiveNode _node : node.children.values()) {
			collectNodes(_node, vNodes);
		}
	}

	// 后序遍历
	private static void collectNodesPostOrder(ArchiveNode node, List<ArchiveNode> vNodes) {
		for (ArchiveNode _node : node.children.values()) {
			collectNodesPostOrder(_node, vNodes);
		}
		vNodes.add(node);
	}

	public final synchronized List<VfsPath> listPaths() {
		List<ArchiveNode> vNodes = new ArrayList<>();
		collectNodes(this.rootNode, vNodes);
		List<VfsPath> origins = new ArrayList<>(vNodes.size());
		for (ArchiveNode node : vNodes) {
			origins.add(node.path);
		}
		// Index 0 is always rootNode, because collectNodes adds the starting node first.
		origins.remove(0);
		return origins;
	}

	public interface ArchiveListener {

		boolean isReady();
		boolean accepts(VfsPath origin);
		void discard(VfsPath origin);
	}

	public static final class ArchiveNode implements Closeable {

		/**
		 * Makes close run its closeable at most once, whether it is reached through an explicit
		 * call or through finalize.
		 */
		volatile boolean closed;
		public final VfsPath path;
		public final VfsPath key;
		final Map<VfsPath, ArchiveNode> children = new HashMap<>();
		final Closeable closeable;

		ArchiveNode(VfsPath path, VfsPath key, Closeable closeable) {
			this.path = path;
			this.key = key;
			this.closeable = closeable;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ArchiveNode that = (ArchiveNode) o;
			// Nodes compare equal by mount path alone; key and children are ignored.
			return this.path.pathEquals(that.path);
		}

		@Override
		public void close() throws IOException {
			if (this.closed) {
				return;
			}
			this.closed = true;
			if (this.closeable != null) {
				this.closeable.close();
			}
		}

		@Override
		protected void finalize() throws IOException {
			close();
		}
	}
}
