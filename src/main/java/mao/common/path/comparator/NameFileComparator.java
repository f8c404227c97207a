package mao.common.path.comparator;

import java.io.Serializable;
import java.util.Comparator;

import mao.common.path.CaseSensitivity;
import mao.common.path.FileNames;

import org.tallafen.node.VfsPath;

/**
 * <p>
 * Compare two files by extension, then by name. Directories and names starting with '.' are
 * compared by name only.
 * </p>
 */
public final class NameFileComparator
        extends AbstractFileComparator
        implements Serializable {
    
    /**
     * {@link NameFileComparator}, a case-insensitive comparator using
     * {@linkplain CaseSensitivity#INSENSITIVE case-insensitive sensitivity}.
     */
    public static final Comparator<VfsPath> INSENSITIVE_NAME_COMPARATOR =
            new NameFileComparator(CaseSensitivity.INSENSITIVE);
    
    /**
     * {@link NameFileComparator}, a reverse case-insensitive comparator using
     * {@linkplain CaseSensitivity#INSENSITIVE case-insensitive sensitivity}.
     */
    public static final Comparator<VfsPath> INSENSITIVE_NAME_REVERSE =
            new ReverseFileComparator(INSENSITIVE_NAME_COMPARATOR);
    
    private final CaseSensitivity caseSensitivity;
    
    /**
     * The public constructor is case-sensitive; the private one turns null into SENSITIVE.
     */
    public NameFileComparator() {
        caseSensitivity = CaseSensitivity.SENSITIVE;
    }
    
    /**
     * Construct a comparator with the specified case sensitivity.
     * @param caseSensitivity how to handle case sensitivity, null means case-sensitive
     */
    private NameFileComparator(CaseSensitivity caseSensitivity) {
        this.caseSensitivity =
                caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }
    
    /**
     * Both names must be non-empty because charAt(0) is read. Plain files sort by extension, then
     * full name: "b.txt" comes before "a.zip".
     */
    @Override
    public int compare(VfsPath file1, VfsPath file2) {
        String name1 = file1.name;
        String name2 = file2.name;
        if (!file1.isDirectory() && !file2.isDirectory()
                && name1.charAt(0) != '.' && name2.charAt(0) != '.') {
            /* for files whose names don't start with '.' */
            String ext1 = FileNames.getExtension(name1);
            String ext2 = FileNames.getExtension(name2);
            int result = caseSensitivity.compare(ext1, ext2);
            if (result == 0) {
                int result2 = caseSensitivity.compare(name1, name2);
                return result2;
            } else {
                return result;
            }
        } else {
            /* one (or both) is a directory or starts with '.': compare names */
            int result = caseSensitivity.compare(name1, name2);
            return result;
        }
    }
    
    /**
     * String representation of this file comparator.
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        return super.toString() + "[caseSensitivity=" + caseSensitivity + "]";
    }
}
