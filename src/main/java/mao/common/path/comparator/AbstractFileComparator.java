package mao.common.path.comparator;

import java.util.Comparator;

import org.tallafen.node.VfsPath;

/**
 * <p>
 * Abstract file comparator. This class provides a base for all comparators. Comparator which
 * extends {@link AbstractFileComparator} must implement the {@link #compare}
 * methods which compare two {@link VfsPath}.
 * </p>
 */
public abstract class AbstractFileComparator implements Comparator<VfsPath> {
    
    /**
     * Returns a nice string describing this object
     * @return a nice string representation
     */
    @Override
    public String toString() {
        // Subclasses build their toString on this simple class name.
        return getClass().getSimpleName();
    }
}
