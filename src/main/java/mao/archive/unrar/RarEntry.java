package mao.archive.unrar;

import java.util.Date;

import com.github.junrar.rarfile.FileHeader;

/**
 * One entry of a {@link RarFile}, read from its file header.
 */
public final class RarEntry {
	private final FileHeader header;

	RarEntry(FileHeader header) {
		this.header = header;
	}

	/**
	 * The path inside the archive with '/' between its parts, as RAR archives made on Windows
	 * store '\'.
	 */
	public String getName() {
		return header.getFileName().replace('\\', '/');
	}

	public boolean isDirectory() {
		return header.isDirectory();
	}

	/**
	 * The unpacked size in bytes.
	 */
	public long getSize() {
		return header.getFullUnpackSize();
	}

	/**
	 * The modification time in milliseconds, 0 when the header has none.
	 */
	public long getTime() {
		Date time = header.getMTime();
		return time != null ? time.getTime() : 0;
	}

	/**
	 * Whether the entry's data needs a password.
	 */
	public boolean isEncrypted() {
		return header.isEncrypted();
	}
}
