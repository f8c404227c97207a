/*
 * Holds the resolved app list and the current selection used by the open and share dialogs, and
 * decides what a tap on an app does. loadApps clears the selection and fills items from
 * FileOpener.queryActivities, making itself each app's selection listener. In shared mode a tap
 * opens the app through SharedFileDialog; otherwise the first tap selects an app and a second tap
 * on the same app opens it through OpenFileDialog.
 */
package mao.filebrowser.intent;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import mao.filebrowser.db.FilePageRepository;
import mao.filebrowser.ui.ThemedActivity;

public class SharedViewModel extends ViewModel
        implements ResolvedApp.SelectionListener {

    public final ObservableBoolean isEmpty = new ObservableBoolean(false);
    public final ObservableList<ResolvedApp> items = new ObservableArrayList<>();
    public final MutableLiveData<ResolvedApp> selected = new MutableLiveData<>();
    final FilePageRepository db;
    boolean inSharedMode;

    private SharedViewModel(@NonNull FilePageRepository db) {
        this.db = db;
    }

    final void loadApps(@NonNull Intent intent) {
        selected.setValue(null);
        FileOpener.queryActivities(intent).observeForever(this::setItems);
    }

    private void setItems(@Nullable List<ResolvedApp> apps) {
        // A null result is ignored and keeps the previous list; an empty one clears the list and
        // sets isEmpty.
        if (apps == null) return;
        for (ResolvedApp app : apps) {
            app.listener = this;
        }
        // Clearing then adding fires a removal and an insertion on the observable list, which the
        // adapters' callbacks turn into row updates.
        items.clear();
        items.addAll(apps);
        isEmpty.set(apps.isEmpty());
    }

    @Override
    public final void onAppSelected(ResolvedApp app) {
        if (inSharedMode) {
            Fragment sharedFileBinding =
                    ThemedActivity.current.getSupportFragmentManager()
                            .findFragmentByTag("file_shared_bottom_sheet");
            if (sharedFileBinding instanceof SharedFileDialog) {
                SharedFileDialog dialog = (SharedFileDialog) sharedFileBinding;
                dialog.dismissAllowingStateLoss();
                dialog.openWith(
                        app.resolveInfo.activityInfo.packageName,
                        app.resolveInfo.activityInfo.name);
            }
            return;
        }
        final ResolvedApp selectedApp = selected.getValue();
        // Example: a tap on A selects it; a tap on B deselects A and selects B; another tap on B
        // finds it already selected and opens it.
        if (app.selected && selectedApp == app) {
            Fragment openFileBinding =
                    ThemedActivity.current.getSupportFragmentManager()
                            .findFragmentByTag("file_open_bottom_sheet");
            if (openFileBinding instanceof OpenFileDialog) {
                OpenFileDialog dialog = (OpenFileDialog) openFileBinding;
                dialog.dismissAllowingStateLoss();
                dialog.openWith(
                        app.resolveInfo.activityInfo.packageName,
                        app.resolveInfo.activityInfo.name);
            }
        } else if (selectedApp != app) {
            if (selectedApp != null) {
                selectedApp.setSelected(false);
            }
            app.setSelected(true);
            selected.setValue(app);
        }
    }

    public static final class SharedViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final FilePageRepository db;

        public SharedViewModelFactory(@NonNull FilePageRepository db) {
            this.db = db;
        }

        @NonNull
        @Override
        public final <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Any ViewModel class requested through this factory gets a SharedViewModel built on
            // the same repository.
            return (T) new SharedViewModel(db);
        }
    }
}
