package mao.common.path.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.node.VfsPath;

/**
 * <p>
 * Compare two files using a set of delegate comparators.
 * </p>
 */
public final class CompositeFileComparator
        extends AbstractFileComparator
        implements Serializable {
    
    private static final Comparator<?>[] EMPTY_COMPARATORS = new Comparator[0];
    private final Comparator<VfsPath>[] comparators;
    
    /**
     * Compare two files using the given delegate comparators.
     * @param comparators the delegate comparators
     */
    public CompositeFileComparator(Comparator<VfsPath>... comparators) {
        // All given comparators are copied and used in order.
        this.comparators = new Comparator[comparators.length];
        System.arraycopy(comparators, 0, this.comparators, 0, comparators.length);
    }
    
    /**
     * The first non-zero result decides; if every delegate returns 0 the result is 0.
     */
    @Override
    public int compare(VfsPath first, VfsPath second) {
        int result = 0;
        for (Comparator<VfsPath> comparator : comparators) {
            result = comparator.compare(first, second);
            if (result != 0) {
                break;
            }
        }
        return result;
    }
    
    /**
     * Returns a nice string describing this object
     * @return a nice string representation
     */
    @Override
    public String toString() {
        // Output looks like "CompositeFileComparator{first,second}" built from each delegate's
        // toString.
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append('{');
        for (int i = 0; i < comparators.length; i++) {
            if (i > 0) {
                buffer.append(',');
            }
            buffer.append(comparators[i]);
        }
        buffer.append('}');
        return buffer.toString();
    }
}
