/*
 * Builds view models through ViewModelProviders, handing each factory the repositories it needs
 * from the app singleton.
 */
package mao.filebrowser.viewmodel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import mao.filebrowser.db.BookmarkStore;
import mao.filebrowser.db.FilePageRepository;
import mao.filebrowser.db.FilePagesStore;
import mao.filebrowser.db.RemoteDeviceStore;
import mao.filebrowser.intent.SharedViewModel;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.search.BrowserViewModel;

public final class ViewModels {

    public static BrowserViewModel obtainBrowserViewModel(FragmentActivity activity) {
        BaseApp app = BaseApp.getInstance();
        FilePagesStore fileRepository = app.getFileRepository();
        BookmarkStore bookmarkRepo = app.getBookmarkRepository();
        RemoteDeviceStore historyRepo = app.getHistoryRepository();
        // Scoped to the activity, so fragments asking with the same activity share one
        // BrowserViewModel. The factory is used only when none exists yet for that scope.
        return ViewModelProviders.of(activity, new BrowserViewModel.Factory(fileRepository, bookmarkRepo, historyRepo))
                .get(BrowserViewModel.class);
    }

    public static SharedViewModel obtainSharedViewModel(Fragment fragment) {
        FilePageRepository repository = BaseApp.getInstance().getDirectoryRepository();
        // Scoped to the fragment itself, so each fragment gets its own SharedViewModel, built with
        // the directory repository.
        return ViewModelProviders.of(fragment, new SharedViewModel.SharedViewModelFactory(repository))
                .get(SharedViewModel.class);
    }
}
