/*
 * Forwards each ObservableList change event to a RecyclerView adapter that is held only weakly, so
 * registering this callback on a list does not keep the adapter alive. Once the adapter is
 * collected, events are ignored.
 */
package mao.filebrowser.viewmodel;

import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Added to an {@link ObservableList} so that the adapter is automatically updated
 * whenever the data changes. This keeps a {@link WeakReference} to the adapter specified
 */
public final class WeakListChangedCallback extends ObservableList.OnListChangedCallback {

    /**
     * Cleared when the adapter is garbage collected; every handler reads it once and does nothing
     * on null.
     */
    private final WeakReference<RecyclerView.Adapter> adapterRef;

    public WeakListChangedCallback(RecyclerView.Adapter adapter) {
        this.adapterRef = new WeakReference<>(adapter);
    }

    /**
     * A whole-list change falls back to a full rebind of the adapter.
     */
    @Override
    public final void onChanged(ObservableList sender) {
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    @Override
    public final void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    /**
     * RecyclerView moves items one at a time, so a block move is sent as itemCount single moves.
     * For fromPosition 2, toPosition 5 and itemCount 2, this sends 2 to 5, then 3 to 6.
     */
    @Override
    public final void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            for (int i = 0; i < itemCount; i++) {
                adapter.notifyItemMoved(fromPosition + i, toPosition + i);
            }
        }
    }

    @Override
    public final void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }
}
