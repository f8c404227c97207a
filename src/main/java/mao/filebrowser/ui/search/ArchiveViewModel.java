/*
 * Holds the form state for creating an archive and keeps the suggested output name in step with
 * the chosen format. Each setter notifies data binding only when the value actually changes.
 * setFormat also recomputes the zip-style and compressible flags and rebuilds name from
 * sourceName. sourceName must therefore be set before a format is chosen, or the suggestion is
 * built from an empty string.
 */
package mao.filebrowser.ui.search;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import mao.common.path.FileNames;

public final class ArchiveViewModel extends androidx.databinding.BaseObservable {
    public final ObservableList<String> formats = new ObservableArrayList<>();
    public final ObservableList<String> levels = new ObservableArrayList<>();
    public final ObservableList<String> extensions = new ObservableArrayList<>();
    public CharSequence name = "";
    public CharSequence format = "";
    public CharSequence extension = "";
    public CharSequence destination = "";
    public CharSequence extra = "";
    public boolean compressible;
    public boolean zipFormat;
    public String sourceName = "";

    public final void setName(CharSequence name) {
        if (!name.equals(this.name)) {
            this.name = name;
            notifyPropertyChanged(46);
        }
    }

    // 在文件名后加上格式对应的后缀
    private void buildFileName(CharSequence baseName, CharSequence format) {
        String extras;
        // gzip and bzip2 map to the short suffixes gz and bz2; any other format name is used as
        // the suffix unchanged.
        if ("gzip".contentEquals(format)) {
            extras = "gz";
        } else if ("bzip2".contentEquals(format)) {
            extras = "bz2";
        } else
            extras = format.toString();
        baseName = baseName + "." + extras;
        setName(baseName);
    }

    public final void setFormat(CharSequence format) {
        if (!format.equals(this.format)) {
            this.format = format;
            notifyPropertyChanged(36);

            // Only 7z and zip set zipFormat, and only tar clears compressible.
            zipFormat = "7z".contentEquals(format) || "zip".contentEquals(format);
            notifyPropertyChanged(45);

            compressible = !"tar".contentEquals(format);
            notifyPropertyChanged(2);

            String baseName = this.sourceName;
            // Single-stream compressors keep the full source name, so a.tar with gzip becomes
            // a.tar.gz. Other formats first pass the name through FileNames.getBaseName.
            if ("gzip".contentEquals(format) ||
                    "bzip2".contentEquals(format) ||
                    "xz".contentEquals(format)) {
                buildFileName(baseName, format);
            } else {
                baseName = FileNames.getBaseName(baseName);
                buildFileName(baseName, format);
            }
        }
    }

    public final void setExtension(CharSequence extension) {
        if (!extension.equals(this.extension)) {
            this.extension = extension;
            notifyPropertyChanged(67);
        }
    }

    public final void setDestination(CharSequence destination) {
        if (!destination.equals(this.destination)) {
            this.destination = destination;
            notifyPropertyChanged(32);
        }
    }
}
