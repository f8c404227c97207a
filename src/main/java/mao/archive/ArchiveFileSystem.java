/*
 * Presents an archive opened through 7-Zip-JBinding as a FileBackend. The constructor opens the
 * archive, using VolumeCallback for split .7z.001 sets, and indexArchive builds a tree of Node
 * objects from item paths decoded by ItemWrapper. Reads extract one item on demand, either into a
 * temp file kept on its Node or, for openInput, through a pipe that ExtractRunnable fills on a
 * pool thread. Creates, deletes and renames change only the tree and set state.hidden, while
 * writes go to temp files whose timestamps getExtra compares to detect edits. On close, when
 * state.directory and state.modified are false and isRemote reports a change, flush rewrites the
 * archive through ArchiveWriter and then replaces the archive file.
 */
package mao.archive;

import android.os.AsyncTask;
import android.util.SparseArray;

import bridetro.system.StructStat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.IArchiveOpenVolumeCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutFeatureSetLevel;
import net.sf.sevenzipjbinding.IOutFeatureSetMultithreading;
import net.sf.sevenzipjbinding.IOutItemAllFormats;
import net.sf.sevenzipjbinding.IOutItemBase;
import net.sf.sevenzipjbinding.IOutUpdateArchive;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.impl.VolumedArchiveInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.Cancellation;
import org.tallafen.node.IoUtils;
import org.tallafen.node.Logger;
import org.tallafen.node.TempDirectory;
import org.tallafen.node.VfsPath;
import org.tallafen.node.backend.FileBackend;
import org.a.a.mount.PathSegments;

/**
 * 压缩包文件系统，实现对压缩包文件访问的类。
 * 主要通过 7zip 类库，支持大量常见压缩格式的处理。
 *
 * 在压缩包内容上构造一层模拟文件系统，使压缩包的行为跟文件系统一样。
 */
public final class ArchiveFileSystem implements FileBackend {
	/**
	 * Set by the first close call, so any later call returns at once.
	 */
	private volatile boolean closed = false;

	/**
	 * Root of the directory tree; indexArchive swaps in a new one, and flush works on a local copy
	 * of this field.
	 */
	private Node currentRoot;
	/**
	 * Original archive items keyed by decoded path; flush uses it to tell original items from new
	 * ones and to find removed ones, and its size is the first index given to new items.
	 */
	private Map<String, ISimpleInArchiveItem> itemMap;
	// 建立过临时文件的节点，不一定实际改动了。
	// 只有 getExtra 时检查这些节点是否改动。
	private final Set<Node> dirtyNodes = Collections.synchronizedSet(new HashSet<>());

	private final File archiveFile;
	private final TempDirectory tempDir;
	/**
	 * Shared with ExtractRunnable: alias is tried as the extraction password before source, hidden
	 * marks tree changes, and directory is what isReadOnly reports.
	 */
	final ArchiveEntry state;
	/**
	 * Set only for split .7z.001 sets, where inStream stays null; both may be null when closed
	 * quietly.
	 */
	private VolumeCallback volumeCallback;
	/**
	 * Package-visible so ExtractRunnable can extract from it.
	 */
	IInArchive inArchive;
	private IInStream inStream;


	/**
	 * Opens the archive and builds the first index; on a SevenZipException or RuntimeException
	 * everything opened so far is closed before rethrowing. passwords supplies the text for
	 * encrypted headers and items.
	 */
	public ArchiveFileSystem(ArchiveFormat format,
							  File archiveFile,
							  String encoding,
							  TempDirectory tempDir,
							  boolean readOnly,
							  NameProvider passwords)
		throws FileNotFoundException, SevenZipException {
		this.archiveFile = archiveFile;
		this.tempDir = tempDir;

		// 重写 ArchiveEntry.setName：用传入的编码重新建立索引。
		this.state = new ArchiveEntry(encoding, readOnly || !format.isOutArchiveSupported()) {
			@Override
			public final void setName(String name) {
				// The new name value is used as the encoding for decoding item paths, so setting
				// it rebuilds the whole tree, replacing nodes added since the last index.
				this.name = name;
				try {
					indexArchive(archiveFile, name, tempDir);
				}
				catch (SevenZipException e) {
					// setName declares no checked exception, so sneakyThrow lets the
					// SevenZipException out unchanged.
					throw sneakyThrow(e);
				}
			}
		};
		this.state.source = passwords;

		// 如果该格式支持写，读写都封装在 IInArchive 里
		OpenCallback openCallback = new OpenCallback(passwords);

		try {
			// Only a first volume named *.7z.001 is opened as a split set; VolumedArchiveInStream
			// asks volumeCallback for the later parts by file name.
			if (format == ArchiveFormat.SEVEN_ZIP && archiveFile.getName().endsWith(".7z.001")) {
				volumeCallback = new VolumeCallback();
				inArchive = SevenZip.openInArchive(ArchiveFormat.SEVEN_ZIP, new VolumedArchiveInStream(archiveFile.getAbsolutePath(), volumeCallback), openCallback);
			}
			else {
				inStream = new RandomAccessFileInStream(new RandomAccessFile(archiveFile, "r"));
				inArchive = SevenZip.openInArchive(format, inStream, openCallback);
			}

			indexArchive(archiveFile, encoding, tempDir);
		}
		catch (SevenZipException | RuntimeException e) {
			IoUtils.closeQuietly(inArchive);
			IoUtils.closeQuietly(inStream);
			IoUtils.closeQuietly(volumeCallback);
			throw e;
		}
	}

	/**
	 * Builds the new tree and map in locals and assigns both fields only after every item is
	 * inserted, so a SevenZipException midway leaves the previous index in place.
	 */
	private synchronized void indexArchive(File archiveFile, String encoding, TempDirectory tempDir) throws SevenZipException {
		// 创建新索引替换原树。
		ISimpleInArchive simpleArchive = inArchive.getSimpleInterface();
		// The root has an empty name and no item; Node.getPath and collectNodes rely on that.
		Node newRoot = new Node(null, new HashMap<>(), "", null);
		Map<String, ISimpleInArchiveItem> newMap = new HashMap<>();
		for (ISimpleInArchiveItem item : simpleArchive.getArchiveItems()) {
			ItemWrapper wrapper = new ItemWrapper(item, encoding);
			insertItem(newRoot, wrapper);
			// Keyed by the decoded path, the same string flush compares against
			// node.item.getPath().
			newMap.put(wrapper.getPath(), wrapper);
		}
		currentRoot = newRoot;
		itemMap = newMap;
		Logger.debug("Created archive filesystem for file %s in temp dir %s", archiveFile, tempDir);
	}

	/**
	 * Walks the item path one segment at a time, creating missing folders on the way; intermediate
	 * folders get no item, and only the last segment carries it, as a folder when isFolder is
	 * true, else as a file with null children. Returns the node reached for the last segment
	 * walked, which may be one that already existed, or null if no segment was walked. Example:
	 * 'a/b.txt' into an empty root makes folder 'a' without item and file 'b.txt' under it.
	 */
	private static Node insertItem(Node root, ISimpleInArchiveItem item) throws SevenZipException {
		Node parent = root;
		Iterator<String> parts = PathSegments.split(item.getPath()).iterator();
		while (parts.hasNext()) {
			String name = parts.next();
			// A '.' or '..' segment ends the walk, and later segments are ignored.
			if (PathSegments.isCurrentDir(name) || PathSegments.isParentDir(name)) {
				break;
			}

			// 获取父级文件夹的 children 映射
			Map<String, Node> children = parent.children;
			// children is null for a file, so nothing can be placed below it and the walk stops
			// there.
			if (children == null) {
				break;
			}

			// 从父级的 children 映射查找该名称
			Node child = children.get(name);
			if (child == null) {
				if (parts.hasNext()) {
					// 仍有剩余部分，该 name 必须是个文件夹。
					parent = new Node(parent, new HashMap<>(), name, null);
				}
				else {
					if (item.isFolder()) {
						parent = new Node(parent, new HashMap<>(), name, item);
					}
					else {
						parent = new Node(parent, null, name, item);
					}
				}
				children.put(name, parent);
			}
			else {
				// An existing node is reused as is, so an explicit folder item arriving after its
				// implicit folder leaves the item-less node in place.
				parent = child;
			}
		}

		return parent == root ? null : parent;
	}

	@Override
	public final File getFile(VfsPath rootPath, VfsPath path) throws IOException {
		Node node = findNodeOrThrow(rootPath, path);
		if (node.isDirectory()) {
			throw new IOException("Can't get archive directory!");
		}

		File file = node.file;
		if (file != null && file.exists()) {
			return file;
		}

		// 只锁节点，其他操作互不锁定。
		synchronized (node) {
			// 上锁之后先 double check，之前可能有线程已经解压完成了文件。
			file = node.file;
			if (file == null || !file.exists()) {
				// The temp file mirrors the path inside the archive; a name already taken gets a fresh file.
				file = createTempFile(path.relativePath(rootPath));
				// VirtualItem reports -1, so a node that exists only in the tree can't be
				// extracted.
				int itemIndex = node.item.getItemIndex();
				if (itemIndex == -1) {
					throw new IOException("Can't get archive item: " + node.name);
				}
				try (RandomAccessFile stream = new RandomAccessFile(file, "rw")) {
					// No progress callback is given, so this extraction isn't checked against
					// Cancellation; the password comes from state.alias, then state.source.
					ExtractCallback callback = new ExtractCallback(new RandomAccessFileOutStream(stream), null, state.alias, state.source);
					inArchive.extract(new int[] {itemIndex}, false, callback);
					// result stays null if the library never reports one, which also fails this
					// check.
					if (callback.result != ExtractOperationResult.OK)
						throw new IOException("Get archive item exception: " + callback.result.name());
				}
				catch (SevenZipException e) {
					throw sneakyThrow(e);
				}
				// 解压成功才记录临时文件，失败的下次重新解压。
				node.setFile(file, file.lastModified());
				// Recording the file's own timestamp keeps isModified false until someone writes
				// to it; dirtyNodes lets getExtra find it later.
				dirtyNodes.add(node);
			}
			return file;
		}
	}

	@Override
	public final File getWritableFile(VfsPath rootPath, VfsPath path) throws IOException {
		// Items larger than 10485760 bytes (10 MiB) give null instead of being extracted; getSize
		// uses the temp file length when one exists.
		if (getSize(rootPath, path) > 10485760L) {
			return null;
		}
		return getFile(rootPath, path);
	}

	@Override
	public final InputStream openStream(VfsPath rootPath, VfsPath path) throws IOException {
		// Same 10 MiB limit as getWritableFile; smaller items go through openInput.
		if (getSize(rootPath, path) > 10485760L) {
			return null;
		}
		return openInput(rootPath, path);
	}

	@Override
	public final InputStream openInput(VfsPath rootPath, VfsPath path) throws IOException {
		Node node = findNodeOrThrow(rootPath, path);
		if (node.isDirectory()) {
			throw new IOException("Can't get archive directory!");
		}

		// 已有临时文件时直接读取临时文件
		File file = node.file;
		if (file != null && file.exists()) {
			return new FileInputStream(file);
		}

		// 否则在后台线程解压到管道，立即返回管道的读取端
		synchronized (node) {
			// 上锁之后先 double check，之前可能有线程已经解压完成了文件。
			file = node.file;
			if (file != null && file.exists()) {
				return new FileInputStream(file);
			}
			int itemIndex = node.item.getItemIndex();
			if (itemIndex == -1) {
				throw new IOException("Can't read archive item: " + node.name);
			}

			// 65536 matches the most ExtractPipeStream passes to the pipe per write, and the pipe
			// is connected before the task can start writing.
			ExtractPipeInput fileStream = new ExtractPipeInput(65536);
			final PipedOutputStream pipe = new PipedOutputStream(fileStream);
			// The reader gets bytes as they are extracted. After a failed extraction it gets the
			// error instead of end of stream.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new ExtractRunnable(this, pipe, itemIndex, fileStream));
			return fileStream;
		}
	}

	@Override
	public final OutputStream openOutput(VfsPath rootPath, VfsPath path) throws IOException {
		Node node = findNode(rootPath, path);
		if (node == null) {
			node = createNode(rootPath, path, false);
			if (node == null) {
				throw new FileNotFoundException(path.getPath());
			}
		}

		// 状态图：
		// 文件不存在		节点不存在
		// 文件存在，无改动		节点建立了文件，没改动文件时间
		// 文件存在，有改动	节点建立了文件，改动了文件时间

		// 节点里保存过临时文件时直接写入该文件
		File file = node.file;
		// FileOutputStream truncates, so writing replaces whatever the temp file held.
		if (file != null) {
			return new FileOutputStream(file);
		}

		// 只锁创建文件，其他操作不锁
		synchronized (node) {
			// 上锁之后先 double check，之前可能有线程已经创建完成了文件。
			file = node.file;
			if (file != null) {
				return new FileOutputStream(file);
			}
			else {
				String nodePath = path.relativePath(rootPath); // 压缩包里文件路径（包括后缀）
				// A new empty temp file; the original item is not extracted first, so the stream
				// starts from zero bytes.
				file = createTempFile(nodePath);
				// 不保存修改时间，比较容易判断文件改过
				node.setFile(file, 0);
				// With fileTime 0, isModified is true as soon as the file has any timestamp, even
				// if nothing is written.
				dirtyNodes.add(node);
				return new FileOutputStream(file);
			}
		}
	}

	/**
	 * Synchronized on the file system so two callers can't insert the same path. Returns null if
	 * the path already exists or nothing could be inserted. Any insert sets state.hidden, which
	 * getExtra and isRemote treat as the change flag.
	 */
	private synchronized Node createNode(VfsPath rootPath, VfsPath path, boolean isDirectory) {
		// Checked again under the lock so two callers can't both insert the same path.
		Node node = findNode(rootPath, path);
		if (node != null) {
			return null;
		}

		try {
			// The VirtualItem keeps the path relative to rootPath; flush finds it missing from
			// itemMap and adds the node as a new entry.
			node = insertItem(currentRoot, new VirtualItem(path.relativePath(rootPath), isDirectory));
		}
		catch (SevenZipException e) {
			throw sneakyThrow(e);
		}
		if (node != null) {
			state.hidden = true;
		}
		return node;
	}

	@Override
	public final boolean createFile(VfsPath rootPath, VfsPath path) throws IOException {
		// Creates the node and an empty temp file whose own timestamp is recorded, so it isn't
		// counted as modified, yet flush still adds it because its path is not in itemMap. Returns
		// false when the path already exists.
		Node node = createNode(rootPath, path, false);
		if (node != null) {
			synchronized (node) {
				File file = createTempFile(node.item.getPath());
				node.setFile(file, file.lastModified());
			}
		}
		return node != null;
	}

	@Override
	public final boolean createDirectory(VfsPath rootPath, VfsPath path) {
		// A new folder node with an empty child map and a VirtualItem; only state.hidden records
		// the change.
		return createNode(rootPath, path, true) != null;
	}

	@Override
	public final boolean chmod(VfsPath rootPath, VfsPath path, int permission) {
		// Permissions aren't stored, so this reports failure for every path.
		return false;
	}

	@Override
	public final String readLink(VfsPath rootPath, VfsPath path) {
		return null;
	}

	@Override
	public final boolean isVirtual(VfsPath rootPath, VfsPath path) {
		return false;
	}

	@Override
	public final boolean copyTo(VfsPath rootPath, VfsPath path, VfsPath localPath, CopyProgressCallback callback) {
		if (!localPath.isLocal())
			return false;

		Node node = findNode(rootPath, path);
		if (node == null
		|| node.file != null
		|| node.isDirectory()) {
			return false;
		}

		try (RandomAccessFile stream = new RandomAccessFile(localPath.getPath(), "rw")) {
			stream.setLength(0);
			ExtractCallback extract = new ExtractCallback(new RandomAccessFileOutStream(stream), callback, state.alias, state.source);
			inArchive.extract(new int[] {node.item.getItemIndex()}, false, extract);
			if (extract.result != ExtractOperationResult.OK) {
				return false;
			}
			return true;
		}
		catch (SevenZipException e) {
			throw sneakyThrow(e);
		}
		catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public final boolean delete(VfsPath rootPath, VfsPath path) {
		if (rootPath.pathEquals(path)) {
			return false;
		}

		Node parent = findNode(rootPath, path.getParent());
		if (parent == null) {
			return false;
		}

		String nodeName = path.getName();
		Node child = parent.children.get(nodeName);
		if (child == null
		|| (child.children != null && !child.children.isEmpty())) {
			return false;
		}

		synchronized (this) {
			if (parent.children.remove(nodeName) == null) {
				return false;
			}

			state.hidden = true;
			// setFile deletes the temp file, and collectNodes no longer reaches the node, so flush
			// counts its original item as removed.
			child.setFile(null, 0);
			return true;
		}
	}

	@Override
	public final boolean moveTo(VfsPath rootPath, VfsPath oldPath, VfsPath newPath) {
		VfsPath parentPath = oldPath.getParent();
		if (!parentPath.pathEquals(newPath.getParent())) // 只支持在相同上级目录中改名
			return false;

		Node parent = currentRoot.findChild(rootPath, parentPath);
		if (parent == null)
			return false;

		Map<String,Node> children = parent.children;
		synchronized (this) {
			Node oldNode = children.remove(oldPath.getName());
			if (oldNode == null)
				return false;
			oldNode.name = newPath.getName();
			children.put(oldNode.name, oldNode);
			state.hidden = true;
			return true;
		}
	}

	@Override
	public final long getSize(VfsPath basePath, VfsPath path) {
		Node node = findNode(basePath, path);
		if (node == null) {
			return 0;
		}

		try {
			final File file = node.file;
			return file != null ?
				file.length() :
				(node.item == null ? 0 : node.item.getSize());
		}
		catch (SevenZipException e) {
			return 0;
		}
	}

	@Override
	public final long getLastModified(VfsPath basePath, VfsPath path) {
		Node node = findNode(basePath, path);
		if (node == null) {
			return 0;
		}

		try {
			final File file = node.file;
			if (file != null)
				return file.lastModified();
			if (node.item == null)
				return archiveFile.lastModified();
			// 没有时间的项目（如新建的文件夹）取 0。
			Date time = node.item.getLastWriteTime();
			return time != null ? time.getTime() : 0;
		}
		catch (SevenZipException e) {
			return 0;
		}
	}

	@Override
	public final boolean exists(VfsPath basePath, VfsPath path) {
		return findNode(basePath, path) != null;
	}

	@Override
	public final boolean isFile(VfsPath basePath, VfsPath path) {
		Node node = findNode(basePath, path);
		return node != null && !node.isDirectory();
	}

	@Override
	public final boolean isDirectory(VfsPath basePath, VfsPath path) {
		Node node = findNode(basePath, path);
		return node != null && node.isDirectory();
	}

	@Override
	public final boolean isCached(VfsPath basePath, VfsPath path) {
		Node node = findNode(basePath, path);
		try {
			return node != null && node.item != null && node.item.isEncrypted();
		}
		catch (SevenZipException e) {
			return false;
		}
	}

	@Override
	public final List<String> list(VfsPath basePath, VfsPath path) {
		Node node = findNode(basePath, path);
		if (node == null) {
			return Collections.emptyList();
		}

		Map<String, Node> children = node.children;
		if (children == null) {
			return Collections.emptyList();
		}

		Collection<Node> childNodes = children.values();
		List<String> childList = new ArrayList<>(childNodes.size());
		for (Node childNode : childNodes) {
			childList.add(childNode.name);
		}
		return childList;
	}

	private Node findNode(VfsPath rootPath, VfsPath path) {
		return currentRoot.findChild(rootPath, path);
	}

	private Node findNodeOrThrow(VfsPath basePath, VfsPath path) throws FileNotFoundException {
		Node node = currentRoot.findChild(basePath, path);
		if (node == null) {
			throw new FileNotFoundException(path.getPath());
		}
		return node;
	}

	@Override
	public final int getKind() {
		return 4;
	}

	@Override
	public final StructStat getStat(VfsPath pathBase, VfsPath path) {
		return null;
	}

	@Override
	public final Object getExtra() {
		if (state.directory || state.hidden)
			return state;
		// toArray on the synchronized set takes a snapshot, so nodes added by other threads during
		// the scan don't disturb the loop.
		for (Node node : dirtyNodes.toArray(new Node[0])) {
			// 按临时文件的修改时间判断节点是否改动过。
			if (node.isModified()) {
				state.hidden = true;
				break;
			}
		}
		return state;
	}

	@Override
	public final boolean isReadOnly() {
		return state.directory;
	}

	@Override
	public final boolean isRemote() {
		// 只读压缩包不判断是否改动过，否则取 ArchiveEntry.hidden，那是 getExtra 的结果。
		return !state.directory && ((ArchiveEntry)getExtra()).hidden; 
	}

	@Override
	public final void close() throws IOException {
		if (closed)
			return;
		closed = true;
		Logger.debug("Closing zip filesystem %s", archiveFile);

		try {
			if (!state.directory && !state.modified && isRemote()) {
				flush();
			}
		}
		finally {
			IoUtils.closeQuietly(inArchive);
			IoUtils.closeQuietly(inStream);
			IoUtils.closeQuietly(volumeCallback);
			IoUtils.closeQuietly(tempDir);

			// 顺便清空缓存
			itemMap.clear();
			dirtyNodes.clear();
		}
	}


	////////////////////////////////////////////////////////////////

	/**
	 * 将缓冲树的修改更新回压缩包文件。
	 */
	private synchronized void flush() throws IOException {
		Map<String, ISimpleInArchiveItem> itemMap = this.itemMap;
		Node currentRoot = this.currentRoot;

		List<Node> currentNodes = new ArrayList<>();
		collectNodes(currentRoot, currentNodes);

		// 被改名或改动过的原有节点
		SparseArray<Node> modifiedNodes = new SparseArray<>();
		// 需要添加到压缩包的节点
		SparseArray<Node> createdNodes = new SparseArray<>();
		Map<String, Node> currentPathNodes = new HashMap<>(currentNodes.size());

		// Example: with 5 original items the first new node is keyed 5, the next 6; ArchiveWriter
		// tells new from original by comparing with that count.
		int i = itemMap.size(); // 新添加的项目跟在原项目后面。
		for (Node node : currentNodes) {
			String path = node.item.getPath();

			// 记录当前所有节点
			currentPathNodes.put(path, node);

			// 原有项目只记录改名或改动过的节点
			if (itemMap.containsKey(path)) {
				// getPath differs from the item path after a rename; isModified covers content
				// edits.
				if (!node.getPath().equals(path) || node.isModified()) {
					// A rename is caught because node.getPath() is built from the current node
					// names while the item keeps its original path.
					modifiedNodes.append(node.item.getItemIndex(), node);
				}
			}
			else {
				createdNodes.append(i, node);
				i++;
			}
		}

		// 移除没有节点的原有项目
		SparseArray<ISimpleInArchiveItem> removedItems = new SparseArray<>();
		for (Map.Entry<String,ISimpleInArchiveItem> entry : itemMap.entrySet())
			if (!currentPathNodes.containsKey(entry.getKey())) {
				ISimpleInArchiveItem item = entry.getValue();
				// SparseArray keeps keys sorted whatever the insert order, which the index walk in
				// ArchiveWriter.createItem needs.
				removedItems.append(item.getItemIndex(), item);
			}


		// 获取目标压缩包的输出接口
		IOutUpdateArchive<IOutItemAllFormats> outArchive = inArchive.getConnectedOutArchive();
		if (outArchive instanceof IOutFeatureSetMultithreading) {
			// 线程数设为处理器核心数
			((IOutFeatureSetMultithreading)outArchive).setThreadCount(Runtime.getRuntime().availableProcessors());
		}
		if (outArchive instanceof IOutFeatureSetLevel) {
			((IOutFeatureSetLevel)outArchive).setLevel(1);
		}

		// Named after the archive inside tempDir; createTempFile picks another name if it is
		// taken.
		File tempFile = createTempFile(".temp-" + archiveFile.getName());
		try (RandomAccessFile raf = new RandomAccessFile(tempFile, "rw")) {
			try (ArchiveWriter arcUpdEnv = new ArchiveWriter(itemMap.size(), modifiedNodes, createdNodes, removedItems)) {
				// ArchiveWriter maps each output index back to an original item or a new node.
				outArchive.updateItems(new RandomAccessFileOutStream(raf), currentNodes.size(), arcUpdEnv);
			}
		}
		catch (SevenZipException e) {
			throw sneakyThrow(e);
		}
		// 更新成功才替换原压缩包。
		if (!tempFile.renameTo(archiveFile)) {
			// The temp folder may be on another filesystem: copy beside the archive, then rename.
			File copy = new File(archiveFile.getPath() + ".temp");
			// The copy is named after the archive path plus '.temp', so the final rename stays in
			// the archive's folder; if it fails the copy is deleted and IOException is thrown.
			IoUtils.copy(new FileInputStream(tempFile), new FileOutputStream(copy));
			if (!copy.renameTo(archiveFile)) {
				copy.delete();
				throw new IOException("Can't replace archive " + archiveFile);
			}
		}
	}

	/**
	 * Depth-first list of every file and every folder that has an item, each folder before its
	 * children; the root and implicit folders are left out, so only explicit entries are written.
	 */
	private static void collectNodes(Node node, List<Node> nodes) {
		if (node.isDirectory()) {
			// 不保存主目录项
			if (node.item != null)
				nodes.add(node);

			for (Node child : node.children.values()) {
				collectNodes(child, nodes);
			}
		}
		else {
			nodes.add(node);
		}
	}

	/**
	 * A name that is already taken gets a fresh file beside it, so no two callers share one.
	 */
	private File createTempFile(String name) throws IOException {
		// tempDir.resolve maps the archive path into the temp folder and mkdirs builds its
		// folders. Example: a second request for 'a/b.txt' while that file exists gets a name like
		// 'tmp<digits>-b.txt' in the same folder.
		File tempFile = tempDir.resolve(name);
		tempFile.getParentFile().mkdirs();
		if (!tempFile.createNewFile()) {
			tempFile = File.createTempFile("tmp", "-" + tempFile.getName(), tempFile.getParentFile());
		}
		return tempFile;
	}

	// 不声明地抛出受检异常，调用方照原样收到该异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}


	////////////////////////////////////////////////////////////////

	/**
	 * 解压单个项目到指定输出流的回调，同时提供解压密码。
	 */
	static final class ExtractCallback implements IArchiveExtractCallback, ICryptoGetTextPassword {
		private final ISequentialOutStream output;
		private final CopyProgressCallback progress;
		private final String password;
		private final NameProvider passwordProvider;
		/**
		 * Set by setOperationResult for the extracted item; null until then, which callers treat
		 * like a failure.
		 */
		ExtractOperationResult result;


		ExtractCallback(ISequentialOutStream output, CopyProgressCallback progress, String password, NameProvider passwordProvider) {
			this.output = output;
			this.progress = progress;
			this.password = password;
			this.passwordProvider = passwordProvider;
		}

		@Override
		public final void setTotal(long total) {
		}

		/**
		 * Acts only with a progress callback: Cancellation.check runs first, and a false from
		 * onProgress aborts extraction with a SevenZipException.
		 */
		@Override
		public final void setCompleted(long complete) throws SevenZipException {
			if (progress != null) {
				Cancellation.check();
				if (!progress.onProgress(complete))
					throw new SevenZipException("Interrupted extract!");
			}
		}

		@Override
		public final void prepareOperation(ExtractAskMode mode) {
		}

		@Override
		public final void setOperationResult(ExtractOperationResult result) {
			// 针对当前项目的解压结果
			this.result = result;
		}

		@Override
		public final ISequentialOutStream getStream(int index, ExtractAskMode extractAskMode) {
			return extractAskMode == ExtractAskMode.EXTRACT ? this.output : null;
		}

		@Override
		public final String cryptoGetTextPassword() {
			String password = this.password;
			if (password != null)
				return password;
			NameProvider passwords = passwordProvider;
			return passwords != null ? passwords.getName() : null;
		}
	}

	/**
	 * Delegates every call to the library item except getPath, which re-decodes the path in the
	 * chosen encoding and caches it.
	 */
	static final class ItemWrapper implements ISimpleInArchiveItem {
		private String decodedPath;
		private final ISimpleInArchiveItem inner;
		private final String encoding;

		ItemWrapper(ISimpleInArchiveItem inner, String encoding) {
			this.inner = inner;
			this.encoding = encoding;
		}

		@Override
		public final String getPath() throws SevenZipException {
			if (decodedPath == null) {
				String path = inner.getPath();
				// Treats each char as one raw byte, its low 8 bits, and decodes the bytes in the
				// given encoding; for example a char U+00E9 becomes byte 0xE9, and chars above
				// U+00FF lose their high bits. For UTF-8 the library's path is kept.
				if (!"UTF-8".equalsIgnoreCase(encoding)) {
					byte[] bytes = new byte[path.length()];
					for (int i = 0; i < path.length(); i++) {
						// 每个 char 按一个原始字节取出，再按指定编码重新解码
						bytes[i] = (byte) path.charAt(i);
					}
					// Charset.forName throws an unchecked exception for an unknown or unsupported
					// name, which escapes indexArchive.
					decodedPath = new String(bytes, Charset.forName(encoding));
				}
				else {
					decodedPath = path;
				}
			}
			return decodedPath;
		}

		@Override
		public final Long getSize() throws SevenZipException {
			return inner.getSize();
		}
		@Override
		public final Long getPackedSize() throws SevenZipException {
			return inner.getPackedSize();
		}
		@Override
		public final boolean isFolder() throws SevenZipException {
			return inner.isFolder();
		}

		@Override
		public final Integer getAttributes() throws SevenZipException {
			return inner.getAttributes();
		}
		@Override
		public final Date getCreationTime() throws SevenZipException {
			return inner.getCreationTime();
		}
		@Override
		public final Date getLastAccessTime() throws SevenZipException {
			return inner.getLastAccessTime();
		}
		@Override
		public final Date getLastWriteTime() throws SevenZipException {
			return inner.getLastWriteTime();
		}

		@Override
		public final boolean isEncrypted() throws SevenZipException {
			return inner.isEncrypted();
		}

		@Override
		public final Boolean isCommented() throws SevenZipException {
			return inner.isCommented();
		}

		@Override
		public final Integer getCRC() throws SevenZipException {
			return inner.getCRC();
		}

		@Override
		public final String getMethod() throws SevenZipException {
			return inner.getMethod();
		}

		@Override
		public final Integer getPosition() throws SevenZipException {
			return inner.getPosition();
		}
		@Override
		public final String getHostOS() throws SevenZipException {
			return inner.getHostOS();
		}
		@Override
		public final String getUser() throws SevenZipException {
			return inner.getUser();
		}
		@Override
		public final String getGroup() throws SevenZipException {
			return inner.getGroup();
		}
		@Override
		public final String getComment() throws SevenZipException {
			return inner.getComment();
		}

		@Override
		public final ExtractOperationResult extractSlow(ISequentialOutStream stream) throws SevenZipException {
			return inner.extractSlow(stream);
		}
		@Override
		public final ExtractOperationResult extractSlow(ISequentialOutStream stream, String password) throws SevenZipException {
			return inner.extractSlow(stream, password);
		}
		@Override
		public final int getItemIndex() {
			return inner.getItemIndex();
		}
	}

	/**
	 * Supplies the password when the archive is opened; progress reports are ignored.
	 */
	static final class OpenCallback implements IArchiveOpenCallback, ICryptoGetTextPassword {
		private final NameProvider passwords;


		OpenCallback(NameProvider passwords) {
			this.passwords = passwords;
		}


		@Override
		public final String cryptoGetTextPassword() {
			NameProvider passwords = this.passwords;
			return passwords != null ? passwords.getName() : null;
		}

		@Override
		public final void setCompleted(Long files, Long bytes) {
		}
		@Override
		public final void setTotal(Long files, Long bytes) {
		}
	}

	/**
	 * Answers 7-Zip-JBinding's update callbacks for flush: getItemInformation describes each
	 * output item and getStream hands out the data opened for it. It must be closed after
	 * updateItems to release the opened files, which flush does with try-with-resources.
	 */
	static final class ArchiveWriter implements Closeable, IOutCreateCallback {
		/**
		 * Number of items in the original archive; output indices that map at or above it belong
		 * to new nodes.
		 */
		private final int itemCount;
		// 被改名或改动过的原有节点
		private final SparseArray<Node> existingNodes;
		// 需要添加到压缩包的节点
		private final SparseArray<Node> newNodes;
		// 已从树中移除的原有项目
		private final SparseArray<ISimpleInArchiveItem> existingItems;
		// 打开文件流
		private final SparseArray<RandomAccessFile> openStreams = new SparseArray<>();
		// 文件时间
		private final Date modTime = new Date();


		ArchiveWriter(int itemCount,
				SparseArray<Node> existingNodes,
				SparseArray<Node> newNodes,
				SparseArray<ISimpleInArchiveItem> existingItems) {
			this.itemCount = itemCount;
			this.existingNodes = existingNodes;
			this.newNodes = newNodes;
			this.existingItems = existingItems;
		}

		@Override
		public final IOutItemBase getItemInformation(int index, OutItemFactory factory) throws SevenZipException {
			return createItem(index, factory);
		}

		/**
		 * The new archive lists the kept originals in their old order, then the new nodes, so an
		 * output index is turned into an item index by skipping the removed originals: indices
		 * below itemCount are original items; higher ones are keys of newNodes. A changed
		 * original keeps its properties, gets the new path if it was renamed, and gets new data
		 * only if its temp file was modified. Any data stream opened here is kept for getStream
		 * under the output index.
		 */
		private IOutItemAllFormats createItem(int index, OutItemFactory<IOutItemAllFormats> factory) throws SevenZipException {
			// Example: 5 originals with 1 and 3 removed: output 0 maps to 0, 1 to 2, 2 to 4, and 3
			// to 5, the first new node.
			int itemIndex = index;
			// Keys are visited in ascending order, so each removed index at or below the running
			// value pushes it one further.
			for (int i = 0; i < existingItems.size() && existingItems.keyAt(i) <= itemIndex; i++) {
				itemIndex++;
			}
			if (itemIndex < itemCount) {
				// 压缩包里原有的项目
				Node node = existingNodes.get(itemIndex);
				if (node != null) {
					// 有压缩包原项目被修改（或改名）的节点
					IOutItemAllFormats outItem = factory.createOutItemAndCloneProperties(itemIndex);
					outItem.setUpdateIsNewProperties(Boolean.TRUE);// 更新项目信息
					if (!node.getPath().equals(node.item.getPath()))// 改名
						outItem.setPropertyPath(node.getPath());
					if (node.isModified()) {
						// 实际修改有更新文件
						outItem.setUpdateIsNewData(Boolean.TRUE);
						try {
							openStreams.append(index, new RandomAccessFile(node.file, "r"));
						}
						catch (FileNotFoundException e) {
							throw new SevenZipException(e);
						}
						outItem.setDataSize(node.file.length());
					}
					// Changed originals and new items all get modTime, the time this writer was
					// created.
					outItem.setPropertyLastModificationTime(modTime);
					return outItem;
				}
				else {
					// 未改动的原有项目
					return factory.createOutItem(itemIndex);
				}
			}
			else {
				// 需要新增加的项目
				IOutItemAllFormats outItem = factory.createOutItem();
				Node node = newNodes.get(itemIndex);
				outItem.setPropertyPath(node.getPath());
				outItem.setPropertyLastModificationTime(modTime);
				File file = node.file;
				if (file != null) {
					// 准备添加文件数据
					try {
						openStreams.append(index, new RandomAccessFile(file, "r"));
					}
					catch (FileNotFoundException e) {
						throw new SevenZipException(e);
					}
					outItem.setDataSize(file.length());
				}
				else {
					// A new node without a temp file is written as a folder entry.
					outItem.setPropertyIsDir(Boolean.TRUE);
				}
				return outItem;
			}
		}

		@Override
		public final ISequentialInStream getStream(int index) {
			// Null for items with no opened file: unchanged originals, renames without edits and
			// folders.
			RandomAccessFile stream = openStreams.get(index);
			if (stream != null) {
				return new RandomAccessFileInStream(stream);
			}
			return null;
		}

		@Override
		public final void close() {
			for (int i = 0; i < openStreams.size(); i++) {
				IoUtils.closeQuietly(openStreams.valueAt(i));
			}
		}

		@Override
		public final void setTotal(long total) {
		}

		@Override
		public final void setCompleted(long completeValue) {
		}

		@Override
		public final void setOperationResult(boolean operationResultOk) {
		}

	}

	/**
	 * Opens split-archive volumes by file name for VolumedArchiveInStream and keeps each
	 * RandomAccessFile until close.
	 */
	static final class VolumeCallback implements Closeable, IArchiveOpenVolumeCallback {
		private Map<String, RandomAccessFile> streams = new HashMap<>();


		@Override
		public final Object getProperty(PropID propID) {
			// No properties are reported.
			return null;
		}

		@Override
		public final IInStream getStream(String filename) {
			try {
				RandomAccessFile stream = streams.get(filename);
				if (stream != null) {
					// 复用已打开的分卷，从头读取。
					stream.seek(0);
					return new RandomAccessFileInStream(stream);
				}
				else {
					stream = new RandomAccessFile(filename, "r");
					streams.put(filename, stream);
					return new RandomAccessFileInStream(stream);
				}
			}
			catch (FileNotFoundException fileNotFoundException) {
				// A missing volume yields null instead of an exception; any other error is
				// rethrown unchecked.
				return null;
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public final void close() {
			for (RandomAccessFile s : streams.values()) {
				IoUtils.closeQuietly(s);
			}
		}
	}

	/**
	 * 压缩包内容的目录树节点，逐级按路径名查询。
	 */
	static final class Node {
		final Node parent;
		/**
		 * null marks a file; a map, even an empty one, marks a folder.
		 */
		final Map<String,Node> children;
		String name;
		/**
		 * Filled by the first getPath call and not reset afterwards.
		 */
		String cachedPath;
		/**
		 * null for the root and for folders that exist only as part of an item's path.
		 */
		final ISimpleInArchiveItem item;

		/**
		 * Volatile so the unlocked fast-path reads in getFile, openInput and openOutput see a file
		 * set under the node lock.
		 */
		volatile File file;
		/**
		 * Timestamp recorded with file; 0 when the file was made for writing.
		 */
		volatile long fileTime;


		private Node(Node parent, Map<String,Node> children, String name, ISimpleInArchiveItem info) {
			this.parent = parent;
			this.children = children;
			this.name = name;
			this.item = info;
		}


		/**
		 * 得到该节点的唯一路径，以 / 分割层级和表示目录
		 */
		public final String getPath() {
			// Example: for root, 'a', 'b.txt' the ancestors are [b.txt, a, root]; walking back
			// appends '', then 'a', then '/b.txt', giving 'a/b.txt', and a folder 'a' gives 'a/'.
			Node[] paths = getAncestors(0);
			if (cachedPath == null) {
				StringBuilder buffer = new StringBuilder(paths.length * 30 + 50);
				for (int i = paths.length - 1; i >= 0; i--) {
					Node path = paths[i];
					// 根节点名为空
					if (path.parent == null) {
						buffer.append(path.name);
					}
					else {
						// 根节点的直接子项前面不加 '/'
						if (path.parent.parent != null) {
							buffer.append('/');
						}
						buffer.append(path.name);
					}
				}
				// 文件夹以 '/' 结尾
				if (isDirectory()) {
					buffer.append('/');
				}
				cachedPath = buffer.toString();
			}
			return cachedPath;
		}

		private Node[] getAncestors(int i) {
			// Recurses to the root first to learn the depth, allocates an array of depth+1 there,
			// and fills it on the way back, so index 0 is this node and the last is the root.
			Node[] patents = parent != null ? parent.getAncestors(i + 1) : new Node[i + 1];
			patents[i] = this;
			return patents;
		}

		/**
		 * Deletes any previous temp file before replacing it, so a node holds at most one; passing
		 * null just removes it.
		 */
		final void setFile(File file, long fileTime) {
			if (this.file != null) {
				this.file.delete();
			}
			this.file = file;
			this.fileTime = fileTime;
		}
		// 临时文件在记录的时间之后被改过
		final boolean isModified() {
			File f = file;
			// A local copy of the volatile field keeps a concurrent setFile from swapping it
			// between the null check and the timestamp read.
			return f != null && f.lastModified() > fileTime;
		}

		public final boolean isDirectory() {
			return children != null;
		}

		/**
		 * Resolves path relative to basePath by recursing on the parent of path until it equals
		 * basePath, then descending by name. Example: base '/x.zip', path '/x.zip/a/b' looks up
		 * 'a' in this node, then 'b' in 'a'. A file met on the way gives null.
		 */
		final Node findChild(VfsPath basePath, VfsPath path) {
			if (basePath.pathEquals(path))
				return this;

			Node p = findChild(basePath, path.getParent());
			if (p == null)
				return null;

			Map<String,Node> children = p.children;
			return children != null ? children.get(path.getName()) : null;
		}
	}

	/**
	 * 为新建的文件或文件夹提供的 ISimpleInArchiveItem 占位实现。
	 */
	static final class VirtualItem implements ISimpleInArchiveItem {

		/**
		 * Relative path as given to createNode; flush finds it absent from itemMap and treats the
		 * node as new.
		 */
		private final String path;
		private final boolean folder;


		VirtualItem(String path, boolean folder) {
			this.path = path;
			this.folder = folder;
		}

		@Override
		public final String getPath() {
			return path;
		}
		@Override
		public final boolean isFolder() {
			return folder;
		}

		@Override
		public final Long getSize() {
			return 0L;
		}
		@Override
		public final Long getPackedSize() {
			return 0L;
		}

		@Override
		public final Integer getAttributes() {
			return 0;
		}
		@Override
		public final Date getCreationTime() {
			return null;
		}
		@Override
		public final Date getLastAccessTime() {
			return null;
		}
		@Override
		public final Date getLastWriteTime() {
			return null;
		}

		@Override
		public final boolean isEncrypted() {
			return false;
		}
		@Override
		public final Boolean isCommented() {
			return false;
		}

		@Override
		public final Integer getCRC() {
			return 0;
		}
		@Override
		public final String getMethod() {
			return null;
		}
		@Override
		public final Integer getPosition() {
			return 0;
		}

		@Override
		public final String getHostOS() {
			return null;
		}
		@Override
		public final String getUser() {
			return null;
		}
		@Override
		public final String getGroup() {
			return null;
		}
		@Override
		public final String getComment() {
			return null;
		}

		@Override
		public final ExtractOperationResult extractSlow(ISequentialOutStream stream) throws SevenZipException {
			// A new node's content lives only in its temp file, so there is nothing to extract.
			throw new SevenZipException("Don't support");
		}
		@Override
		public final ExtractOperationResult extractSlow(ISequentialOutStream stream, String password) throws SevenZipException {
			throw new SevenZipException("Don't support");
		}
		@Override
		public final int getItemIndex() {
			// getFile and openInput check for -1 and refuse to extract an item that was never
			// stored in the archive.
			return -1;
		}
	}
}
