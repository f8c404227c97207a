/*
 * Opens a VfsPath in another activity, picking the target in this order: the chooser when forced,
 * the stored default association for the extension, the single installed handler, or else the
 * chooser dialog. Both lookups are asynchronous: the association comes from the repository as
 * LiveData and the handler list from a PackageManager query on the scheduled executor, so the
 * choice is made inside observers. Each direct launch passes through launchWithFile, which grants
 * read access to the content URI, starts the intent from the application context and turns
 * failures into toasts.
 */
package mao.filebrowser.intent;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import mao.fileutils.ApkUtils;
import mao.filebrowser.R;
import mao.filebrowser.db.FilePageRepository;
import mao.filebrowser.db.entity.FileAssociation;
import mao.filebrowser.providers.VirtualFileProvider;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.ThemedActivity;

import org.tallafen.node.VfsPath;

/**
 * Static helpers for launching external apps to open files.
 */
public final class FileOpener {

    /**
     * Open a file with an external app.
     *
     * @param path        the file to open
     * @param openChooser force the app chooser dialog
     */
    public static void openFile(VfsPath path, boolean openChooser) {
        BaseApp app = BaseApp.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = VirtualFileProvider.buildUri("mao.filebrowser.files", path);
        // NEW_TASK is needed because launchWithFile starts the intent from the application context
        // rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, ApkUtils.getMimeType(path.name));
        if (openChooser) {
            showChooser(path, intent, null);
            return;
        }
        String extName = ApkUtils.getExtension(path.name);
        FilePageRepository repository = app.getDirectoryRepository();
        // When getExtension gives an empty string, the whole name is the lookup key, so a file
        // named Makefile matches an association stored under Makefile.
        if (extName.equals("")) {
            extName = path.name;
        }
        repository.dao.findByExtension(extName).observeForever(association ->
                resolveAndOpen(app, intent, path, association));
    }

    private static void resolveAndOpen(BaseApp app,
                                       Intent intent,
                                       VfsPath path,
                                       FileAssociation association) {
        // A default association is tried first. getActivityInfo throws NameNotFoundException when
        // the stored package or class is not installed, and the chooser then opens with that
        // association.
        if (association != null && association.isDefault) {
            try {
                PackageManager pm = app.getPackageManager();
                ComponentName componentName = new ComponentName(association.packageName,
                        association.className);
                pm.getActivityInfo(componentName, 0);
                intent.setComponent(componentName);
                launchWithFile(intent, path);
                return;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            showChooser(path, intent, association);
            return;
        }
        // Without a usable default, including a null association, installed handlers are queried;
        // exactly one opens directly, while zero or several open the chooser.
        queryActivities(intent).observeForever(apps -> {
            if (apps == null) {
                return;
            }
            if (apps.size() == 1) {
                ResolveInfo info = apps.get(0).resolveInfo;
                intent.setComponent(new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name));
                launchWithFile(intent, path);
                return;
            }
            showChooser(path, intent, association);
        });
    }

    private static void showChooser(VfsPath path,
                                    Intent intent,
                                    FileAssociation association) {
        OpenFileDialog dialog = OpenFileDialog.newInstance(path, intent, association);
        // The dialog attaches to ThemedActivity.current, so a themed activity must be current when
        // this runs.
        dialog.show(ThemedActivity.current.getSupportFragmentManager(), "file_open_bottom_sheet");
    }

    /**
     * Start an activity safely, showing a toast on error.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BaseApp.showToast(R.string.activity_not_found);
        } catch (Exception e) {
            BaseApp.showToast(R.string.start_intent_error);
        }
    }

    static void launchWithFile(Intent intent, VfsPath path) {
        // Read permission on the content URI lets the receiving app open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ComponentName cn = intent.getComponent();
        String cns = cn != null ? cn.getClassName() : "";
        // Only targets whose class name starts with mao.filebrowser get the path as the file
        // extra, cast to Parcelable. With no component set, the name is empty and no extra is
        // added.
        if (cns.startsWith("mao.filebrowser") && path != null) {
            intent.putExtra("file", (Parcelable) path);
        }
        Context context = BaseApp.getInstance();
        startActivitySafely(context, intent);
    }

    /**
     * Query the system for apps that can handle the given intent. Results
     * are returned via a {@link LiveData} so callers can observe them.
     */
    public static LiveData<List<ResolvedApp>> queryActivities(Intent intent) {
        MutableLiveData<List<ResolvedApp>> data = new MutableLiveData<>();
        // The query runs on the scheduled executor, and postValue delivers the list to observers
        // on the main thread; the returned LiveData holds no value until then. MATCH_DEFAULT_ONLY
        // keeps only activities that accept CATEGORY_DEFAULT.
        BaseApp.getExecutors().scheduled.execute(() -> {
            PackageManager pm = BaseApp.getInstance().getPackageManager();
            List<ResolveInfo> acts = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            List<ResolvedApp> apps = new ArrayList<>(acts.size());
            for (ResolveInfo info : acts) {
                apps.add(new ResolvedApp(pm, info));
            }
            data.postValue(apps);
        });
        return data;
    }
}
