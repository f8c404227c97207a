// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which no
// registry here serves: only what this program calls, written from its calls.
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList that tells its callbacks of each change.
 */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    /**
     * removeRange is not overridden here, unlike in the library class, so a removal that goes
     * through it, such as clearing a subList, tells no callback.
     */
    private static final int CHANGED = 0, INSERTED = 1, REMOVED = 2;

    private final CallbackRegistry<OnListChangedCallback, ObservableList<T>, int[]> callbacks =
            new CallbackRegistry<>(new CallbackRegistry.NotifierCallback<OnListChangedCallback, ObservableList<T>, int[]>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onNotifyCallback(OnListChangedCallback callback, ObservableList<T> sender, int type, int[] range) {
                    switch (type) {
                        case CHANGED:
                            callback.onItemRangeChanged(sender, range[0], range[1]);
                            break;
                        case INSERTED:
                            callback.onItemRangeInserted(sender, range[0], range[1]);
                            break;
                        default:
                            callback.onItemRangeRemoved(sender, range[0], range[1]);
                    }
                }
            });

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.remove(callback);
    }

    private void notify(int type, int start, int count) {
        callbacks.notifyCallbacks(this, type, new int[]{start, count});
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        notify(INSERTED, size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        notify(INSERTED, index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        int start = size();
        boolean added = super.addAll(items);
        if (added) {
            notify(INSERTED, start, items.size());
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        boolean added = super.addAll(index, items);
        if (added) {
            notify(INSERTED, index, items.size());
        }
        return added;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        notify(CHANGED, index, 1);
        return old;
    }

    @Override
    public T remove(int index) {
        T item = super.remove(index);
        notify(REMOVED, index, 1);
        return item;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        int size = size();
        super.clear();
        if (size != 0) {
            notify(REMOVED, 0, size);
        }
    }
}
