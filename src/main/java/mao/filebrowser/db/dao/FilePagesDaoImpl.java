/*
 * Implements FilePagesDao over a RoomDatabase for the file_pages table, each FilePages holding a
 * home and a current VfsPath stored as text through PathConverter. Inserts go through an INSERT OR
 * REPLACE adapter keyed on entry_id, deleteByEntryId reuses a shared compiled statement, and
 * getAll reads every row back into a new FilePages. Each write runs in its own transaction,
 * committed only after the statement completes.
 */
package mao.filebrowser.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.tallafen.node.VfsPath;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowser.db.entity.FilePages;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FilePagesDaoImpl implements FilePagesDao {
  private final RoomDatabase __db;

  // Re-inserting a FilePages with the same entryId overwrites its stored fields rather than adding
  // a second row.
  private final EntityInsertionAdapter __insertionAdapterOfFilePages;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByEntryId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final PathConverter __pathConverter = new PathConverter();

  public FilePagesDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFilePages = new EntityInsertionAdapter<FilePages>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `file_pages`(`entry_id`,`display_name`,`home_page`,`current_page`,`display`,`order_index`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilePages value) {
        if (value.entryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.entryId);
        }
        if (value.displayName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.displayName);
        }
        // Both paths go through PathConverter.fromPath, so a null homePage or currentPage is
        // stored as "/".
        final String _tmp;
        _tmp = __pathConverter.fromPath(value.homePage);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __pathConverter.fromPath(value.currentPage);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        // display is stored as 1 or 0; getAll treats any non-zero value as true.
        final int _tmp_2;
        _tmp_2 = value.display ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        stmt.bindLong(6, value.orderIndex);
      }
    };
    this.__preparedStmtOfDeleteByEntryId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from file_pages where entry_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from file_pages";
        return _query;
      }
    };
  }

  @Override
  public void insert(FilePages FilePages) {
    __db.assertNotSuspendingTransaction();
    // Commits only when setTransactionSuccessful runs before endTransaction; an exception from the
    // adapter leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilePages.insert(FilePages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<FilePages> FilePages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list: a failure on any element rolls back the rows already
      // written.
      __insertionAdapterOfFilePages.insert(FilePages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByEntryId(String id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the finally block so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEntryId.acquire();
    int _argIndex = 1;
    // A null id binds NULL, which no entry_id equals in SQL, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is dropped, so callers cannot tell whether a row existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByEntryId.release(_stmt);
    }
  }

  @Override
  public List<FilePages> getAll() {
    // There is no ORDER BY, so rows come back in whatever order SQLite returns them, not by
    // order_index.
    final String _sql = "select * from file_pages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfHomePage = CursorUtil.getColumnIndexOrThrow(_cursor, "home_page");
      final int _cursorIndexOfCurrentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "current_page");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "order_index");
      // Sized to the row count; an empty table yields an empty list.
      final List<FilePages> _result = new ArrayList<FilePages>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FilePages _item;
        final String _tmpEntryId;
        _tmpEntryId = _cursor.getString(_cursorIndexOfEntryId);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final VfsPath _tmpHomePage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfHomePage);
        // A NULL home_page or current_page column comes back as Cancellation.root().
        _tmpHomePage = __pathConverter.toPath(_tmp);
        final VfsPath _tmpCurrentPage;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCurrentPage);
        _tmpCurrentPage = __pathConverter.toPath(_tmp_1);
        final boolean _tmpDisplay;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDisplay);
        _tmpDisplay = _tmp_2 != 0;
        // Each row is built with the no-argument constructor and then every field is overwritten
        // from the cursor, so its random id and root paths do not survive.
        _item = new FilePages();
        _item.entryId = _tmpEntryId;
        _item.displayName = _tmpDisplayName;
        _item.homePage = _tmpHomePage;
        _item.currentPage = _tmpCurrentPage;
        _item.display = _tmpDisplay;
        _item.orderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are freed even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
