/*
 * Decides whether each RAR entry is extracted: it adds the entry's size to a running total, hands
 * that total to the listener and returns its answer, or true with no listener.
 */
package mao.filebrowser.operations;

import mao.archive.unrar.ExtractFilter;
import mao.archive.unrar.RarEntry;

public final class ArchiveUtils$2 implements ExtractFilter {
    final ArchiveUtils.ExtractListener listener;
    /**
     * Counts the sizes of every entry offered so far, including entries the listener declined.
     */
    long bytesRead = 0;

    public ArchiveUtils$2(ArchiveUtils.ExtractListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accept(RarEntry entry) {
        bytesRead += entry.getSize();
        if (listener != null) {
            entry.getName();
            return listener.onProgress(bytesRead);
        }
        return true;
    }
}
