package mao.filebrowser.plugin.imageviewer;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mao.filebrowser.prefs.SortPreferences;
import mao.filebrowser.ui.BaseApp;
import mao.fileutils.ApkUtils;

import org.tallafen.node.VfsPath;

/**
 * State of the image viewer: the images of the opened file's folder, the one on screen and its
 * index. It outlives the activity when the activity is recreated.
 */
public final class ImageViewerViewModel extends ViewModel {
    /**
     * The image on screen; the toolbar shows its name.
     */
    public final ObservableField<VfsPath> viewerPage = new ObservableField<>();
    /**
     * The position of viewerPage in images; the pager follows it.
     */
    public final ObservableInt index = new ObservableInt();
    /**
     * The images of the folder in the browser's sort order; posted once they are listed.
     */
    final MutableLiveData<List<VfsPath>> images = new MutableLiveData<>();

    /**
     * Shows file and lists the images beside it on a worker thread. Only the first call does
     * anything, so a recreated activity keeps the image it showed.
     */
    void open(VfsPath file) {
        if (viewerPage.get() != null) {
            return;
        }
        viewerPage.set(file);
        BaseApp.getExecutors().scheduled.execute(() -> {
            List<VfsPath> found = new ArrayList<>();
            // Image files are told by their name, as in the file list.
            for (VfsPath path : file.getParent().list()) {
                if (ApkUtils.isImageFile(path.name)) {
                    found.add(path);
                }
            }
            Collections.sort(found, SortPreferences.sortComparator());
            // A file opened as an image whatever its name is shown too, in front of the others.
            if (!found.contains(file)) {
                found.add(0, file);
            }
            images.postValue(found);
        });
    }

    /**
     * Makes the image at position the one on screen.
     */
    void select(int position) {
        index.set(position);
        viewerPage.set(images.getValue().get(position));
    }
}
