/*
 * Shows an Operation as a task row: nameView gets the title, sizeView the subtitle, progressBar
 * the progress, stateView a label for the operation type and statusView a label for its state, and
 * a tap on the row goes to the operation's click listener. Each observed property has its own
 * dirty bit (0x1 item, 0x2 state, 0x4 progress, 0x8 title, 0x10 subtitle, 0x20 full refresh), and
 * onFieldChange maps notification ids to those bits. executeBindings then reads and writes only
 * the values whose masks match, so a progress update touches only the bar.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.daimajia.numberprogressbar.NumberProgressBar;

import mao.filebrowser.R;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationState;
import mao.filebrowser.operations.OperationType;

public final class TaskItemBindingImpl extends TaskItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The icon is never bound here, so it is found by its id and stored at index 6 of the
        // mapped array.
        sViewsWithIds.put(R.id.icon, 6);
    }

    private final RelativeLayout rootLayout;

    private TaskClickListener mClickListener;
    private long mDirtyFlags = -1L;
    public TaskItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private TaskItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (ImageView) bindings[6]
            , (NumberProgressBar) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
        );
        // iconView keeps its tag because it was found by id; only the views that get bound are
        // cleared below.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        this.nameView.setTag(null);
        this.sizeView.setTag(null);
        this.stateView.setTag(null);
        this.statusView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 32 is bit 0x20, which every mask in executeBindings contains, so every view is
            // redrawn.
            mDirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setItem(Operation Item) {
        // Observing under local id 0 routes the operation's notifications to onFieldChange and
        // replaces any operation observed there before.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(92);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeItem(fieldId);
        }
        return false;
    }
    private boolean onChangeItem(int fieldId) {
        // Each recognised id sets one bit, and any unknown id returns false and leaves the row
        // unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 22) {
            // state
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 90) {
            // progress
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 62) {
            // title
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 64) {
            // subtitle
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reading and clearing under the lock lets a change that arrives mid-bind set new bits
            // for the next pass.
            mDirtyFlags = 0;
        }
        TaskClickListener itemClickListenerKtActionImplMaoFilebrowserOperationsOperation = null;
        java.lang.String itemSubtitle = null;
        int itemProgress = 0;
        mao.filebrowser.operations.Operation Item = this.item;
        mao.filebrowser.operations.OperationState itemState = null;
        int itemType = -1;
        java.lang.String itemTitle = null;

        // 0x3f covers all six bits; each inner mask is one property's bit plus 0x1 and 0x20, so a
        // new item or a full refresh reads everything.
        if ((dirtyFlags & 0x3fL) != 0) {
            // Mask 0x21 has no per-property bit, so the listener and type label change only with a
            // new item, id 0, or a full refresh.
            if ((dirtyFlags & 0x21L) != 0) {
                if (Item != null) {
                    // reuse or create the click listener
                    TaskClickListener itemClickListenerKtActionImplMaoFilebrowserOperationsOperationTmp = mClickListener;
                    itemClickListenerKtActionImplMaoFilebrowserOperationsOperation = (itemClickListenerKtActionImplMaoFilebrowserOperationsOperationTmp == null) ? null : itemClickListenerKtActionImplMaoFilebrowserOperationsOperationTmp;
                    if (itemClickListenerKtActionImplMaoFilebrowserOperationsOperationTmp == null) {
                        mClickListener = new TaskClickListener();
                        itemClickListenerKtActionImplMaoFilebrowserOperationsOperation = mClickListener;
                    }
                    itemClickListenerKtActionImplMaoFilebrowserOperationsOperation.value = Item;

                    // read item.getType()
                    itemType = Item.getType();
                }
            }
            // Example: a progress notification sets 0x4; 0x4 & 0x25 = 4 passes, while 0x4 masked
            // with 0x21, 0x29, 0x31 or 0x23 gives 0, so only the bar is updated.
            if ((dirtyFlags & 0x25L) != 0) {
                if (Item != null) {
                    // read item.progress
                    itemProgress = Item.progress;
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (Item != null) {
                    // read item.subtitle
                    itemSubtitle = Item.subtitle;
                }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                if (Item != null) {
                    // read item.title
                    itemTitle = Item.title;
                }
            }
            if ((dirtyFlags & 0x23L) != 0) {
                if (Item != null) {
                    // read item.state
                    itemState = Item.state;
                }
            }
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // With no item the listener is null, which removes the row's click handling.
            this.rootLayout.setOnClickListener(itemClickListenerKtActionImplMaoFilebrowserOperationsOperation);
            // stateView shows the operation type, not its state. A null operation or an unlisted
            // type leaves the previous text.
            if (itemType != -1) {
                switch (itemType) {
                    case OperationType.COPY:
                        this.stateView.setText(R.string.task_name_copy);
                        break;
                    case OperationType.MOVE:
                        this.stateView.setText(R.string.task_name_move);
                        break;
                    case OperationType.DELETE:
                        this.stateView.setText(R.string.task_name_delete);
                        break;
                    case OperationType.CREATE:
                        this.stateView.setText(R.string.task_name_archive);
                        break;
                    case OperationType.EXTRACT:
                        this.stateView.setText(R.string.task_name_extract);
                        break;
                    case OperationType.OPEN_URI:
                        this.stateView.setText(R.string.task_name_mount);
                        break;
                    case OperationType.UNMOUNT:
                        this.stateView.setText(R.string.task_name_umount);
                        break;
                    case OperationType.PROPERTIES:
                        this.stateView.setText(R.string.task_name_analyze);
                        break;
                    case OperationType.CONVERT:
                        this.stateView.setText(R.string.task_name_loadfile);
                        break;
                    case OperationType.SEARCH:
                        this.stateView.setText(R.string.search);
                        break;
                    default:
                        break;
                }
            }
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // A null item leaves itemProgress at 0, which empties the bar.
            this.progressBar.setProgress(itemProgress);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // A null item or title sets null text.
            TextViewBindingAdapter.setText(this.nameView, itemTitle);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.sizeView, itemSubtitle);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // A null state leaves statusView with its previous text.
            if (itemState != null) {
                switch (itemState) {
                    case READY:
                        this.statusView.setText(R.string.task_state_ready);
                        break;
                    case PREPARING:
                        this.statusView.setText(R.string.task_state_preparing);
                        // return ends executeBindings here just as break does, because this switch
                        // is the last step; a step placed after it would be skipped for PREPARING,
                        // RUNNING and COMPLETE.
                        return;
                    case RUNNING:
                        this.statusView.setText(R.string.task_state_running);
                        return;
                    case COMPLETE:
                        this.statusView.setText(R.string.task_state_complete);
                        return;
                    case FAILED:
                        this.statusView.setText(R.string.task_state_failed);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    public static final class TaskClickListener implements View.OnClickListener{
        Operation value;
        @Override
        public final void onClick(View view) {
            Operation operation = value;
            // Nothing happens when the operation has no click listener; value was set before this
            // listener was attached, so it is not null.
            if (operation.clickListener != null) {
                operation.clickListener.onClick(operation);
            }
        }
    }
}
