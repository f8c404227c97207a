/*
 * Supplies the RAR password when asked by querying the listener, and answers null when no listener
 * was given.
 */
package mao.filebrowser.operations;

import mao.archive.unrar.UnrarCallbackAdapter;

public final class ArchiveUtils$1 extends UnrarCallbackAdapter {
    final ArchiveUtils.ExtractListener listener;

    public ArchiveUtils$1(ArchiveUtils.ExtractListener listener) {
        this.listener = listener;
    }

    @Override
    public String needPassword() {
        return listener != null ? listener.getPassword() : null;
    }
}
