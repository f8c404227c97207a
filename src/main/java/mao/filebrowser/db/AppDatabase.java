/*
 * Defines the Room database for the browser's page, bookmark, remote device and association tables
 * and hands out one shared instance. getInstance builds it lazily under a class lock and registers
 * a creation callback. On a new database file, that callback seeds two file pages and a set of
 * default extension associations on the scheduled executor, then sets the ready flag. When the
 * file is already on disk, the flag is set right after building, so observers of ready learn in
 * both cases when the data can be read.
 */
package mao.filebrowser.db;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;

import mao.fileutils.AppExecutors;
import mao.filebrowser.db.dao.AssociationDao;
import mao.filebrowser.db.dao.BookmarkDao;
import mao.filebrowser.db.dao.FilePagesDao;
import mao.filebrowser.db.dao.RemoteDeviceDao;
import mao.filebrowser.db.entity.FileAssociation;
import mao.filebrowser.db.entity.FilePages;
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
public abstract class AppDatabase extends RoomDatabase {
    private static final Migration migration = new Migration(1, 1) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };
    /**
     * Volatile, so the unlocked first null check in getInstance sees a fully built database
     * assigned by another thread.
     */
    private static volatile AppDatabase instance;
    /**
     * Set to true once the database is ready.
     */
    public final MutableLiveData<Boolean> ready = new MutableLiveData<>();

    /**
     * AppDatabase_Impl implements these accessors and keeps one cached DAO of each kind per
     * database.
     */
    public abstract FilePagesDao filePageDao();

    public abstract BookmarkDao bookmarkDao();

    public abstract RemoteDeviceDao remoteDeviceDao();

    public abstract AssociationDao associationDao();

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two databases. After the
     * first call, the context and executors passed in are not used.
     */
    public static AppDatabase getInstance(Context context, AppExecutors executors) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The singleton and the seeding task hold the application context rather than
                    // the caller's context.
                    final Context applicationContext = context.getApplicationContext();
                    RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(
                            applicationContext,
                            AppDatabase.class,
                            "file_pages.db");
                    // Callback on database creation.
                    // Will only be called once on first creation.
                    RoomDatabase.Callback callback = new RoomDatabase.Callback() {
                        @Override
                        public void onCreate(SupportSQLiteDatabase db) {
                            super.onCreate(db);
                            // Insert default values
                            executors.scheduled.execute(() -> {
                                // The inserts go through the DAOs of the singleton fetched here,
                                // not the raw db given to onCreate; the instance is already
                                // assigned, because Room can only open it after build() returns.
                                AppDatabase database = AppDatabase.getInstance(applicationContext, executors);
                                // Insert the default pages.
                                VfsPath storage = BaseApp.storageRoot;
                                // Prepare input values
                                ArrayList<FilePages> pages = new ArrayList<>();
                                // Seeds two pages: one for Cancellation.root() and one for the
                                // storage root, both with storage as the second argument and each
                                // with a display name from BaseApp.
                                FilePages cancellation = new FilePages(Cancellation.root(), storage);
                                cancellation.displayName = BaseApp.getDisplayName(Cancellation.root());
                                pages.add(cancellation);
                                // Insert the root page
                                FilePages root = new FilePages(storage, storage);
                                root.displayName = BaseApp.getDisplayName(storage);
                                pages.add(root);
                                // Insert
                                FilePagesDao filePageDao = database.filePageDao();
                                database.runInTransaction(() -> filePageDao.insertAll(pages));
                                // Insert default associations
                                BaseApp app = BaseApp.getInstance();
                                // Each association stores a package name plus a fully qualified
                                // activity class, which FileOpener joins into a ComponentName.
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
                                    // The extension is the associations table's primary key, so
                                    // each extension listed here holds at most one association.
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
                                    // Archives open in MainActivity; because that class name
                                    // starts with mao.filebrowser, FileOpener attaches the path as
                                    // the file extra.
                                    associations.add(new FileAssociation(s, pkg, appViewer, true));
                                }
                                // Insert
                                AssociationDao associationDao = database.associationDao();
                                // All 29 rows (16 + 5 + 8) go in one transaction, and ready is set
                                // only after both inserts, so a new database reports ready only
                                // once its defaults exist.
                                database.runInTransaction(() -> associationDao.insertAll(associations));
                                database.markReady();
                            });
                        }
                    };
                    builder.addCallback(callback);
                    // build() does not open the file, so onCreate runs later, on the first real
                    // access.
                    instance = builder.build();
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
     * Posts TRUE only while ready holds no value. Using postValue lets the seeding task call this
     * from a background thread.
     */
    final void markReady() {
        if (ready.getValue() == null) {
            ready.postValue(Boolean.TRUE);
        }
    }
}
