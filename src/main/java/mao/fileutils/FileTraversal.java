/*
 * Walks a VfsPath tree depth first, starting at the given node. Each node the filter accepts is
 * reported to the visitor, down to a maximum depth. The visitor can stop the walk through
 * isCancelled, which is checked at every node. The filters test the date range, the permission
 * bits, the size range or a wildcard name, and AndFilter combines them.
 */
package mao.fileutils;

import bridetro.system.StructStat;

import org.tallafen.node.VfsPath;

import java.util.Arrays;
import java.util.List;

public final class FileTraversal {

    /**
     * Depth 0 is the start node itself. With depth 0 only the start node is tested, and with depth
     * 1 its direct children are tested as well.
     */
    public static void walk(VfsPath dir, int depth, FileFilter filter, FileVisitor visitor) {
        walkDepth(dir, depth, 0, filter, visitor);
    }

    private static void walkDepth(VfsPath file, int max, int depth,
                                  FileFilter filter, FileVisitor visitor) {
        int next = depth + 1;
        // This check comes first, so nodes deeper than max are neither tested nor listed.
        if (depth > max) {
            return;
        }

        // Once cancelled, every remaining call returns at once. The loops above still step through
        // the remaining siblings.
        if (visitor != null && visitor.isCancelled()) {
            return;
        }

        // If the filter is null, no node is reported, though the walk still descends.
        if (filter != null && filter.accept(file) && visitor != null) {
            visitor.onFile(file);
        }

        // Directories are descended whether or not the filter accepted them, so a filter only
        // limits what is reported, not what is walked.
        if (file.isDirectory()) {
            for (VfsPath child : file.list()) {
                walkDepth(child, max, next, filter, visitor);
            }
        }
    }

    public interface FileFilter {

        boolean accept(VfsPath file);
    }

    public interface FileVisitor {

        boolean isCancelled();

        void onFile(VfsPath file);
    }

    /**
     * An empty filter list accepts every node. Testing stops at the first filter that rejects the
     * node.
     */
    public static final class AndFilter implements FileFilter {
        private final List<FileFilter> filters;

        public AndFilter(List<FileFilter> filters) {
            this.filters = filters;
        }

        @Override
        public boolean accept(VfsPath file) {
            for (FileFilter filter : filters) {
                if (!filter.accept(file)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Both bounds are inclusive and use the same units as getLastModified.
     */
    public static final class FileDateFilter implements FileFilter {
        private long maxTime;
        private long minTime;

        public FileDateFilter(long start, long end) {
            this.minTime = start;
            this.maxTime = end;
        }

        @Override
        public boolean accept(VfsPath file) {
            long time = file.getLastModified();
            return time >= minTime && time <= maxTime;
        }
    }

    /**
     * Compares the low twelve mode bits exactly. For example, a mode of 0644 matches st_mode
     * 0100644, because 0100644 & 07777 is 0644. A node without a stat is accepted.
     */
    public static final class FileModeFilter implements FileFilter {
        private int Mode;

        public FileModeFilter(int mode) {
            this.Mode = mode;
        }

        @Override
        public boolean accept(VfsPath file) {
            StructStat stat = file.getStat();
            if (stat == null) {
                return true;
            }

            return (stat.st_mode & 07777) == Mode;
        }
    }

    /**
     * Both bounds are inclusive, so min 0 and max 0 matches only empty files.
     */
    public static final class FileSizeFilter implements FileFilter {
        private long maxSize;
        private long minSize;

        public FileSizeFilter(long min, long max) {
            this.minSize = min;
            this.maxSize = max;
        }

        @Override
        public boolean accept(VfsPath file) {
            long size = file.getLength();
            return size >= minSize && size <= maxSize;
        }
    }

    /**
     * Matches the whole name. '*' matches any run of characters, including an empty one, and '?'
     * matches exactly one character. Every other character must be equal, case included.
     */
    public static final class WildcardFilter implements FileFilter {
        private String pattern;

        public WildcardFilter(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public boolean accept(VfsPath file) {
            String text = file.name;
            String pattern = this.pattern;

            int n = text.length();
            int m = pattern.length();
            // An empty pattern matches every name.
            if (m == 0) return true;
            // next[i][j] is true when the first i characters of the name match the first j
            // characters of the pattern. Memory grows with name length times pattern length.
            boolean[][] next = new boolean[n + 1][m + 1];
            for (boolean[] item : next) {
                Arrays.fill(item, false);
            }

            // start state
            next[0][0] = true;
            // Leading stars can match an empty prefix of the name, so "**a" can still match "a".
            for (int i = 1; i <= m; i++) {
                if (pattern.charAt(i - 1) == '*') {
                    next[0][i] = next[0][i - 1];
                }
            }

            for (int i = 1; i <= n; i++) {
                for (int j = 1; j <= m; j++) {
                    if (pattern.charAt(j - 1) == '*') {
                        // A star either matches nothing (column j-1) or takes one more character
                        // (row i-1). For example, "*.txt" matches "a.txt", while "?.txt" rejects
                        // "ab.txt".
                        next[i][j] = next[i][j - 1] || next[i - 1][j];
                    } else if (pattern.charAt(j - 1) == '?'
                            || text.charAt(i - 1) == pattern.charAt(j - 1)) {
                        next[i][j] = next[i - 1][j - 1];
                    } else {
                        next[i][j] = false;
                    }
                }
            }
            return next[n][m];
        }
    }
}
