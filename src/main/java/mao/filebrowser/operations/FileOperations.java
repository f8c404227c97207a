/*
 * Walks virtual file trees to count, scan, copy and delete them, reporting to optional listeners
 * that are polled for cancellation before each node. copyFiles first runs countRecursive over
 * every origin, building one ScanTotals per origin whose entries list holds each node of that
 * tree, plus a shared grand total. It then replays those entries, resolves each target under the
 * destination with resolvePath, and copies it by backend copy, mkdirs or copyStream. countTree and
 * scanTree are separate recursive tallies that only fill a ScanTotals. Every listener argument may
 * be null.
 */
package mao.filebrowser.operations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mao.fileutils.FileUtils;

import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.Cancellation;
import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;
import org.a.a.mount.PathSegments;

public final class FileOperations {

    /**
     * Used by countTree: onCounted gets the running totals after each node, in the order
     * directories, files, bytes. isCancelled is checked as each node is entered.
     */
    public interface ProgressListener {

        void onCounted(int dirs, int files, long bytes);

        boolean isCancelled();
    }

    /**
     * Used by scanTree, which calls onTotals with the grand totals after each node, in the order
     * files, directories, bytes, and checks isCancelled as each node is entered.
     */
    public interface ScanListener {

        boolean shouldDescend(int dirs, int files);

        void onTotals(int files, int dirs, long bytes);

        void onEntry(VfsPath node, int size);

        boolean isCancelled();
    }

    /**
     * In copyFiles, onNodeCounted receives grand totals across all origins as files, directories,
     * bytes. onChunkCopied receives the running entry number across all origins and the bytes
     * written since its previous call.
     */
    public interface CopyListener {

        /**
         * Returns whether an already existing target file may be written.
         * If this method returns {@code false}, the file is skipped.
         *
         * @param file The existing target file.
         * @return True if the file may be written, false otherwise.
         */
        boolean shouldCopy(VfsPath file);

        /** The given node has been counted, with given totals. */
        void onNodeCounted(VfsPath node, int count, int dirs, long bytes);

        /** The given chunk has been copied. */
        void onChunkCopied(VfsPath originNode, VfsPath targetNode, int count, long bytes);

        /** Determines whether this operation was cancelled. */
        boolean isCancelled();
    }

    /** Datum on totals or scanned entries. */
    public static final class ScanTotals {

        public int files;
        public int directories;
        /**
         * Sum of getLength over counted files; directories add nothing.
         */
        long bytes;
        /** List of scanned entries, may be {@code null} when only totals are kept. */
        public final List<VfsPath> entries;

        /**
         * scanTree and countRecursive add to entries, so their per-tree totals need a non-null
         * list. Null entries fit only countTree or the grand total that countRecursive fills.
         */
        public ScanTotals(List<VfsPath> entries) {
            this.entries = entries;
        }
    }

    /**
     * Depth-first tally: a directory counts itself and recurses into each listed child, and a
     * non-directory adds one file and its length. Once cancelled, a call returns before the
     * listener, so no further progress is reported.
     */
    public static void countTree(VfsPath node, ScanTotals totals, ProgressListener listener) {
        if (listener != null && listener.isCancelled()) {
            return;
        } else if (node.isDirectory()) {
            totals.directories++;
            for (VfsPath child : node.list()) {
                countTree(child, totals, listener);
            }
        } else {
            totals.files++;
            totals.bytes += node.getLength();
        }
        if (listener != null) {
            listener.onCounted(totals.directories, totals.files, totals.bytes);
        }
    }

    public static Map<VfsPath, VfsPath> copyFiles(Collection<VfsPath> origins,
                                             VfsPath parent, CopyListener listener) {

        // First pass counts every origin before anything is copied, so listeners see full totals
        // up front; the grand total keeps no entries.
        Map<VfsPath, ScanTotals> mappings = new HashMap<>();
        ScanTotals mainTotals = new ScanTotals(null);
        for (VfsPath origin : origins) {
            ScanTotals totals = new ScanTotals(new ArrayList<>());
            countRecursive(origin, totals, mainTotals, listener);
            mappings.put(origin, totals);
        }
        Map<VfsPath, VfsPath> completed = new HashMap<>();
        // One buffer is reused by every copyStream call.
        byte[] buffer = new byte[CHUNK_SIZE];
        // Numbers entries across all origins, starting at 1, as their progress index.
        int accumulator = 0;

        // HashMap iteration: origins are copied in no set order, and an origin listed twice is
        // copied once.
        for (Map.Entry<VfsPath, ScanTotals> mapping : mappings.entrySet()) {
            if (listener != null && listener.isCancelled()) {
                break;
            }
            VfsPath origin = mapping.getKey();
            VfsPath targetParent;
            VfsPath targetNode = parent.resolve(origin.name);
            // Copying into the origin's own directory would land on the source, so a unique
            // sibling name is chosen instead.
            if (origin.pathEquals(targetNode)) {
                targetNode = FileUtils.resolveUniqueName(targetNode);
                targetParent = targetNode;
            } else {
                targetParent = targetNode;
            }
            boolean success = true;
            // Entries come in countRecursive's pre-order: the origin first, and each directory
            // before its contents.
            for (VfsPath originNode : mapping.getValue().entries) {
                if (listener != null && listener.isCancelled()) {
                    break;
                }
                accumulator++;
                // Places the entry at the same relative path under the target root, creating
                // missing parent directories.
                VfsPath targetNode1 = resolvePath(targetParent, originNode.relativePath(origin));

                // An existing target is skipped if the listener refuses it; with no listener it is
                // written. A skipped entry leaves success unchanged.
                if (targetNode1.exists() && listener != null && !listener.shouldCopy(targetNode1)) {
                    continue;
                }
                final int i = accumulator;
                // The backend reports cumulative bytes, which this turns into deltas: reports of
                // 100 then 250 give onChunkCopied 100 then 150. Returning false asks the backend
                // to stop once cancelled.
                CopyProgressCallback progressCallback = new CopyProgressCallback() {
                    private long accumulated = 0;

                    @Override
                    public boolean onProgress(long copiedBytes) {
                        if (listener != null) {
                            listener.onChunkCopied(originNode, targetNode1, i, copiedBytes - accumulated);
                            accumulated = copiedBytes;
                        }
                        return listener == null || !listener.isCancelled();
                    }
                };
                boolean result;

                Cancellation.CopyStrategy strategy = Cancellation.handleOf(originNode);
                // Tries the backend copy first; if it returns false, a directory is made with
                // mkdirs and a file is streamed through the shared buffer.
                if (strategy.backend.copyTo(strategy.root, originNode, targetNode1, progressCallback)) {
                    result = true;
                } else if (originNode.isDirectory()) {
                    result = targetNode1.mkdirs();
                } else {
                    result = copyStream(originNode, targetNode1, buffer, accumulator, listener);
                }
                if (result) {
                    //noinspection ResultOfMethodCallIgnored
                    targetNode1.refresh();
                }
                // One failed entry marks the whole origin failed, but its remaining entries are
                // still copied.
                success &= result;
            }

            // Only origins whose attempted entries all succeeded are returned, mapped to their
            // target root.
            if (success) {
                completed.put(origin, targetParent);
            }
        }
        return completed;
    }

    /**
     * Tries deleting a directory directly first; if that fails, deletes its children recursively
     * and tries again. The result of the final delete is ignored.
     */
    public static void deleteTree(VfsPath node) throws IOException {
        if (node.isDirectory() && !node.delete()) {
            for (VfsPath child : node.list()) {
                deleteTree(child);
            }
        }
        node.delete();
    }

    /**
     * Buffer size and the most bytes read per chunk in copyStream.
     */
    private static final int CHUNK_SIZE = 65536;

    /**
     * Returns the resolved path at once if its parent exists; otherwise walks the segments,
     * calling mkdirs on all but the last, so a/b/c touches a and a/b.
     */
    private static VfsPath resolvePath(VfsPath node, String path) {
        VfsPath absolutePath = node.resolve(path);

        // With the parent present, no directory has to be created.
        if (absolutePath.parent.exists()) {
            return absolutePath;
        }
        for (Iterator<String> segments = PathSegments.split(path).iterator(); segments.hasNext(); ) {
            // Resolves one segment at a time, creating each intermediate directory before the next
            // is resolved.
            node = node.resolve(segments.next());
            if (segments.hasNext()) {
                //noinspection ResultOfMethodCallIgnored
                node.mkdirs();
            }
        }
        return node;
    }

    private static boolean copyStream(VfsPath originNode, VfsPath targetNode,
                                      byte[] buffer, int count, CopyListener listener) {
        try {
            // Opened before the output stream, so a failure opening the target can close this
            // input and rethrow.
            InputStream originStream = originNode.openInputStream();
            OutputStream targetStream;
            try {
                targetStream = targetNode.openOutputStream();
            } catch (Throwable t) {
                IoUtils.closeQuietly(originStream);
                throw t;
            }

            try {
                int chunk;
                // Cancellation is checked after each read and before writing, so the chunk just
                // read is dropped and the partial target keeps what was written.
                while ((chunk = originStream.read(buffer, 0, CHUNK_SIZE)) != -1) {
                    if (listener != null && listener.isCancelled()) {
                        return false;
                    }
                    targetStream.write(buffer, 0, chunk);
                    if (listener != null) {
                        listener.onChunkCopied(originNode, targetNode, count, chunk);
                    }
                }
                // The finally block closes both streams on every exit, including a cancelled
                // return or an exception.
                return true;

            } finally {
                IoUtils.closeQuietly(originStream);
                IoUtils.closeQuietly(targetStream);
            }
        } catch (Throwable t) {
            // rethrows I/O errors without declaring them
            throw sneakyThrow(t);
        }
    }

    /**
     * Fills totals for one tree and allTotals across trees; a node is added to entries after its
     * children, so a directory follows its contents. A directory is listed only when getTarget is
     * null or empty; otherwise it is counted without descending.
     */
    public static void scanTree(VfsPath node, ScanTotals totals, ScanTotals allTotals, ScanListener listener) {
        if (listener != null && listener.isCancelled()) {
            /* cancelled */
        } else {
            long old;
            boolean isDirectory = node.isDirectory();
            if (isDirectory) {
                String target = node.getTarget();
                if (target == null || "".equals(target)) {
                    for (VfsPath child : node.list()) {
                        scanTree(child, totals, allTotals, listener);
                    }
                }
            }
            if (isDirectory) {
                totals.directories++;
                allTotals.directories++;

            } else {
                old = node.getLength();
                totals.files++;
                totals.bytes += old;
                allTotals.files++;
                allTotals.bytes += old;
            }
            totals.entries.add(node);
            if (listener != null) {
                listener.onTotals(allTotals.files, allTotals.directories, allTotals.bytes);
            }
        }
    }

    /**
     * Pre-order counting for copyFiles: each node goes into entries before its children. totals
     * tracks one origin while therewith accumulates every origin.
     */
    private static void countRecursive(VfsPath node, ScanTotals totals,
                                       ScanTotals therewith, CopyListener listener) {
        if (listener != null && listener.isCancelled()) {
            /* cancelled */
        } else {
            // A regular file is counted as a file; every other node is counted as a directory and
            // listed.
            if (node.isFile()) {
                long old = node.getLength();
                totals.files++;
                totals.bytes += old;
                totals.entries.add(node);
                therewith.files++;
                therewith.bytes += old;
            } else {
                totals.directories++;
                totals.entries.add(node);
                therewith.directories++;

                for (VfsPath child : node.list()) {
                    countRecursive(child, totals, therewith, listener);
                }
            }
            // Reports after each node, so the listener sees the grand totals grow during the first
            // pass.
            if (listener != null) {
                listener.onNodeCounted(node, therewith.files,
                        therewith.directories, therewith.bytes);
            }
        }
    }

    /**
     * The unchecked cast lets a checked Throwable escape undeclared. The declared return type lets
     * callers write throw, but the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        //noinspection unchecked
        throw (T) t;
    }
}
