/*
 * Bindable title and subtitle for a header; the setters notify bound views only when the text
 * actually changes.
 */
package mao.filebrowser.ui.search;

import androidx.databinding.BaseObservable;

public final class TitleModel extends BaseObservable {
    public CharSequence title;
    public CharSequence subtitle;
    public String tag;

    public TitleModel(CharSequence title, CharSequence subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public void setTitle(CharSequence title) {
        // The new title must not be null, since equals is called on it; the old title may be null.
        if (!title.equals(this.title)) {
            this.title = title;
            notifyPropertyChanged(77);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        // Same rule as setTitle: equal text sends no notification, and the argument must not be
        // null.
        if (!subtitle.equals(this.subtitle)) {
            this.subtitle = subtitle;
            notifyPropertyChanged(56);
        }
    }
}
