package mao.common.path.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.node.VfsPath;

/**
 * <p>
 * Compare the lastModified dates of two files.
 * <p>
 * If the first file is newer than the second file, it is considered "greater", so sorting
 * puts older files first and newer files last.
 * <p>
 * For the other order, use the {@link #LASTMODIFIED_REVERSE} comparator.
 */
public final class LastModifiedFileComparator
        extends AbstractFileComparator
        implements Serializable {
    
    /**
     * Last modified file comparator.
     */
    public static final Comparator<VfsPath> LASTMODIFIED_COMPARATOR =
            new LastModifiedFileComparator();
    
    /**
     * Reversed last modified file comparator.
     */
    public static final Comparator<VfsPath> LASTMODIFIED_REVERSE =
            new ReverseFileComparator(LASTMODIFIED_COMPARATOR);
    
    /**
     * Older files sort first. The long difference is reduced to -1, 0 or 1 instead of cast to int,
     * which could cut off the high bits and flip the sign.
     */
    @Override
    public int compare(VfsPath file1, VfsPath file2) {
        long time1 = file1.getLastModified();
        long time2 = file2.getLastModified();
        long delta = time1 - time2;
        return delta < 0 ? -1 : (delta > 0 ? 1 : 0);
    }
}
