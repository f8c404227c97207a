package mao.common.path.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.node.VfsPath;

/**
 * Reverse a comparator
 */
final class ReverseFileComparator
        extends AbstractFileComparator
        implements Serializable {
    
    /**
     * The comparator being decorated.
     */
    private final Comparator<VfsPath> delegate;
    
    /**
     * Swapping the arguments reverses the order without negating the result, which would overflow
     * for Integer.MIN_VALUE.
     */
    @Override
    public int compare(VfsPath file1, VfsPath file2) {
        int result = delegate.compare(file2, file1);
        return result;
    }
    
    /**
     * Constructs a reverse comparator.
     * @param delegate the comparator being decorated, not null
     * @throws IllegalArgumentException if delegate is null
     */
    public ReverseFileComparator(Comparator<VfsPath> delegate) {
        // A null delegate is rejected here rather than failing later in compare.
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate comparator is missing");
        }
        this.delegate = delegate;
    }
    
    /**
     * Returns a nice string describing this object
     * @return a nice string describing this object
     */
    @Override
    public String toString() {
        return super.toString() + "[" + delegate.toString() + "]";
    }
}
