/*
 * Exposes a RAR archive as a read-only file backend. The constructor opens the archive and builds,
 * in one pass over its entries, a tree of RarNode objects that every lookup walks through
 * findNode. Reads pull an entry's bytes out through the archive's extract callback. getFile writes
 * them to a temp file, which is then remembered on the node. openInput streams them through a pipe
 * filled by a pool thread, unless a cached file still exists. Password prompts from the archive
 * are answered by the supplied NameProvider through one shared callback.
 */
package mao.archive;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mao.archive.unrar.RarEntry;
import mao.archive.unrar.RarFile;
import mao.archive.unrar.UnrarCallback;
import mao.archive.unrar.UnrarCallbackAdapter;

import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.IoUtils;
import org.tallafen.node.Logger;
import org.tallafen.node.TempDirectory;
import org.tallafen.node.VfsPath;
import org.tallafen.node.backend.FileBackend;
import org.a.a.mount.PathSegments;

public class RarFileSystem implements FileBackend {

	public final static String TAG = "mao.f.a.f";

	private final File archive;

	private final TempDirectory tempDir;

	private final RarFile rarFile;
	private final NameProvider passwordProvider;
	/**
	 * Answers every password request with passwordProvider.getName(); both extract paths delegate
	 * their needPassword to this object.
	 */
	private UnrarCallbackAdapter passwordCallback;

	/**
	 * Tree built once by buildIndex and never changed afterwards, so lookups need no lock.
	 */
	private RarNode rootNode;

	public RarFileSystem(final File archiveFile, final TempDirectory tempDir, final NameProvider passwordProvider)
			throws IOException {
		this.archive = archiveFile;
		this.tempDir = tempDir;
		this.rarFile = new RarFile(archiveFile);
		this.passwordProvider = passwordProvider;
		this.passwordCallback = new UnrarCallbackAdapter() {
			@Override
			public String needPassword() {
				return passwordProvider.getName();
			}
		};
		// Must run last, after rarFile and passwordCallback are set, because indexing reads
		// entries through them.
		buildIndex();
	}

	/**
	 * Walks each entry name segment by segment, creating missing nodes; an existing node is
	 * reused, so the first entry to create a name decides whether it is a directory or a file. For
	 * example, "docs/readme.txt" yields a directory node "docs" with a file leaf "readme.txt", and
	 * a later "docs" directory entry changes nothing.
	 */
	private void buildIndex() {
		Iterable<RarEntry> entries = rarFile.entries(this.passwordCallback);
		// 构建根节点
		RarNode root = new RarNode(new HashMap<>(), "", null);

		for (RarEntry entry : entries) {
			String entryName = entry.getName();
			boolean isDirectory = entry.isDirectory();

			RarNode node = root;
			Iterator<String> segments = PathSegments.split(entryName).iterator();
			while (segments.hasNext()) {
				String segment = segments.next();
				// A "." or ".." segment ends the walk, so no node is made for it or for anything
				// after it in that name.
				if (PathSegments.isCurrentDir(segment) || PathSegments.isParentDir(segment)) {
					break;
				}
				Map<String, RarNode> children = node.children;
				// The current node is a file leaf, so a name nested under a file (say "x/y" after
				// file "x") is dropped.
				if (children == null) {
					break;
				}
				RarNode child = children.get(segment);
				if (child == null) {
					// Intermediate segments and directory entries get a children map and no entry;
					// only the last segment of a file entry gets a leaf holding its RarEntry.
					if (segments.hasNext() || isDirectory) {
						// 非最终节点或是目录，无RarEntry
						child = new RarNode(new HashMap<>(), segment, null);
					} else {
						child = new RarNode(null, segment, entry);
					}
					children.put(segment, child);
				}
				node = child;
			}
		}

		this.rootNode = root;
		Logger.debug("Created rar filesystem for file %s in temp dir %s", archive, tempDir);
	}

	@NonNull
	@Override
	public File getFile(@NonNull VfsPath container_path, @NonNull VfsPath file_path) throws IOException {
		RarNode node = findNode(container_path, file_path);
		if (node == null) {
			throw new FileNotFoundException(file_path.getPath());
		}
		if (node.entry == null) {
			throw new IOException("Can't get a directory!");
		}
		File cachedFile = node.cachedFile;
		// Fast path without locking; cachedFile is volatile, so a file published by another thread
		// is seen here.
		if (cachedFile != null) {
			return cachedFile;
		}
		// Locking on the node serialises extraction per entry only, so different entries can
		// extract in parallel.
		synchronized (node) {
			// another thread may have cached the file meanwhile
			cachedFile = node.cachedFile;
			if (cachedFile != null) {
				return cachedFile;
			}
			// The cache file mirrors the entry's path inside the container, so entries with the
			// same name in different directories do not collide.
			String entryName = file_path.relativePath(container_path);
			File cacheFile = tempDir.resolve(entryName);
			cacheFile.getParentFile().mkdirs();
			cacheFile.createNewFile();

			try (OutputStream out = new FileOutputStream(cacheFile)) {
				this.rarFile.extract(node.entry.getName(), new UnrarCallback() {
					@Override
					public boolean processData(byte[] data, int off, int len) {
						try {
							// A write failure returns false to the extractor rather than throwing,
							// since processData cannot throw IOException.
							out.write(data, off, len);
							return true;
						} catch (IOException e) {
							return false;
						}
					}

					@Override
					public String needPassword() {
						if (RarFileSystem.this.passwordCallback != null) {
							return RarFileSystem.this.passwordCallback.needPassword();
						} else {
							return null;
						}
					}
				});
			}
			// Set only after the output stream has closed without an exception, so a failed
			// extraction leaves the node uncached and the next call extracts again.
			node.cachedFile = cacheFile;
			return cacheFile;
		}
	}

	@Nullable
	@Override
	public File getWritableFile(@NonNull VfsPath container_path, @NonNull VfsPath file_path) throws IOException {
		// A missing path reports size 0, so it passes this check and getFile then throws
		// FileNotFoundException.
		long size = getSize(container_path, file_path);
		// 10 MiB
		if (size > 10485760L) {
			return null;
		}
		return getFile(container_path, file_path);
	}

	@Nullable
	@Override
	public InputStream openStream(@NonNull VfsPath container_path, @NonNull VfsPath file_path) throws IOException {
		long size = getSize(container_path, file_path);
		// 10 MiB
		if (size > 10485760L) {
			return null;
		}
		return openInput(container_path, file_path);
	}

	@NonNull
	@Override
	public InputStream openInput(@NonNull VfsPath container_path, @NonNull VfsPath file_path) throws IOException {
		RarNode node = findNode(container_path, file_path);
		if (node == null) {
			throw new FileNotFoundException(file_path.getPath());
		}
		if (node.entry == null) {
			throw new IOException("Can't get a directory!");
		}

		File cachedFile = node.cachedFile;
		// Unlike getFile, this also checks that the cached file still exists; a deleted cache
		// file falls through to streaming.
		if (cachedFile != null && cachedFile.exists()) {
			return new FileInputStream(cachedFile);
		}
		synchronized (node) {
			// another thread may have cached the file meanwhile
			cachedFile = node.cachedFile;
			if (cachedFile != null && cachedFile.exists()) {
				return new FileInputStream(cachedFile);
			}

			final RarEntry entry = node.entry;
			// The reader end has a 64 KiB buffer, so the extracting thread blocks whenever the
			// reader falls that far behind.
			final ExtractPipeInput input = new ExtractPipeInput(64 * 1024);
			final PipedOutputStream out = new PipedOutputStream(input);

			// Extraction must run on another thread: with a pipe, one thread writing and reading
			// would stall once the buffer fills.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

				@Override
				public void run() {
					// Closing the pipe in finally gives the reader end-of-stream. A failure is
					// logged and stored before that, so the reader gets it instead.
					try { // is possible to throw an IOException
						RarFileSystem.this.rarFile.extract(entry.getName(), new UnrarCallback() {
							@Override
							public boolean processData(byte[] data, int off, int len) {
								try {
									out.write(data, off, len);
									return true;
								} catch (IOException e) {
									return false;
								}
							}

							@Override
							public String needPassword() {
								if (RarFileSystem.this.passwordCallback != null) {
									return RarFileSystem.this.passwordCallback.needPassword();
								} else {
									return null;
								}
							}
						});
					} catch (IOException e) {
						input.failure = e;
						Logger.logException(e, "Open inputStream except");
					} finally {
						IoUtils.closeQuietly(out);
					}
				}
			});

			// Returned before extraction finishes; data arrives as the pool thread writes into the
			// pipe.
			return input;
		}
	}

	@NonNull
	@Override
	public OutputStream openOutput(@NonNull VfsPath container_path, @NonNull VfsPath file_path) throws IOException {
		throw new IOException("Can't write!");
	}

	@Override
	public long getSize(@NonNull VfsPath container_path, @NonNull VfsPath file_path) {
		RarNode node = findNode(container_path, file_path);
		if (node == null) {
			// Both missing paths and directories report size 0.
			return 0;
		}
		RarEntry entry = node.entry;
		if (entry == null) {
			return 0;
		}
		return entry.getSize();
	}

	@Override
	public long getLastModified(@NonNull VfsPath container_path, @NonNull VfsPath file_path) {
		RarNode node = findNode(container_path, file_path);
		if (node == null) {
			return 0;
		}
		RarEntry entry = node.entry;
		if (entry == null) {
			// Directories have no RarEntry, so they report the archive file's own modification
			// time.
			return this.archive.lastModified();
		} else {
			return entry.getTime();
		}
	}

	@Override
	public boolean exists(@NonNull VfsPath container_path, @NonNull VfsPath file_path) {
		return findNode(container_path, file_path) != null;
	}

	@Override
	public boolean isFile(@NonNull VfsPath container_path, @NonNull VfsPath file_path) {
		RarNode node = findNode(container_path, file_path);
		return node != null && node.entry != null;
	}

	@Override
	public boolean isDirectory(@NonNull VfsPath container_path, @NonNull VfsPath file_path) {
		RarNode node = findNode(container_path, file_path);
		return node != null && node.entry == null;
	}

	@NonNull
	@Override
	public List<String> list(@NonNull VfsPath container_path, @NonNull VfsPath dir_path) {
		RarNode node = findNode(container_path, dir_path);
		if (node == null) {
			// Missing paths and file leaves both give an empty list. Names come in HashMap order,
			// which is unspecified.
			return Collections.emptyList();
		}
		Map<String, RarNode> children = node.children;
		if (children == null) {
			return Collections.emptyList();
		}
		Collection<RarNode> values = children.values();
		List<String> result = new ArrayList<>(values.size());
		for (RarNode child : values) {
			result.add(child.name);
		}
		return result;
	}

	// 提取父 node 找到对应 path 所在节点
	private RarNode findNode(@NonNull VfsPath container_path, @NonNull VfsPath file_path) {
		return rootNode.findChild(container_path, file_path);
	}

	@Override
	public synchronized boolean copyTo(@NonNull VfsPath container_path, @NonNull VfsPath src_path, @NonNull VfsPath dst_path, CopyProgressCallback callback) {
		return false;
	}

	@Override
	public boolean isCached(VfsPath container_path, VfsPath file_path) {
		RarNode node = this.rootNode.findChild(container_path, file_path);
		// True only for an existing file entry that the archive marks as encrypted; it does not
		// look at cachedFile.
		return node != null && node.entry != null && node.entry.isEncrypted();
	}

	@Override
	public Object getExtra() {
		return null;
	}

	@Override
	public void close() {
		try {
			Logger.debug("Closing Rar filesystem %s", this);
		} finally {
			// Runs even if logging throws, so the temp directory holding extracted files is always
			// closed.
			IoUtils.closeQuietly(this.tempDir);
		}
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public boolean isRemote() {
		return false;
	}

	@Override
	public boolean isVirtual(@NonNull VfsPath container_path, @NonNull VfsPath path) {
		return false;
	}

	@Override
	public boolean createDirectory(@NonNull VfsPath container_path, @NonNull VfsPath dir_path) {
		return false;
	}

	@Override
	public boolean chmod(@NonNull VfsPath container_path, @NonNull VfsPath file_path, int mode) {
		return false;
	}

	@Override
	public boolean moveTo(@NonNull VfsPath container_path, @NonNull VfsPath src_path, @NonNull VfsPath dst_path) {
		return false;
	}

	@Override
	public String readLink(@NonNull VfsPath container_path, @NonNull VfsPath path) {
		return null;
	}

	@Override
	public boolean createFile(@NonNull VfsPath container_path, @NonNull VfsPath file_path) {
		return false;
	}

	@Override
	public boolean delete(@NonNull VfsPath container_path, @NonNull VfsPath file_path) {
		return false;
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public StructStat getStat(@NonNull VfsPath container_path, @NonNull VfsPath file_path) {
		return null;
	}

	/**
	 * A directory node has a children map and a null entry; a file node has a null map and its
	 * entry. The root is a directory with an empty name.
	 */
	static final class RarNode {

		final String name;
		final Map<String, RarNode> children; // 仅目录不为null
		final RarEntry entry;
		/**
		 * Written once under the node's lock and read without it, hence volatile.
		 */
		volatile File cachedFile;

		private RarNode(final Map<String, RarNode> children, final String name, final RarEntry entry) {
			this.children = children;
			this.name = name;
			this.entry = entry;
		}

		/**
		 * Recurses up through path's parents until one equals container_path (the archive root,
		 * mapped to this node), then descends one name per level. For example, container/a/b
		 * resolves container to the root, then "a", then "b". Any missing name or file parent
		 * gives null.
		 */
		final RarNode findChild(VfsPath container_path, VfsPath path) {
			if (container_path.pathEquals(path)) {
				return this;
			}
			RarNode parent = this.findChild(container_path, path.getParent());
			if (parent == null) {
				return null;
			}
			Map<String, RarNode> children = parent.children;
			if (children == null) {
				return null;
			}
			return children.get(path.getName());
		}
	}
}
