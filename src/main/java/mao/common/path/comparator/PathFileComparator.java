package mao.common.path.comparator;

import java.io.Serializable;
import java.util.Comparator;

import mao.common.path.CaseSensitivity;

import org.tallafen.node.VfsPath;

/**
 * <p>
 * Compare the names of two files with a given case sensitivity.
 * </p>
 */
public final class PathFileComparator
        extends AbstractFileComparator
        implements Serializable {
    
    /**
     * Case-sensitive comparator instance (see {@link CaseSensitivity#SENSITIVE})
     */
    public static final Comparator<VfsPath> PATH_COMPARATOR =
            new PathFileComparator();
    
    /**
     * Reverse case-sensitive comparator instance
     * (see {@link CaseSensitivity#SENSITIVE})
     */
    public static final Comparator<VfsPath> PATH_REVERSE =
            new ReverseFileComparator(PATH_COMPARATOR);
    
    /**
     * Case-insensitive comparator instance (see
     * {@link CaseSensitivity#INSENSITIVE})
     */
    public static final Comparator<VfsPath> PATH_INSENSITIVE_COMPARATOR =
            new PathFileComparator(CaseSensitivity.INSENSITIVE);
    
    /**
     * Reverse case-insensitive comparator instance
     * (see {@link CaseSensitivity#INSENSITIVE})
     */
    public static final Comparator<VfsPath> PATH_INSENSITIVE_REVERSE =
            new ReverseFileComparator(PATH_INSENSITIVE_COMPARATOR);
    
    /**
     * Whether the comparison is case-sensitive.
     */
    private final CaseSensitivity caseSensitivity;
    
    /**
     * Construct a case-sensitive file comparator instance.
     */
    public PathFileComparator() {
        caseSensitivity = CaseSensitivity.SENSITIVE;
    }
    
    /**
     * Construct a case-sensitive or case-insensitive file comparator instance.
     * @param caseInsensitivity how to handle case sensitivity, null means case-sensitive
     */
    private PathFileComparator(CaseSensitivity caseInsensitivity) {
        // A null sensitivity falls back to SENSITIVE.
        this.caseSensitivity =
                caseInsensitivity == null ? CaseSensitivity.SENSITIVE : caseInsensitivity;
    }
    
    /**
     * Compare the names of two files.
     * @return a negative integer, zero, or a positive integer as the first name is less than,
     * equal to, or greater than the second.
     */
    @Override
    public int compare(VfsPath file1, VfsPath file2) {
        return caseSensitivity.compare(file1.name, file2.name);
    }
    
    @Override
    public String toString() {
        return super.toString() + "[caseSensitivity=" + caseSensitivity + "]";
    }
}
