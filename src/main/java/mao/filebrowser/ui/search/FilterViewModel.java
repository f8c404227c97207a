/*
 * Holds search filter fields for data binding. The name and extension setters notify on every
 * call, even when the value is unchanged.
 */
package mao.filebrowser.ui.search;

public final class FilterViewModel extends androidx.databinding.BaseObservable {
    public CharSequence pattern = "*";
    public CharSequence name = "";
    public CharSequence extension = "";
    public CharSequence depth = "1";

    public final void setName(CharSequence name) {
        this.name = name;
        notifyPropertyChanged(20);
    }

    public final void setExtension(CharSequence extension) {
        this.extension = extension;
        notifyPropertyChanged(16);
    }

    public final int getDepth() {
        try {
            // Any text that isn't a whole integer, such as 2.5 or abc, yields a depth of 1.
            return Integer.parseInt(depth.toString());
        } catch (Exception e) {
            return 1;
        }
    }
}
