package mao.archive.unrar;

/**
 * Chooses the entries of a RAR archive to extract; false skips the entry.
 */
public interface ExtractFilter {
	boolean accept(RarEntry entry);
}
