package mao.common.path.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.node.VfsPath;

/**
 * Compare two files so that a directory comes ahead of any file.
 */
public final class DirectoryFirstComparator
        extends AbstractFileComparator
        implements Serializable {
    
    /**
     * Shared instance.
     */
    public static final Comparator<VfsPath> DIRECTORY_COMPARATOR = new DirectoryFirstComparator();
    
    /**
     * Directories rank 1 and files 2, so a directory sorts first; two directories or two files
     * compare equal and leave the order to a later comparator.
     */
    @Override
    public int compare(VfsPath file1, VfsPath file2) {
        int rank1 = directoryRank(file1);
        int rank2 = directoryRank(file2);
        return rank1 - rank2;
    }
    
    /**
     * Returns a value indicating the rank for a path.
     * @param path the filePath
     * @return a value indicating its directory rank
     */
    private static int directoryRank(VfsPath path) {
        return path.isDirectory() ? 1 : 2;
    }
}
