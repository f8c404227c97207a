package mao.filebrowser.db;

import android.content.Context;

import androidx.lifecycle.q;
import androidx.room.j;

import java.util.ArrayList;

import mao.fileutils.AppExecutors;
import mao.filebrowser.db.dao.AssociationDao;
import mao.filebrowser.db.dao.BookmarkDao;
import mao.filebrowser.db.dao.FilePagesDao;
import mao.filebrowser.db.dao.RemoteDeviceDao;
import mao.filebrowser.db.entities.FileAssociation;
import mao.filebrowser.db.entities.FilePage;
import mao.filebrowser.plugin.editor.TextEditorActivity;
import mao.filebrowser.plugin.imageviewer.ImageViewerActivity;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.MainActivity;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

/**
 * The Room database holding file pages, bookmarks, remote devices and file
 * associations.
 */
public abstract class AppDatabase extends j {
    private static final androidx.room.a.a_2 migration = new androidx.room.a.a_2() {
    };
    private static volatile AppDatabase instance;
    /**
     * Set to true once the database is ready.
     */
    public final q<Boolean> ready = new q<>();

    public abstract FilePagesDao filePageDao();

    public abstract BookmarkDao bookmarkDao();

    public abstract RemoteDeviceDao remoteDeviceDao();

    public abstract AssociationDao associationDao();

    /**
     * Double-checked locking on the volatile field; only the first caller's context and executors
     * are used, later arguments are ignored.
     */
    public static AppDatabase getInstance(Context context, AppExecutors executors) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is held so the singleton does not keep an activity
                    // alive.
                    final Context applicationContext = context.getApplicationContext();
                    if ("file_pages.db".trim().length() == 0) {
                        throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                    }
                    j.a_2<AppDatabase> builder = new j.a_2<>(
                            applicationContext,
                            AppDatabase.class,
                            "file_pages.db");
                    // Callback on database creation.
                    // Will only be called once on first creation.
                    j.b_2 callback = new j.b_2() {
                        @Override
                        public void a(androidx.i.a.b_2 db) {
                            super.a(db);
                            // Insert default values
                            executors.scheduled.execute(() -> {
                                // Fetches the singleton inside the task; if the first getInstance
                                // call has not returned yet, this thread waits on the class lock
                                // until it has.
                                AppDatabase database = AppDatabase.getInstance(applicationContext, executors);
                                // Insert the default pages.
                                VfsPath storage = BaseApp.storageRoot;
                                // Prepare input values
                                ArrayList<FilePage> pages = new ArrayList<>();
                                // Two default pages are seeded, the Cancellation path and the
                                // storage root, both with the storage root as their home page.
                                FilePage cancellation = new FilePage(Cancellation.root(), storage);
                                cancellation.displayName = BaseApp.getDisplayName(Cancellation.root());
                                pages.add(cancellation);
                                // Insert the root page
                                FilePage root = new FilePage(storage, storage);
                                root.displayName = BaseApp.getDisplayName(storage);
                                pages.add(root);
                                // Insert
                                FilePagesDao filePageDao = database.filePageDao();
                                database.a(() -> filePageDao.insertAll(pages));
                                // Insert default associations
                                BaseApp app = BaseApp.getInstance();
                                String editor = TextEditorActivity.class.getName();
                                String pkg = app.getPackageName();
                                String imageViewer = ImageViewerActivity.class.getName();
                                String appViewer = MainActivity.class.getName();
                                // Prepare values
                                ArrayList<FileAssociation> associations = new ArrayList<>();
                                // Open in editor
                                for (String s : new String[]{
                                        "txt", "java", "c", "h", "cxx", "cpp",
                                        "conf", "ini", "sh", "bat", "bash",
                                        "lua", "smali", "js", "xml", "html",
                                }) {
                                    associations.add(new FileAssociation(s, pkg, editor, true));
                                }
                                // Open in image viewer
                                for (String s : new String[]{
                                        "jpg", "png", "jpeg", "webp", "bmp"
                                }) {
                                    associations.add(new FileAssociation(s, pkg, imageViewer, true));
                                }
                                // Open in app
                                for (String s : new String[]{
                                        "zip", "rar", "7z", "gz", "tar",
                                        "bz2", "xz", "tgz",
                                }) {
                                    // Archives open in this app's MainActivity; its class name
                                    // starts with "mao.filebrowser", so launchWithFile passes the
                                    // VfsPath extra too.
                                    associations.add(new FileAssociation(s, pkg, appViewer, true));
                                }
                                // Insert
                                AssociationDao associationDao = database.associationDao();
                                database.a(() -> associationDao.insertAll(associations));
                                // ready is set only after both default insertions have been
                                // issued, so observers of ready can expect the default rows.
                                database.markReady();
                            });
                        }
                    };
                    // The callback list may not exist yet on a fresh builder, so it is created
                    // before adding.
                    if (builder.a == null) {
                        builder.a = new ArrayList<>();
                    }
                    builder.a.add(callback);
                    instance = builder.a();
                    // Mark ready when the database file already exists
                    if (applicationContext.getDatabasePath("file_pages.db").exists()) {
                        instance.markReady();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Sets ready only while it holds no value, so both the seeding task and the file check can
     * call this without a second update.
     */
    final void markReady() {
        if (ready.a() == null) {
            ready.a(Boolean.TRUE);
        }
    }
}
