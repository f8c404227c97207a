/*
 * Maps integer sort codes to comparators over VfsPath. Codes 1 to 8 put directories first and then
 * order by the path, last-modified, size or name comparator. Codes 11 to 18 use the same keys
 * without grouping directories. Odd codes ascend and the next even code descends. toggleOrder,
 * baseOrder and isDescending convert between the two forms of each pair.
 */
package mao.fileutils;

import java.util.Comparator;

import mao.common.path.comparator.CompositeFileComparator;
import mao.common.path.comparator.DirectoryFirstComparator;
import mao.common.path.comparator.LastModifiedFileComparator;
import mao.common.path.comparator.NameFileComparator;
import mao.common.path.comparator.PathFileComparator;
import mao.common.path.comparator.SizeFileComparator;
import org.tallafen.node.VfsPath;

public final class FileComparators {
    /**
     * The composite instances are built once and shared by every caller. Each one applies the
     * directory-first comparator and then the second comparator.
     */
    private static CompositeFileComparator nameAscending=new CompositeFileComparator(DirectoryFirstComparator.DIRECTORY_COMPARATOR, PathFileComparator.PATH_INSENSITIVE_COMPARATOR);
    private static CompositeFileComparator nameDescending=new CompositeFileComparator(DirectoryFirstComparator.DIRECTORY_COMPARATOR, PathFileComparator.PATH_INSENSITIVE_REVERSE);
    private static CompositeFileComparator dateAscending=new CompositeFileComparator(DirectoryFirstComparator.DIRECTORY_COMPARATOR, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
    private static CompositeFileComparator dateDescending=new CompositeFileComparator(DirectoryFirstComparator.DIRECTORY_COMPARATOR, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
    private static CompositeFileComparator sizeAscending=new CompositeFileComparator(DirectoryFirstComparator.DIRECTORY_COMPARATOR, SizeFileComparator.SIZE_COMPARATOR);
    private static CompositeFileComparator sizeDescending=new CompositeFileComparator(DirectoryFirstComparator.DIRECTORY_COMPARATOR, SizeFileComparator.SIZE_REVERSE);
    private static CompositeFileComparator typeAscending=new CompositeFileComparator(DirectoryFirstComparator.DIRECTORY_COMPARATOR, NameFileComparator.INSENSITIVE_NAME_COMPARATOR);
    private static CompositeFileComparator typeDescending=new CompositeFileComparator(DirectoryFirstComparator.DIRECTORY_COMPARATOR, NameFileComparator.INSENSITIVE_NAME_REVERSE);

    /**
     * Unknown codes such as 0, 9 or 10 fall back to nameAscending. For example, getComparator(4)
     * gives directories first, then the reversed last-modified order.
     */
    public static Comparator<VfsPath> getComparator(int order) {
        switch(order) {
            case 1:
                return nameAscending;
            case 2:
                return nameDescending;
            case 3:
                return dateAscending;
            case 4:
                return dateDescending;
            case 5:
                return sizeAscending;
            case 6:
                return sizeDescending;
            case 7:
                return typeAscending;
            case 8:
                return typeDescending;
            // Codes 11 to 18 return the plain comparators, so directories and files are mixed in
            // the result.
            case 11:
                return PathFileComparator.PATH_INSENSITIVE_COMPARATOR;
            case 12:
                return PathFileComparator.PATH_INSENSITIVE_REVERSE;
            case 13:
                return LastModifiedFileComparator.LASTMODIFIED_COMPARATOR;
            case 14:
                return LastModifiedFileComparator.LASTMODIFIED_REVERSE;
            case 15:
                return SizeFileComparator.SIZE_COMPARATOR;
            case 16:
                return SizeFileComparator.SIZE_REVERSE;
            case 17:
                return NameFileComparator.INSENSITIVE_NAME_COMPARATOR;
            case 18:
                return NameFileComparator.INSENSITIVE_NAME_REVERSE;
            default:
                return nameAscending;
        }
    }

    /**
     * Accepts only the odd base codes. An even code is returned unchanged, so toggleOrder(2,
     * false) stays 2. Pass a code through baseOrder first to switch a descending order back. For
     * example, toggleOrder(5, true) is 6 and toggleOrder(6, true) is still 6.
     */
    public static int toggleOrder(int order, boolean descending) {
        switch (order) {
            case 1:
                return descending ? 2 : 1;
            case 3:
                return descending ? 4 : 3;
            case 5:
                return descending ? 6 : 5;
            case 7:
                return descending ? 8 : 7;
            case 11:
                return descending ? 12 : 11;
            case 13:
                return descending ? 14 : 13;
            case 15:
                return descending ? 16 : 15;
            case 17:
                return descending ? 18 : 17;
            default:
                return order;
        }
    }

    /**
     * Maps each descending code to its ascending partner, for example 14 to 13. Odd and unknown
     * codes pass through, so baseOrder(7) is 7.
     */
    public static int baseOrder(int order) {
        switch (order) {
            case 2:
                return 1;
            case 4:
                return 3;
            case 6:
                return 5;
            case 8:
                return 7;
            case 12:
                return 11;
            case 14:
                return 13;
            case 16:
                return 15;
            case 18:
                return 17;
            default:
                return order;
        }
    }

    /**
     * True for exactly the eight even codes that toggleOrder can produce with descending set.
     */
    public static boolean isDescending(int order) {
        return order == 2 || order == 4 || order == 6 || order == 8
                || order == 12 || order == 14 || order == 16 || order == 18;
    }
}
