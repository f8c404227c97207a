/*
 * Implements AppDatabase for Room: it creates the schema, checks it and hands out DAOs.
 * createOpenHelper wraps a RoomOpenHelper delegate that Room drives through the SQLite open
 * lifecycle. That lifecycle runs createAllTables and onCreate on a new file, validateMigration to
 * compare the live tables with the expected ones, onPreMigrate before a migration, and onOpen on
 * each open. onCreate and onOpen forward to the callbacks registered on the builder, which is how
 * AppDatabase's seeding callback runs. DAOs are created lazily once per database, and
 * clearAllTables empties all four tables together.
 */
package mao.filebrowser.db;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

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

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Null until first requested; volatile, so the unlocked read in each accessor sees a fully
     * built DAO.
     */
    private volatile FilePagesDao filePageDao;
    private volatile BookmarkDao bookmarkDao;
    private volatile RemoteDeviceDao remoteDeviceDao;
    private volatile AssociationDao associationDao;

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is the schema version RoomOpenHelper compares with the file's version. The two
        // strings after the delegate are the hashes it checks against room_master_table; the first
        // is the one createAllTables writes.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // IF NOT EXISTS lets these statements run over existing tables without failing.
                // Nullability here must match validateMigration: display_name in file_pages is the
                // only nullable column, and every table is keyed on one text column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `file_pages` (`entry_id` TEXT NOT NULL, `display_name` TEXT, `home_page` TEXT NOT NULL, `current_page` TEXT NOT NULL, `display` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, PRIMARY KEY(`entry_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`entry_id` TEXT NOT NULL, `title` TEXT NOT NULL, `path` TEXT NOT NULL, `order_index` INTEGER NOT NULL, PRIMARY KEY(`entry_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `remote_devices` (`entry_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `uri` TEXT NOT NULL, `order_index` INTEGER NOT NULL, PRIMARY KEY(`entry_id`))");
                // `default` is an SQL keyword, so the backquoted names are needed here.
                db.execSQL("CREATE TABLE IF NOT EXISTS `associations` (`extension` TEXT NOT NULL, `package` TEXT NOT NULL, `class` TEXT NOT NULL, `default` INTEGER NOT NULL, PRIMARY KEY(`extension`))");
                // room_master_table keeps one row with id 42, whose hash Room reads on open to
                // confirm the file matches this schema; INSERT OR REPLACE keeps it to that single
                // row.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d635868f9253a2a74d6fb2445990af20\")");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // Drops the four entity tables but leaves room_master_table; a destructive
                // migration then rebuilds them through createAllTables.
                db.execSQL("DROP TABLE IF EXISTS `file_pages`");
                db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
                db.execSQL("DROP TABLE IF EXISTS `remote_devices`");
                db.execSQL("DROP TABLE IF EXISTS `associations`");
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase database) {
                // mCallbacks may be null when no callback was added; AppDatabase adds one, so this
                // is where its seeding task gets scheduled.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase database) {
                // The connection is stored and the invalidation tracker set up before any callback
                // runs, so a callback that queries through the database finds both ready.
                AppDatabase_Impl.this.mDatabase = database;
                initInvalidationTracker(AppDatabase_Impl.this, database);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            protected final void validateMigration(SupportSQLiteDatabase _db) {
                // Expected columns are given as name, type, not-null flag and primary-key position
                // (1 for the key, 0 otherwise). They are then compared with what SQLite reports
                // for the live table; a mismatch, such as a nullable home_page, throws with both
                // descriptions.
                final HashMap<String, TableInfo.Column> _columnsFilePages = new HashMap<String, TableInfo.Column>(6);
                _columnsFilePages.put("entry_id", new TableInfo.Column("entry_id", "TEXT", true, 1));
                _columnsFilePages.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                _columnsFilePages.put("home_page", new TableInfo.Column("home_page", "TEXT", true, 0));
                _columnsFilePages.put("current_page", new TableInfo.Column("current_page", "TEXT", true, 0));
                _columnsFilePages.put("display", new TableInfo.Column("display", "INTEGER", true, 0));
                _columnsFilePages.put("order_index", new TableInfo.Column("order_index", "INTEGER", true, 0));
                // No table declares foreign keys or indices, so both expected sets are empty.
                final HashSet<TableInfo.ForeignKey> _foreignKeysFilePages = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFilePages = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFilePages = new TableInfo("file_pages", _columnsFilePages, _foreignKeysFilePages, _indicesFilePages);
                final TableInfo _existingFilePages = TableInfo.read(_db, "file_pages");
                if (!_infoFilePages.equals(_existingFilePages)) {
                    throw new IllegalStateException("Migration didn't properly handle file_pages(mao.filebrowser.db.entities.FilePage).\n"
                            + " Expected:\n" + _infoFilePages + "\n"
                            + " Found:\n" + _existingFilePages);
                }
                // Same check for bookmarks: four columns, all not null, keyed on entry_id.
                final HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(4);
                _columnsBookmarks.put("entry_id", new TableInfo.Column("entry_id", "TEXT", true, 1));
                _columnsBookmarks.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                _columnsBookmarks.put("path", new TableInfo.Column("path", "TEXT", true, 0));
                _columnsBookmarks.put("order_index", new TableInfo.Column("order_index", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
                final TableInfo _existingBookmarks = TableInfo.read(_db, "bookmarks");
                if (!_infoBookmarks.equals(_existingBookmarks)) {
                    throw new IllegalStateException("Migration didn't properly handle bookmarks(mao.filebrowser.db.entities.Bookmark).\n"
                            + " Expected:\n" + _infoBookmarks + "\n"
                            + " Found:\n" + _existingBookmarks);
                }
                // Same check for remote_devices: display_name is not null here, unlike in
                // file_pages.
                final HashMap<String, TableInfo.Column> _columnsRemoteDevices = new HashMap<String, TableInfo.Column>(4);
                _columnsRemoteDevices.put("entry_id", new TableInfo.Column("entry_id", "TEXT", true, 1));
                _columnsRemoteDevices.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0));
                _columnsRemoteDevices.put("uri", new TableInfo.Column("uri", "TEXT", true, 0));
                _columnsRemoteDevices.put("order_index", new TableInfo.Column("order_index", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteDevices = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRemoteDevices = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRemoteDevices = new TableInfo("remote_devices", _columnsRemoteDevices, _foreignKeysRemoteDevices, _indicesRemoteDevices);
                final TableInfo _existingRemoteDevices = TableInfo.read(_db, "remote_devices");
                if (!_infoRemoteDevices.equals(_existingRemoteDevices)) {
                    throw new IllegalStateException("Migration didn't properly handle remote_devices(mao.filebrowser.db.entities.RemoteDevice).\n"
                            + " Expected:\n" + _infoRemoteDevices + "\n"
                            + " Found:\n" + _existingRemoteDevices);
                }
                // Same check for associations, keyed on extension with a not-null integer default
                // flag.
                final HashMap<String, TableInfo.Column> _columnsAssociations = new HashMap<String, TableInfo.Column>(4);
                _columnsAssociations.put("extension", new TableInfo.Column("extension", "TEXT", true, 1));
                _columnsAssociations.put("package", new TableInfo.Column("package", "TEXT", true, 0));
                _columnsAssociations.put("class", new TableInfo.Column("class", "TEXT", true, 0));
                _columnsAssociations.put("default", new TableInfo.Column("default", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAssociations = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAssociations = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAssociations = new TableInfo("associations", _columnsAssociations, _foreignKeysAssociations, _indicesAssociations);
                final TableInfo _existingAssociations = TableInfo.read(_db, "associations");
                if (!_infoAssociations.equals(_existingAssociations)) {
                    throw new IllegalStateException("Migration didn't properly handle associations(mao.filebrowser.db.entities.FileAssociation).\n"
                            + " Expected:\n" + _infoAssociations + "\n"
                            + " Found:\n" + _existingAssociations);
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                List<String> _drops = new ArrayList<String>();
                // Trigger names are collected first and dropped only after the cursor is closed,
                // so no DDL runs while the query is being read.
                Cursor _cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (_cursor.moveToNext()) {
                        _drops.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }
                for (String _drop : _drops) {
                    // Only triggers whose names start with room_fts_content_sync_ are dropped; all
                    // others stay.
                    if (_drop.startsWith("room_fts_content_sync_")) db.execSQL("DROP TRIGGER IF EXISTS " + _drop);
                }
            }
        }, "d635868f9253a2a74d6fb2445990af20", "fe4ff5f4dad06e173def928cf4ee5100");
        Context context = configuration.context;
        // The helper config carries Room's database name and the callback above, and the
        // configured factory creates the helper that runs that lifecycle when the file is opened.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty; writes to the four
        // named tables notify Room's observing queries.
        HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "file_pages","bookmarks","remote_devices","associations");
    }

    /**
     * Double-checked lazy creation: the first check skips the lock once the DAO exists, and the
     * second, under this object's lock, stops two threads from creating two DAOs. The other three
     * accessors follow the same pattern.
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
    private static void initInvalidationTracker(AppDatabase_Impl impl, SupportSQLiteDatabase db) {
        impl.internalInitInvalidationTracker(db);
    }

    /**
     * Deletes every row of the four tables in one transaction.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries,
        // and AppDatabase's builder does not.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction calls go through RoomDatabase, and setTransactionSuccessful is
            // reached only if all four deletes succeed; endTransaction in finally then commits, or
            // otherwise rolls everything back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `file_pages`");
            _db.execSQL("DELETE FROM `bookmarks`");
            _db.execSQL("DELETE FROM `remote_devices`");
            _db.execSQL("DELETE FROM `associations`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }
}
