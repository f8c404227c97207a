/*
 * Edits the charset and label of an archive entry. loadText copies the label onto the entry at
 * once. If the charset is null or differs from the entry's name, a background task sets the
 * entry's name to it (UTF-8 when null) and posts that name to the returned LiveData. Otherwise
 * that LiveData never receives a value.
 */
package mao.filebrowser.ui.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import mao.archive.ArchiveEntry;
import mao.filebrowser.ui.BaseApp;

public final class EncodingViewModel extends androidx.databinding.BaseObservable {
    public final ArchiveEntry file;
    public CharSequence charset;
    public CharSequence label;

    public EncodingViewModel(ArchiveEntry file) {
        this.file = file;
        this.charset = file.name;
        this.label = file.alias;
    }

    public final LiveData<CharSequence> loadText() {
        file.alias = label == null ? null : label.toString();
        MutableLiveData<CharSequence> data = new MutableLiveData<>();
        if (charset == null || !this.file.name.contentEquals(charset))
            BaseApp.getExecutors().scheduled.execute(() -> applyCharset(data));
        return data;
    }

    private void applyCharset(MutableLiveData<CharSequence> data) {
        String name;
        if (charset == null)
            name = "UTF-8";
        else
            name = charset.toString();
        file.setName(name);
        data.postValue(name);
    }
}
