/*
 * Application subclass that prepares process-wide state once in onCreate and exposes it through
 * static helpers. onCreate starts crash reporting, stores the static appContext, opens the
 * database with the shared executors, creates a temporary VirtualFileSystem and registers it with
 * ArchiveCache, installs the read-only remount prompt on MountManager and, if the enable_root flag
 * is set, starts the root daemon. Every static helper reads appContext, so none of them may run
 * before onCreate has assigned it. The remount prompt blocks its caller on a ValueFuture that a
 * dialog, posted through executors.mainThread, completes. Preferences and the search-results path
 * are created on first use and then cached.
 */
package mao.filebrowser.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.app.config.AppConfig;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import bridetro.RootDaemonInstaller;
import io.fabric.sdk.android.Fabric;
import mao.archivecache.ArchiveCache;
import mao.common.dialog.ConfirmDialog;
import mao.filebrowser.R;
import mao.filebrowser.db.AppDatabase;
import mao.filebrowser.db.BookmarkStore;
import mao.filebrowser.db.FilePageRepository;
import mao.filebrowser.db.FilePagesStore;
import mao.filebrowser.db.RemoteDeviceStore;
import mao.filebrowser.db.RepositoryFactory;
import mao.filebrowser.db.dao.FilePagesRepository;
import mao.filebrowser.prefs.SortPreferences;
import mao.fileutils.AppExecutors;
import mao.fileutils.ResourceUtils;
import mao.concurrent.ValueFuture;
import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;
import org.tallafen.node.VirtualFileSystem;
import org.a.a.mount.MountManager;

public class BaseApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Tied to the main looper, so runOnMainThread can post from any thread and the action runs on
     * the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Computed once, when the class loads, from the external storage directory's absolute path;
     * getDisplayName compares against it and onCreate resolves the ArchiveCache location under it.
     */
    public static final VfsPath storageRoot = Cancellation.fromPath(
            Environment.getExternalStorageDirectory().getAbsolutePath()
    );

    /**
     * Stays null when all three creation attempts in onCreate fail, in which case
     * getTempFileSystem throws.
     */
    private VirtualFileSystem tempFileSystem;
    private VfsPath searchResults;
    /**
     * Static and shared: the database, the repositories and confirmWritable all use this one instance.
     */
    private static AppExecutors executors = new AppExecutors();
    public AppDatabase database;

    private SharedPreferences defaultPreferences;
    private SharedPreferences editorPreferences;

    private AppConfig appConfig;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting starts first so that the logException calls in the retry loop below go
        // to an initialized reporter.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        // Must be set before the root step at the end of onCreate, which casts it to BaseApp, and
        // before any static helper is used.
        appContext = this;

        database = AppDatabase.getInstance(this, executors);
        appConfig = AppConfig.INSTANCE;

        // 设置临时文件目录到程序缓存目录
        File cacheDir = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable; the property is
        // then left untouched.
        if (cacheDir != null) {
            System.setProperty("jboss.server.temp.dir", cacheDir.getAbsolutePath());
        }
        // 创建临时文件系统，失败时最多重试三次
        for(int i=0;i<3;i++)
        {
            // Stops after the first success, so at most three creates run; each attempt builds its
            // own one-thread scheduled pool.
            if(tempFileSystem!=null)
                break;
            try {
                tempFileSystem = VirtualFileSystem.create("temp", Executors.newScheduledThreadPool(1));
            } catch (Exception error) {
                // A failed attempt is only logged, and the loop then tries again.
                Crashlytics.logException(error);
            }
        }
        // getTempFileSystem throws NullPointerException here if every attempt failed, which ends
        // onCreate at this point.
        ArchiveCache.register(storageRoot.resolve("vmp"), getTempFileSystem());
        // 遇到只读文件系统时询问用户是否重新挂载为可写
        MountManager.getInstance().listener = BaseApp::confirmWritable;
        // The callbacks registered here are the empty overrides at the end of the class.
        registerActivityLifecycleCallbacks(this);
        // Enable Root
        if (SortPreferences.readBoolean("enable_root", false))
            RootDaemonInstaller.getInstance((BaseApp) appContext).start2();
    }

    /**
     * Resolved through ArchiveCache on the first call and kept in searchResults afterwards;
     * getDisplayName relies on it to recognize the search-results folder.
     */
    public final VfsPath getSearchResults() {
        VfsPath result = searchResults;
        if (result == null) {
            result = ArchiveCache.getInstance().othersLocation("searchResults");
            searchResults = result;
        }
        return result;
    }

    /**
     * Called by MountManager for a read-only file system. It posts the dialog through
     * executors.mainThread and blocks the calling thread for up to one minute waiting on the
     * future; true means the user agreed to remount as writable.
     */
    private static boolean confirmWritable(VfsPath fileSystem) {
        ValueFuture<Boolean> future = new ValueFuture<>();
        executors.mainThread.execute(() -> showReadOnlyDialog(fileSystem, future));
        try {
            Boolean result = future.get(1L, TimeUnit.MINUTES);
            // A null result counts as a refusal instead of throwing on unboxing.
            return result != null && result;
        } catch (InterruptedException __) {
            // An interrupted wait is treated as a refusal.
            return false;
        }
    }

    /**
     * The message embeds fileSystem.buildPath(), and every value the dialog's result emits is
     * forwarded into the future. If no ThemedActivity is current, showFragment returns without
     * showing anything, so the future is not completed from here and confirmWritable waits out its
     * minute.
     */
    private static void showReadOnlyDialog(VfsPath fileSystem, ValueFuture<Boolean> future) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(
                appContext.getResources().getString(R.string.readonly_filesystem),
                ResourceUtils.getString(R.string.remount_filesystem_as_rw, fileSystem.buildPath())
        );
        dialog.result.observeForever(future::set);
        ThemedActivity.showFragment(dialog, null);
    }

    /**
     * Throws NullPointerException instead of returning null when onCreate could not create the
     * temporary file system.
     */
    public final VirtualFileSystem getTempFileSystem() {
        VirtualFileSystem result = tempFileSystem;
        if (result == null) {
            throw new NullPointerException();
        }
        return result;
    }

    public final SharedPreferences getDefaultPreferences() {
        SharedPreferences result = defaultPreferences;
        if (result == null) {
            // Created on the first call and reused afterwards.
            result = PreferenceManager.getDefaultSharedPreferences(this);
            defaultPreferences = result;
        }
        return result;
    }

    public final SharedPreferences getEditorPreferences() {
        SharedPreferences result = editorPreferences;
        if (result == null) {
            // A preferences file separate from the default one; mode 0 is Context.MODE_PRIVATE.
            result = getSharedPreferences("text_editor_preferences", 0);
            editorPreferences = result;
        }
        return result;
    }

    public static BaseApp getInstance() {
        // Returns null before onCreate has run.
        return (BaseApp) appContext;
    }

    public static Resources getAppResources() {
        return appContext.getResources();
    }

    public final void runOnMainThread(Runnable action) {
        // Always enqueues, even when called on the main thread, so the action runs on a later pass
        // of the main loop.
        mainHandler.post(action);
    }

    /**
     * Both showToast overloads go through runOnMainThread, so they may be called from any thread.
     */
    public static void showToast(int messageRes) {
        ((BaseApp) appContext).runOnMainThread(() -> showToastNow(messageRes));
    }

    private static void showToastNow(int messageRes) {
        Toast.makeText(appContext, messageRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String message) {
        ((BaseApp) appContext).runOnMainThread(() -> showToastNow(message));
    }

    private static void showToastNow(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call builds a new repository over the DAO with the shared executors and hands it to the
     * store's getInstance.
     */
    public final FilePagesStore getFileRepository() {
        return FilePagesStore.getInstance(
                new FilePagesRepository(
                        database.filePageDao(), executors
                )
        );
    }

    public final BookmarkStore getBookmarkRepository() {
        return BookmarkStore.getInstance(
                new mao.filebrowser.db.dao.BookmarkRepository(
                        database.bookmarkDao(), executors
                )
        );
    }

    /**
     * Construction is left to RepositoryFactory, which receives the same database and executors.
     */
    public final FilePageRepository getDirectoryRepository() {
        return RepositoryFactory.create(database, executors);
    }

    public final RemoteDeviceStore getHistoryRepository() {
        return RemoteDeviceStore.getInstance(
                new mao.filebrowser.db.dao.RemoteDeviceRepository(
                        database.remoteDeviceDao(), executors
                )
        );
    }

    public static AppExecutors getExecutors() {
        return executors;
    }

    /**
     * Checks in order the file-system root, storageRoot, then the search-results path; a match
     * returns a localized alias, anything else its plain name. For example, the external storage
     * directory itself yields the external-storage alias string rather than its last path segment.
     */
    public static String getDisplayName(VfsPath file) {
        BaseApp context = (BaseApp) appContext;
        if (file.pathEquals(Cancellation.root())) {
            return context.getString(R.string.directory_alias_root);
        }
        if (file.pathEquals(storageRoot)) {
            return context.getString(R.string.directory_alias_external_storage);
        }
        if (file.pathEquals(context.getSearchResults())) {
            return context.getString(R.string.directory_alias_search_results);
        }
        return file.name;
    }

    /**
     * These overrides exist only to implement ActivityLifecycleCallbacks, and each one is empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
