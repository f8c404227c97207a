/*
 * Bindable holder for one permission mode that can be passed through a Parcel. The mode is its
 * only state, and it is written and read back as a single int. Callers that change mode call
 * notifyModeChanged so that bound views refresh.
 */
package mao.filebrowser.ui.search;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.BaseObservable;

public final class PermissionOptions extends BaseObservable implements Parcelable {
    public int mode;

    public PermissionOptions(int mode) {
        this.mode = mode;
    }

    // Notifies the bound properties that depend on the mode.
    public void notifyModeChanged() {
        notifyPropertyChanged(14);
        notifyPropertyChanged(31);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mode);
    }

    /**
     * Reads the int from the position where writeToParcel wrote it; CREATOR uses this constructor
     * to rebuild instances.
     */
    private PermissionOptions(Parcel in) {
        this.mode = in.readInt();
    }

    public static final Parcelable.Creator<PermissionOptions> CREATOR
            = new Parcelable.Creator<PermissionOptions>() {
        @Override
        public PermissionOptions createFromParcel(Parcel source) {
            return new PermissionOptions(source);
        }

        @Override
        public PermissionOptions[] newArray(int size) {
            return new PermissionOptions[size];
        }
    };
}
