package mao.filebrowser.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.room.l;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mao.filebrowser.db.dao.AssociationDao;
import mao.filebrowser.db.dao.AssociationDaoImpl;
import mao.filebrowser.db.dao.BookmarkDao;
import mao.filebrowser.db.dao.BookmarkDaoImpl;
import mao.filebrowser.db.dao.FilePagesDao;
import mao.filebrowser.db.dao.FilePagesDaoImpl;
import mao.filebrowser.db.dao.RemoteDeviceDao;
import mao.filebrowser.db.dao.RemoteDeviceDaoImpl;

/**
 * Concrete database: creates the four tables, checks that an existing file's tables match the
 * declared columns, and hands out lazily built DAOs.
 */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile FilePagesDao filePageDao;
    private volatile BookmarkDao bookmarkDao;
    private volatile RemoteDeviceDao remoteDeviceDao;
    private volatile AssociationDao associationDao;

    @Override
    public final androidx.i.a.c_2 b(androidx.room.a_2 configuration) {
        // The first hash passed here must equal the one written into room_master_table below; keep
        // the two in step when the schema changes.
        final l _openCallback = new l(configuration, new l.a_2() {
            @Override
            public final void b(androidx.i.a.b_2 db) {
                // display_name is the only nullable column in any table; the column checks below
                // must agree with each CREATE statement.
                db.c("CREATE TABLE IF NOT EXISTS `file_pages` (`entry_id` TEXT NOT NULL, `display_name` TEXT, `home_page` TEXT NOT NULL, `current_page` TEXT NOT NULL, `display` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, PRIMARY KEY(`entry_id`))");
                db.c("CREATE TABLE IF NOT EXISTS `bookmarks` (`entry_id` TEXT NOT NULL, `title` TEXT NOT NULL, `path` TEXT NOT NULL, `order_index` INTEGER NOT NULL, PRIMARY KEY(`entry_id`))");
                db.c("CREATE TABLE IF NOT EXISTS `remote_devices` (`entry_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `uri` TEXT NOT NULL, `order_index` INTEGER NOT NULL, PRIMARY KEY(`entry_id`))");
                // extension is the primary key, so each extension maps to at most one package and
                // class.
                db.c("CREATE TABLE IF NOT EXISTS `associations` (`extension` TEXT NOT NULL, `package` TEXT NOT NULL, `class` TEXT NOT NULL, `default` INTEGER NOT NULL, PRIMARY KEY(`extension`))");
                db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash literal must stay identical to the first hash given to the open helper
                // below.
                db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d635868f9253a2a74d6fb2445990af20\")");
            }

            @Override
            public final void a(androidx.i.a.b_2 db) {
                // Drops every app table with no data kept; room_master_table is left in place.
                db.c("DROP TABLE IF EXISTS `file_pages`");
                db.c("DROP TABLE IF EXISTS `bookmarks`");
                db.c("DROP TABLE IF EXISTS `remote_devices`");
                db.c("DROP TABLE IF EXISTS `associations`");
            }

            @Override
            public final void d(androidx.i.a.b_2 database) {
                // Runs each registered callback, which is how the default-row seeding added in
                // AppDatabase.getInstance gets invoked.
                if (AppDatabase_Impl.this.f_3 != null) {
                    int _size = AppDatabase_Impl.this.f_3.size();
                    for (int i = 0; i < _size; i++) {
                        ((androidx.room.j.b_2) AppDatabase_Impl.this.f_3.get(i)).a(database);
                    }
                }
            }

            @Override
            public final void c(androidx.i.a.b_2 database) {
                // The open database is stored before the invalidation tracker is set up on it.
                AppDatabase_Impl.this.a = database;
                initInvalidationTracker(AppDatabase_Impl.this, database);
                if (AppDatabase_Impl.this.f_3 != null) {
                    int _size = AppDatabase_Impl.this.f_3.size();
                    for (int i = 0; i < _size; i++) {
                        AppDatabase_Impl.this.f_3.get(i);
                    }
                }
            }

            @Override
            public final void e(androidx.i.a.b_2 _db) {
                // Each entry gives name, type, not-null flag and primary key position, 1 for the
                // key column and 0 otherwise, matching the CREATE statement above.
                final HashMap<String, androidx.room.b.b_2.a_2> _columnsFilePages = new HashMap<String, androidx.room.b.b_2.a_2>(6);
                _columnsFilePages.put("entry_id", new androidx.room.b.b_2.a_2("entry_id", "TEXT", true, 1));
                _columnsFilePages.put("display_name", new androidx.room.b.b_2.a_2("display_name", "TEXT", false, 0));
                _columnsFilePages.put("home_page", new androidx.room.b.b_2.a_2("home_page", "TEXT", true, 0));
                _columnsFilePages.put("current_page", new androidx.room.b.b_2.a_2("current_page", "TEXT", true, 0));
                _columnsFilePages.put("display", new androidx.room.b.b_2.a_2("display", "INTEGER", true, 0));
                _columnsFilePages.put("order_index", new androidx.room.b.b_2.a_2("order_index", "INTEGER", true, 0));
                final HashSet<androidx.room.b.b_2.b_3> _foreignKeysFilePages = new HashSet<androidx.room.b.b_2.b_3>(0);
                final HashSet<androidx.room.b.b_2.d> _indicesFilePages = new HashSet<androidx.room.b.b_2.d>(0);
                final androidx.room.b.b_2 _infoFilePages = new androidx.room.b.b_2("file_pages", _columnsFilePages, _foreignKeysFilePages, _indicesFilePages);
                final androidx.room.b.b_2 _existingFilePages = androidx.room.b.b_2.a(_db, "file_pages");
                // Opening fails when the table on disk differs from the declared one, for example
                // a column's nullability changed without a schema step; the message lists both.
                if (!_infoFilePages.equals(_existingFilePages)) {
                    throw new IllegalStateException("Migration didn't properly handle file_pages(mao.filebrowser.db.entities.FilePage).\n"
                            + " Expected:\n" + _infoFilePages + "\n"
                            + " Found:\n" + _existingFilePages);
                }
                final HashMap<String, androidx.room.b.b_2.a_2> _columnsBookmarks = new HashMap<String, androidx.room.b.b_2.a_2>(4);
                _columnsBookmarks.put("entry_id", new androidx.room.b.b_2.a_2("entry_id", "TEXT", true, 1));
                _columnsBookmarks.put("title", new androidx.room.b.b_2.a_2("title", "TEXT", true, 0));
                _columnsBookmarks.put("path", new androidx.room.b.b_2.a_2("path", "TEXT", true, 0));
                _columnsBookmarks.put("order_index", new androidx.room.b.b_2.a_2("order_index", "INTEGER", true, 0));
                final HashSet<androidx.room.b.b_2.b_3> _foreignKeysBookmarks = new HashSet<androidx.room.b.b_2.b_3>(0);
                final HashSet<androidx.room.b.b_2.d> _indicesBookmarks = new HashSet<androidx.room.b.b_2.d>(0);
                final androidx.room.b.b_2 _infoBookmarks = new androidx.room.b.b_2("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
                final androidx.room.b.b_2 _existingBookmarks = androidx.room.b.b_2.a(_db, "bookmarks");
                if (!_infoBookmarks.equals(_existingBookmarks)) {
                    throw new IllegalStateException("Migration didn't properly handle bookmarks(mao.filebrowser.db.entities.Bookmark).\n"
                            + " Expected:\n" + _infoBookmarks + "\n"
                            + " Found:\n" + _existingBookmarks);
                }
                final HashMap<String, androidx.room.b.b_2.a_2> _columnsRemoteDevices = new HashMap<String, androidx.room.b.b_2.a_2>(4);
                _columnsRemoteDevices.put("entry_id", new androidx.room.b.b_2.a_2("entry_id", "TEXT", true, 1));
                _columnsRemoteDevices.put("display_name", new androidx.room.b.b_2.a_2("display_name", "TEXT", true, 0));
                _columnsRemoteDevices.put("uri", new androidx.room.b.b_2.a_2("uri", "TEXT", true, 0));
                _columnsRemoteDevices.put("order_index", new androidx.room.b.b_2.a_2("order_index", "INTEGER", true, 0));
                final HashSet<androidx.room.b.b_2.b_3> _foreignKeysRemoteDevices = new HashSet<androidx.room.b.b_2.b_3>(0);
                final HashSet<androidx.room.b.b_2.d> _indicesRemoteDevices = new HashSet<androidx.room.b.b_2.d>(0);
                final androidx.room.b.b_2 _infoRemoteDevices = new androidx.room.b.b_2("remote_devices", _columnsRemoteDevices, _foreignKeysRemoteDevices, _indicesRemoteDevices);
                final androidx.room.b.b_2 _existingRemoteDevices = androidx.room.b.b_2.a(_db, "remote_devices");
                if (!_infoRemoteDevices.equals(_existingRemoteDevices)) {
                    throw new IllegalStateException("Migration didn't properly handle remote_devices(mao.filebrowser.db.entities.RemoteDevice).\n"
                            + " Expected:\n" + _infoRemoteDevices + "\n"
                            + " Found:\n" + _existingRemoteDevices);
                }
                final HashMap<String, androidx.room.b.b_2.a_2> _columnsAssociations = new HashMap<String, androidx.room.b.b_2.a_2>(4);
                _columnsAssociations.put("extension", new androidx.room.b.b_2.a_2("extension", "TEXT", true, 1));
                _columnsAssociations.put("package", new androidx.room.b.b_2.a_2("package", "TEXT", true, 0));
                _columnsAssociations.put("class", new androidx.room.b.b_2.a_2("class", "TEXT", true, 0));
                _columnsAssociations.put("default", new androidx.room.b.b_2.a_2("default", "INTEGER", true, 0));
                final HashSet<androidx.room.b.b_2.b_3> _foreignKeysAssociations = new HashSet<androidx.room.b.b_2.b_3>(0);
                final HashSet<androidx.room.b.b_2.d> _indicesAssociations = new HashSet<androidx.room.b.b_2.d>(0);
                final androidx.room.b.b_2 _infoAssociations = new androidx.room.b.b_2("associations", _columnsAssociations, _foreignKeysAssociations, _indicesAssociations);
                final androidx.room.b.b_2 _existingAssociations = androidx.room.b.b_2.a(_db, "associations");
                if (!_infoAssociations.equals(_existingAssociations)) {
                    throw new IllegalStateException("Migration didn't properly handle associations(mao.filebrowser.db.entities.FileAssociation).\n"
                            + " Expected:\n" + _infoAssociations + "\n"
                            + " Found:\n" + _existingAssociations);
                }
            }

            @Override
            public final void f(androidx.i.a.b_2 db) {
                List<String> _drops = new ArrayList<String>();
                // Trigger names are collected first and dropped only after the cursor is closed,
                // so sqlite_master is not changed while being read.
                Cursor _cursor = db.b("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (_cursor.moveToNext()) {
                        _drops.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }
                for (String _drop : _drops) {
                    // Only triggers with the room_fts_content_sync_ prefix are dropped; any other
                    // trigger is kept.
                    if (_drop.startsWith("room_fts_content_sync_")) db.c("DROP TRIGGER IF EXISTS " + _drop);
                }
            }
        }, "d635868f9253a2a74d6fb2445990af20", "fe4ff5f4dad06e173def928cf4ee5100");
        Context context = configuration.b;
        androidx.i.a.c_2.b_2.a_2 _configBuilder = new androidx.i.a.c_2.b_2.a_2(context);
        _configBuilder.b = configuration.c;
        _configBuilder.c = _openCallback;
        if (_configBuilder.c == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        }
        if (_configBuilder.a == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final androidx.i.a.c_2.b_2 _sqliteConfig = new androidx.i.a.c_2.b_2(_configBuilder.a, _configBuilder.b, _configBuilder.c);
        final androidx.i.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    /**
     * Lists the four tracked tables; a new table must be added here, and there are no shadow or
     * view tables.
     */
    @Override
    public final androidx.room.g a() {
        HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        return new androidx.room.g(this, shadowTablesMap, viewTables, "file_pages","bookmarks","remote_devices","associations");
    }

    /**
     * Each DAO is built at most once per database instance, using double-checked locking on its
     * volatile field.
     */
    @Override
    public FilePagesDao filePageDao() {
        if (filePageDao != null) {
            return filePageDao;
        } else {
            synchronized(this) {
                if(filePageDao == null) {
                    filePageDao = new FilePagesDaoImpl(this);
                }
                return filePageDao;
            }
        }
    }

    @Override
    public BookmarkDao bookmarkDao() {
        if (bookmarkDao != null) {
            return bookmarkDao;
        } else {
            synchronized(this) {
                if(bookmarkDao == null) {
                    bookmarkDao = new BookmarkDaoImpl(this);
                }
                return bookmarkDao;
            }
        }
    }

    @Override
    public RemoteDeviceDao remoteDeviceDao() {
        if (remoteDeviceDao != null) {
            return remoteDeviceDao;
        } else {
            synchronized(this) {
                if(remoteDeviceDao == null) {
                    remoteDeviceDao = new RemoteDeviceDaoImpl(this);
                }
                return remoteDeviceDao;
            }
        }
    }

    @Override
    public AssociationDao associationDao() {
        if (associationDao != null) {
            return associationDao;
        } else {
            synchronized(this) {
                if(associationDao == null) {
                    associationDao = new AssociationDaoImpl(this);
                }
                return associationDao;
            }
        }
    }

    // Sets up the invalidation tracker's temporary table once per opened database.
    private static void initInvalidationTracker(AppDatabase_Impl impl, androidx.i.a.b_2 db) {
        androidx.room.g tracker = impl.d;
        synchronized (tracker) {
            // A second call logs and returns, since creating the temp table again would fail
            // because it already exists.
            if (tracker.f) {
                Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
                return;
            }
            db.a();
            try {
                // temp_store MEMORY keeps the modification log in memory; recursive_triggers lets
                // triggers fire from within other trigger actions.
                db.c("PRAGMA temp_store = MEMORY;");
                db.c("PRAGMA recursive_triggers='ON';");
                // table_id is the primary key, giving one row per tracked table, with invalidated
                // starting at 0.
                db.c("CREATE TEMP TABLE room_table_modification_log(table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
                db.c();
            } finally {
                db.b();
            }
            tracker.a(db);
            // The stored statement resets every flagged row from 1 back to 0.
            tracker.g = db.a("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1 ");
            // Set last, so an exception during setup leaves the tracker uninitialized and a later
            // call can try again.
            tracker.f = true;
        }
    }
}
