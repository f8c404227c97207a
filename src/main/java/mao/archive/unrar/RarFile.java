package mao.archive.unrar;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

/**
 * A RAR archive on disk, read with junrar. Each call opens the archive anew; the callback is asked
 * for the password only when the archive needs one.
 */
public final class RarFile {
	private final File file;

	/**
	 * Throws when the file is no RAR archive that can be read.
	 */
	public RarFile(File file) throws IOException {
		this.file = file;
		open(null).close();
	}

	/**
	 * Opens the archive; with encrypted headers, opens it again with the callback's password.
	 */
	private Archive open(UnrarCallback callback) throws IOException {
		try {
			Archive archive = new Archive(file);
			if (callback != null && archive.isEncrypted()) {
				archive.close();
				archive = new Archive(file, callback.needPassword());
			}
			return archive;
		} catch (RarException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The entries in archive order. An archive that can't be read throws UncheckedIOException.
	 */
	public Iterable<RarEntry> entries(UnrarCallback callback) {
		try (Archive archive = open(callback)) {
			List<RarEntry> entries = new ArrayList<>();
			for (FileHeader header : archive.getFileHeaders()) {
				entries.add(new RarEntry(header));
			}
			return entries;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Hands the data of the entry named entryName (as {@link RarEntry#getName()} gives it) to
	 * callback.processData in chunks. Throws when there is no such entry, when processData returns
	 * false, or when the data is damaged or the password wrong.
	 */
	public void extract(String entryName, UnrarCallback callback) throws IOException {
		try (Archive archive = open(callback)) {
			for (FileHeader header : archive.getFileHeaders()) {
				if (!new RarEntry(header).getName().equals(entryName)) {
					continue;
				}
				if (header.isEncrypted() && archive.getPassword() == null) {
					archive.setPassword(callback.needPassword());
				}
				archive.extractFile(header, new OutputStream() {
					@Override
					public void write(int b) throws IOException {
						write(new byte[] {(byte) b}, 0, 1);
					}

					@Override
					public void write(byte[] data, int off, int len) throws IOException {
						if (!callback.processData(data, off, len)) {
							throw new IOException("Extraction stopped: " + entryName);
						}
					}
				});
				return;
			}
			throw new IOException("No entry " + entryName + " in " + file);
		} catch (RarException e) {
			throw new IOException(e);
		}
	}
}
