package mao.common.path.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.node.VfsPath;

/**
 * <p>
 * Compare the sizes of two files.
 * <p>
 * This comparator can be used to sort lists or arrays of files by their length.
 * Directories count as size zero.
 */
public final class SizeFileComparator
        extends AbstractFileComparator
        implements Serializable {
    
    /**
     * File size comparator which ignores directories.
     */
    public static final Comparator<VfsPath> SIZE_COMPARATOR =
            new SizeFileComparator();
    
    /**
     * Reverse file size comparator which ignores directories.
     */
    public static final Comparator<VfsPath> SIZE_REVERSE =
            new ReverseFileComparator(SIZE_COMPARATOR);
    
    /**
     * A directory counts as size 0, so it sorts with empty files. The long difference is reduced
     * to -1, 0 or 1 rather than cast to int.
     */
    @Override
    public int compare(VfsPath file1, VfsPath file2) {
        long size1 = 0;
        long size2 = 0;
        if (!file1.isDirectory()) {
            size1 = file1.getLength();
        }
        if (!file2.isDirectory()) {
            size2 = file2.getLength();
        }
        long result = size1 - size2;
        return result < 0 ? -1 : (result > 0 ? 1 : 0);
    }
    
    /**
     * String representation of this file comparator.
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        // Returns only the simple class name.
        return super.toString();
    }
}
