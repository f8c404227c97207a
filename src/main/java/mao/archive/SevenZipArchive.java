/*
 * Exposes a compressed file as a virtual directory holding one entry, named after the archive
 * minus its last extension. The constructor opens the archive with 7-Zip-JBinding. Reads and
 * writes go through one extracted copy kept in the temp directory. Directly or through getFile,
 * getWritableFile and openStream, each access method checks the requested name against entryName.
 * The copy is reused once made; openInput streams item 0 through a pipe while no copy exists.
 * close() writes a changed copy back to a temporary archive, swaps that in for the original, and
 * then releases the native archive and its input stream.
 */
package mao.archive;

import android.os.AsyncTask;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IOutCreateArchive;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutItemAllFormats;
import net.sf.sevenzipjbinding.IOutItemBase;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import org.tallafen.node.Cancellation;
import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.IoUtils;
import org.tallafen.node.TempDirectory;
import org.tallafen.node.VfsPath;
import org.tallafen.node.backend.FileBackend;

/**
 * The 7zip backend
 */
public final class SevenZipArchive implements FileBackend {
	/**
	 * The single child name under the root; the constructor derives it, and every path-taking
	 * method compares the path's last name against it.
	 */
	private final String entryName;
	private final IInArchive inArchive;
	private final File archiveFile;
	private final TempDirectory cacheDir;
	private final boolean readOnly;
	private final RandomAccessFileInStream inStream;

	/**
	 * Read without the lock on fast paths and set only under it, which is why it is volatile; null
	 * until the first extraction or openOutput call.
	 */
	private volatile File cachedFile;
	/**
	 * Modification time of cachedFile when this class last produced it; a later time on disk means
	 * the copy was edited and must be written back.
	 */
	private volatile long cachedModified;
	// Guarded by this; set when close() releases inArchive.
	private boolean closed;

	public SevenZipArchive(ArchiveFormat format, File file, TempDirectory tempDir, boolean readOnly)
			throws FileNotFoundException, SevenZipException {
		archiveFile = file;
		cacheDir = tempDir;
		// Formats that 7-Zip cannot write are always read-only, whatever the caller asked. A null
		// format lets 7-Zip detect it: that is how xz is read, and xz is written below.
		this.readOnly = readOnly || format != null && !format.isOutArchiveSupported();
		inStream = new RandomAccessFileInStream(new RandomAccessFile(file, "r"));
		try {
			inArchive = SevenZip.openInArchive(format, inStream, new OpenCallback());
		} catch (SevenZipException | RuntimeException e) {
			IoUtils.closeQuietly(inStream);
			throw e;
		}

		// For example, "backup.tar.gz" gives "backup.tar", "data.tgz" gives "data.tar" and
		// "README", with no dot, stays "README".
		String name = file.getName();
		int index = name.lastIndexOf('.');
		if (index == -1) entryName = name;
		else if (name.endsWith(".tgz")) entryName = name.substring(0, index) + ".tar";
		else entryName = name.substring(0, index);
	}

	/**
	 * Resolves the path under cacheDir and creates missing parent directories; an existing file is
	 * left as it is, not truncated.
	 */
	private File createCacheFile(String relativePath) throws IOException {
		File file = cacheDir.resolve(relativePath);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/**
	 * Returns the extracted copy, extracting item 0 the first time or after the copy was deleted
	 * from disk.
	 */
	@Override
	public final File getFile(VfsPath stopAt, VfsPath path) throws IOException {
		if (!path.getName().equals(entryName)) {
			throw new IOException("Can't get file " + path);
		}

		File tmpFile = this.cachedFile;
		if (tmpFile != null && tmpFile.exists()) {
			return tmpFile;
		}

		synchronized (this) {
			tmpFile = this.cachedFile;
			// Checked again under the lock so two threads that both missed the fast path do not
			// extract twice.
			if (tmpFile == null || !tmpFile.exists()) {
				File newFile = createCacheFile(entryName);
				try (RandomAccessFile fos = new RandomAccessFile(newFile, "rw")) {
					ExtractCallback callback = new ExtractCallback(new RandomAccessFileOutStream(fos));
					// Only item 0 is extracted, since the archive is shown as holding that one
					// entry; false means real extraction, not a test run.
					inArchive.extract(new int[]{0}, false, callback);
					if (callback.result != ExtractOperationResult.OK) {
						throw new IOException("Get archive item exception: " + callback.result.name());
					}
				}
				// Kept only after a good extraction, so a failed one is tried again next time.
				this.cachedFile = newFile;
				this.cachedModified = newFile.lastModified();
				return newFile;
			} else {
				return tmpFile;
			}
		}
	}

	/**
	 * With cachedModified at 1000 and the copy's mtime now 2000, this returns true; with no copy
	 * yet it returns false.
	 */
	private boolean isFileModified() {
		return cachedFile != null && cachedFile.lastModified() > cachedModified;
	}

	@Override
	public final File getWritableFile(VfsPath stopAt, VfsPath path) throws IOException {
		return getFile(stopAt, path);
	}

	@Override
	public final int getKind() {
		return 0;
	}

	@Override
	public final InputStream openStream(VfsPath stopAt, VfsPath path) throws IOException {
		return openInput(stopAt, path);
	}

	/**
	 * Serves the cached copy when one exists; otherwise returns a pipe that a pool thread fills
	 * while extracting, so the caller can read before extraction ends.
	 */
	@Override
	public final InputStream openInput(VfsPath stopAt, VfsPath path) throws IOException {
		if (!path.getName().equals(entryName)) {
			throw new IOException("Can't read archive item: " + path);
		}

		File tmp = this.cachedFile;
		if (tmp != null && tmp.exists()) {
			return new FileInputStream(tmp);
		}

		synchronized (this) {
			tmp = this.cachedFile;
			if (tmp != null && tmp.exists()) {
				return new FileInputStream(tmp);
			}

			// Pipe buffer of 64 KiB; the writing thread blocks when the reader falls that far
			// behind.
			final ExtractPipeInput in = new ExtractPipeInput(64 << 10);
			final PipedOutputStream out = new PipedOutputStream(in);

			// Extract on a worker thread into the pipe that the caller reads from
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					try {
						ISequentialOutStream outStream1 = new ISequentialOutStream() {
							byte[] buff = new byte[64 << 10];

							@Override
							public int write(byte[] data) throws SevenZipException {
								try {
									int copy = Math.min(data.length, buff.length);
									out.write(data, 0, copy);
									return copy;
								} catch (IOException e) {
									throw new SevenZipException(e);
								}
							}
						};
						ExtractCallback callback = new ExtractCallback(outStream1);
						// Holds the same lock as close(), so the archive cannot be released
						// mid-extraction, and a task that starts after close() fails instead of
						// using it.
						synchronized (SevenZipArchive.this) {
							if (closed) throw new SevenZipException("Archive closed");
							inArchive.extract(new int[]{0}, false, callback);
						}
						if (callback.result != ExtractOperationResult.OK) {
							in.failure = new IOException("Get archive item exception: " + callback.result);
						}
					} catch (SevenZipException e) {
						in.failure = new IOException(e);
					} finally {
						// Closing the writer on every path ends the stream; after an extraction
						// error the reader gets that error instead of end of stream.
						IoUtils.closeQuietly(out);
					}
				}
			});
			return in;
		}
	}

	/**
	 * Writes replace the cached copy; with no copy yet, an empty one is created and its mtime
	 * baseline set to 0, so any content written counts as a change that close() will save.
	 */
	@Override
	public final OutputStream openOutput(VfsPath stopAt, VfsPath path) throws IOException {
		if (!path.getName().equals(entryName)) {
			throw new IOException("Don't support");
		}
		File tmp = this.cachedFile;
		if (tmp != null && tmp.exists()) {
			return new FileOutputStream(tmp);
		}

		synchronized (this) {
			tmp = this.cachedFile;
			if (tmp != null && tmp.exists()) {
				return new FileOutputStream(tmp);
			}
			tmp = cachedFile = createCacheFile(entryName);
			cachedModified = 0;
			return new FileOutputStream(tmp);
		}
	}


	@Override
	public final boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public final boolean delete(VfsPath stopAt, VfsPath path) throws IOException {
		throw new IOException("Don't support");
	}

	@Override
	public final long getSize(VfsPath stopAt, VfsPath path) {
		return this.archiveFile.length();
	}

	@Override
	public final long getLastModified(VfsPath stopAt, VfsPath path) {
		return this.archiveFile.lastModified();
	}

	/**
	 * Only the one entry exists; the root itself is reported through isDirectory, not here.
	 */
	@Override
	public final boolean exists(VfsPath stopAt, VfsPath path) {
		return path.getName().equals(entryName);
	}

	@Override
	public final boolean isFile(VfsPath stopAt, VfsPath path) {
		return path.getName().equals(entryName);
	}

	@Override
	public final boolean isDirectory(VfsPath stopAt, VfsPath path) {
		// The archive root is the only directory.
		return stopAt.pathEquals(path);
	}

	@Override
	public final StructStat getStat(VfsPath stopAt, VfsPath path) {
		return null;
	}

	@Override
	public final List<String> list(VfsPath stopAt, VfsPath path) {
		// Listing the root yields the one entry; any other path lists nothing.
		if (stopAt.pathEquals(path)) return Collections.singletonList(entryName);
		return Collections.emptyList();
	}

	@Override
	public final String readLink(VfsPath stopAt, VfsPath path) {
		return null;
	}

	@Override
	public final boolean isVirtual(VfsPath stopAt, VfsPath path) {
		return false;
	}

	@Override
	public final Object getExtra() {
		return null;
	}

	@Override
	public final boolean isCached(VfsPath stopAt, VfsPath path) {
		return false;
	}

	@Override
	public final boolean chmod(VfsPath stopAt, VfsPath path, int attribute) throws IOException {
		throw new IOException("Don't support");
	}

	@Override
	public final boolean createFile(VfsPath stopAt, VfsPath path) throws IOException {
		throw new IOException("Don't support");
	}

	@Override
	public final boolean moveTo(VfsPath stopAt, VfsPath from, VfsPath to) throws IOException {
		throw new IOException("Don't support");
	}

	@Override
	public final boolean createDirectory(VfsPath stopAt, VfsPath path) {
		// The overridden method declares no checked exception
		throw sneakyThrow(new IOException("Don't support"));
	}

	@Override
	public final boolean isRemote() {
		return isFileModified();
	}

	/**
	 * Synchronized so it cannot overlap an extraction started by openInput's worker.
	 */
	@Override
	public final synchronized void close() throws IOException {
		try {
			// Nothing to write back when read-only or the cached file is unchanged
			if (readOnly || !isFileModified()) {
				return;
			}

			// The new archive is built beside the cache file and only renamed over the original
			// once complete, leaving the original intact if building fails.
			File tempArchive = createCacheFile(".temp-" + cachedFile.getName());
			// A null format here means the archive was opened with format detection, the path used
			// for xz.
			if (inArchive.getArchiveFormat() == null) {
				// 7-Zip-JBinding names no XZ format to write, so xz is compressed with XZ for Java.
				IoUtils.copy(new FileInputStream(cachedFile),
						new XZOutputStream(new FileOutputStream(tempArchive), new LZMA2Options()));
				if (!tempArchive.renameTo(this.archiveFile)) {
					throw new IOException("Can't replace archive " + this.archiveFile);
				}
				return;
			}
			// Opens the edited copy for reading; 7-Zip pulls its bytes through the callback.
			UpdateCallback callback = new UpdateCallback(cachedFile);
			try (IOutCreateArchive<IOutItemAllFormats> outArchive = SevenZip.openOutArchive(inArchive.getArchiveFormat());
			     RandomAccessFile archiveFile = new RandomAccessFile(tempArchive, "rw")) {
				// One item, matching the single entry read from the archive.
				outArchive.createArchive(new RandomAccessFileOutStream(archiveFile), 1, callback);
			} finally {
				// The source is closed before the rename; the original is replaced only when 7-Zip
				// reported success.
				IoUtils.closeQuietly(callback.source);
				if (callback.succeeded && !tempArchive.renameTo(this.archiveFile)) {
					throw new IOException("Can't replace archive " + this.archiveFile);
				}
			}
		} finally {
			// Runs on every path, including early returns and failures, so the native archive and
			// input stream are always released and later pipe tasks see closed.
			closed = true;
			IoUtils.closeQuietly(inStream);
			IoUtils.closeQuietly(inArchive);
		}
	}

	@Override
	public final boolean copyTo(VfsPath stopAt, VfsPath from, VfsPath to, CopyProgressCallback controller) {
		return false;
	}

	/**
	 * T is inferred as RuntimeException at the call site, so a checked exception passes the
	 * compiler; the return type lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Open progress is ignored.
	 */
	static final class OpenCallback implements IArchiveOpenCallback {

		@Override
		public final void setTotal(Long files, Long bytes) {
		}

		@Override
		public final void setCompleted(Long files, Long bytes) {
		}
	}

	/**
	 * Routes the single extracted item into a given stream and records 7-Zip's result, which stays
	 * null until setOperationResult runs.
	 */
	static final class ExtractCallback implements IArchiveExtractCallback {
		private final ISequentialOutStream output;
		private final CopyProgressCallback controller;
		ExtractOperationResult result;

		ExtractCallback(ISequentialOutStream out) {
			this.output = out;
			this.controller = null;
		}

		/**
		 * Data is handed out only for real extraction; other ask modes get null, so nothing is
		 * written for them.
		 */
		@Override
		public final ISequentialOutStream getStream(int index, ExtractAskMode askMode) {
			return askMode == ExtractAskMode.EXTRACT ? output : null;
		}

		@Override
		public final void setTotal(long total) {

		}

		/**
		 * When a controller is present, checks cancellation and aborts extraction if the progress
		 * callback returns false.
		 */
		@Override
		public final void setCompleted(long complete) throws SevenZipException {
			CopyProgressCallback callback = controller;
			if (callback != null) {
				Cancellation.check();
				if (!callback.onProgress(complete)) {
					throw new SevenZipException("Interrupted extract!");
				}
			}
		}

		@Override
		public final void setOperationResult(ExtractOperationResult extractOperationResult) {
			this.result = extractOperationResult;
		}

		@Override
		public final void prepareOperation(ExtractAskMode extractAskMode) {

		}
	}

	/**
	 * Supplies the one item of a new archive from the edited file and records whether 7-Zip
	 * finished successfully.
	 */
	static final class UpdateCallback implements IOutCreateCallback {
		boolean succeeded;
		private final RandomAccessFile source;

		UpdateCallback(File file) throws FileNotFoundException {
			this.source = new RandomAccessFile(file, "r");
		}

		@Override
		public final void setOperationResult(boolean operationResultOk) {
			this.succeeded = operationResultOk;
		}

		@Override
		public final void setCompleted(long complete) {

		}

		@Override
		public final void setTotal(long total) {

		}

		/**
		 * Seeks to the start each time, so a repeated request for the item reads it from the
		 * beginning.
		 */
		@Override
		public final ISequentialInStream getStream(int index) throws SevenZipException {
			try {
				this.source.seek(0);
				return new RandomAccessFileInStream(this.source);
			} catch (IOException e) {
				throw new SevenZipException(e);
			}
		}

		@Override
		public final IOutItemBase getItemInformation(int index, OutItemFactory outItemFactory) {
			return createItem(outItemFactory);
		}

		/**
		 * Describes a plain file whose size is the cached file's length; if the length cannot be
		 * read the size is left unset.
		 */
		private IOutItemAllFormats createItem(OutItemFactory<IOutItemAllFormats> outItemFactory) {
			IOutItemAllFormats result = outItemFactory.createOutItem();
			result.setPropertyIsDir(Boolean.FALSE);
			try {
				result.setDataSize(this.source.length());
			} catch (IOException e) {
				// ignored
			}
			return result;
		}

	}
}
