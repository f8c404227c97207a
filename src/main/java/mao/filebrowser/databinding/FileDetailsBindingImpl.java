/*
 * Shows the properties of a PropertiesJob in a details panel: the name and type of its first file,
 * a file row that is hidden unless the job covers a single file, and the job's title, dateText,
 * detail, subtitle and permissionText strings. setFileInfo and the property-change callbacks only
 * record dirty bits in mDirtyFlags under the object's lock and ask for a rebind. executeBindings
 * later takes and clears those bits and writes only the views whose masks overlap them. A new job
 * (0x1) or a full rebind (0x20) refreshes every bound view.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.fileutils.ApkUtils;
import mao.filebrowser.R;
import mao.filebrowser.operations.item.PropertiesJob;
import org.tallafen.node.VfsPath;

public final class FileDetailsBindingImpl extends BasePropertiesBinding {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These views are found by resource id instead of by a binding tag, and each is mapped to its
     * slot, 8 to 20, in the array that mapBindings returns.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ll_name, 8);
        sViewsWithIds.put(R.id.tv_name_header, 9);
        sViewsWithIds.put(R.id.ll_type, 10);
        sViewsWithIds.put(R.id.tv_type_header, 11);
        sViewsWithIds.put(R.id.ll_lastModified, 12);
        sViewsWithIds.put(R.id.tv_last_modified_header, 13);
        sViewsWithIds.put(R.id.ll_size, 14);
        sViewsWithIds.put(R.id.tv_size_header, 15);
        sViewsWithIds.put(R.id.ll_folders, 16);
        sViewsWithIds.put(R.id.tv_folders_header, 17);
        sViewsWithIds.put(R.id.ll_files, 18);
        sViewsWithIds.put(R.id.tv_files_header, 19);
        sViewsWithIds.put(R.id.btn_checksum, 20);
    }

    /**
     * Every bit is set until the constructor's invalidateAll replaces the value with 0x20, so
     * hasPendingBindings reports true before any pass.
     */
    private long mDirtyFlags = -1L;
    /**
     * Slots 0 and 21 are not passed to the base constructor, so this class keeps them in its own
     * fields.
     */
    private final RelativeLayout rootLayout;
    private final TextView permissionText;

    public FileDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 22 views, indexes 0 to 21; 21 is the permission string.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FileDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 20 each go to the base class once, in the order its constructor expects.
        super(bindingComponent, root, (android.widget.Button) bindings[20]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[11]
            );
        // Clears the binding tags on the views that expressions write, now that mapBindings has
        // used those tags to find them.
        this.fileRow.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.permissionText = (TextView) bindings[21];
        this.permissionText.setTag(null);
        this.detailText.setTag(null);
        this.subtitleText.setTag(null);
        this.textView3.setTag(null);
        this.textView4.setTag(null);
        this.textView5.setTag(null);
        this.textView6.setTag(null);
        // Links the root view back to this binding object.
        setRootTag(root);
        // Queues the first pass, which fills every view.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // This assigns the value instead of ORing it, because 0x20 alone already selects
                // every view in executeBindings, so earlier bits add nothing.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means some bit is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the registered PropertiesJob, is observed; changes reported for any other
        // slot are ignored.
        switch (localFieldId) {
        case 0 :
            return onChangeFileInfo(fieldId);
        default:
            return false;
        }
    }
    /**
     * Bits: 0x1 job replaced, 0x2 property 50, 0x4 property 62, 0x8 property 64, 0x10 property 66.
     * 0x100 is property 58, the permission string.
     * A change to property 64 alone sets 0x8 and refreshes only subtitleText.
     */
    private boolean onChangeFileInfo(int fieldId) {
        // Field id 0 means the whole object reported a change; it takes the same bit as a new job,
        // so every view is rewritten.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 62) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 66) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 58) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // Unknown property ids return false, so no rebind is requested for them.
        return false;
    }

    @Override
    public final void setFileInfo(PropertiesJob FileInfo) {
        // Registers the new job under slot 0 before storing it, so its property changes route to
        // onChangeFileInfo and the listener moves off the previous job.
        updateRegistration(0, FileInfo);
        this.fileInfo = FileInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        // Schedules executeBindings instead of writing views here.
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Takes and clears the bits in one locked step, so a change that arrives while views
            // are being written sets fresh bits and gets its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        PropertiesJob fileInfo = this.fileInfo;
        int fileRowVisibility = 0;
        String fileInfoFiles;
        String fileInfoType;
        String fileInfoFolders;
        String fileInfoLastModified;
        String fileInfoChecksum;
        String fileInfoName;
        // 0x3f covers bits 0x1 to 0x20; when none of them is set, every value stays null and only
        // the permission text can be written below.
        if ((0x3fL & dirtyFlags) != 0L) {
            // 0x29 is the subtitle property (the file count), a new job or a full rebind. Other
            // changes leave it null and do not write it.
            fileInfoChecksum = (dirtyFlags & 0x29L) != 0L && fileInfo != null ? fileInfo.subtitle : null;
            // fileInfoFiles holds fileInfo.detail and goes to detailText; it is read for a new
            // job, a property-66 change or a full rebind.
            fileInfoFiles = (dirtyFlags & 0x31L) != 0L && fileInfo != null ? fileInfo.detail : null;
            long fileDirtyFlags = dirtyFlags & 0x21L;
            if (fileDirtyFlags != 0L) {
                boolean isFile;
                if (fileInfo != null) {
                    VfsPath file = fileInfo.getFirstFile();
                    // With no first file, name and type become empty strings rather than null, so
                    // the views are blanked.
                    fileInfoType = file == null ? "" : ApkUtils.getTypeDescription(file.getPath());
                    isFile = fileInfo.isSingleFile();
                    VfsPath namedFile = fileInfo.getFirstFile();
                    fileInfoName = namedFile == null ? "" : namedFile.getName();
                } else {
                    fileInfoType = null;
                    fileInfoName = null;
                    // A missing job counts as not a single file, so the row is hidden and name and
                    // type are set to null.
                    isFile = false;
                }
                if (fileDirtyFlags != 0L) {
                    dirtyFlags |= isFile ? 128L : 64L;
                }
                if (!isFile) {
                    // The file row stays visible only when the job has a single file. 8 is GONE.
                    fileRowVisibility = 8;
                }
            } else {
                fileInfoType = null;
                fileInfoName = null;
            }
            // fileInfoLastModified holds fileInfo.title and goes to textView4; it is read for a
            // new job, a property-62 change or a full rebind.
            if ((dirtyFlags & 0x25L) != 0L && fileInfo != null) {
                fileInfoLastModified = fileInfo.title;
            } else {
                fileInfoLastModified = null;
            }
            // fileInfoFolders holds fileInfo.dateText and goes to textView3; it is read for a new
            // job, a property-50 change or a full rebind.
            if ((dirtyFlags & 0x23L) != 0L && fileInfo != null) {
                fileInfoFolders = fileInfo.dateText;
            } else {
                fileInfoFolders = null;
            }
        } else {
            fileInfoName = null;
            fileInfoFiles = null;
            fileInfoFolders = null;
            fileInfoLastModified = null;
            fileInfoType = null;
            fileInfoChecksum = null;
            fileRowVisibility = 0;
        }
        // Row visibility, name and type depend only on which job is set, so they change only for a
        // new job or a full rebind, never for a single property change.
        if ((dirtyFlags & 0x21L) != 0L) {
            this.fileRow.setVisibility(fileRowVisibility);
            TextViewBindingAdapter.setText(this.textView5, fileInfoName);
            TextViewBindingAdapter.setText(this.textView6, fileInfoType);
        }
        if ((dirtyFlags & 0x31L) != 0L) {
            TextViewBindingAdapter.setText(this.detailText, fileInfoFiles);
        }
        if ((dirtyFlags & 0x29L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, fileInfoChecksum);
        }
        if ((dirtyFlags & 0x23L) != 0L) {
            TextViewBindingAdapter.setText(this.textView3, fileInfoFolders);
        }
        if ((dirtyFlags & 0x25L) != 0L) {
            TextViewBindingAdapter.setText(this.textView4, fileInfoLastModified);
        }
        // Bit 0x100 lies outside the 0x3f gate, so permissionText is read from fileInfo right here
        // instead of from a value prepared above; this lets a property-58 change on its own update
        // it.
        if ((dirtyFlags & 0x121L) != 0L) {
            TextViewBindingAdapter.setText(this.permissionText, fileInfo != null ? fileInfo.permissionText : null);
        }
    }
}
