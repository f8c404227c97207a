package mao.filebrowser.ui.search;

import androidx.databinding.BaseObservable;

import mao.fileutils.FileComparators;

public final class MediaFilter extends BaseObservable {
    public int mediaType;
    public boolean selected;
    public boolean checked;

    /**
     * The argument packs an order and a descending flag. FileComparators splits them, and the
     * checks below compare only the base part.
     */
    public MediaFilter(int mediaType, boolean checked) {
        this.mediaType = FileComparators.baseOrder(mediaType);
        this.selected = FileComparators.isDescending(mediaType);
        this.checked = checked;
    }

    public boolean isImage() {
        return mediaType == 1;
    }

    public boolean isVideo() {
        return mediaType == 3;
    }

    public boolean isAudio() {
        return mediaType == 5;
    }

    public boolean isDocument() {
        return mediaType == 7;
    }
}
