/*
 * Implements BookmarkDao over a RoomDatabase, storing each Bookmark's VfsPath as text through
 * PathConverter. Inserts use an INSERT OR REPLACE adapter keyed on entry_id, deleteById reuses a
 * shared compiled statement, and getAll maps every row into a fresh Bookmark in ascending
 * order_index. Each write runs in its own transaction committed only after the statement
 * completes, and every pooled query or statement is given back in a finally block.
 */
package mao.filebrowser.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.tallafen.node.VfsPath;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowser.db.entity.Bookmark;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDaoImpl implements BookmarkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBookmark;

  // Prepared UPDATE that rewrites all four columns of the row whose entry_id matches the
  // bookmark's own; ABORT makes a constraint clash fail the statement instead of replacing rows.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookmark;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Converts paths to and from their stored string; a null path is written as "/" and a null
  // column read back as Cancellation.root().
  private final PathConverter __pathConverter = new PathConverter();

  public BookmarkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `bookmarks`(`entry_id`,`title`,`path`,`order_index`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        if (value.entryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.entryId);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        // The path column holds the text from PathConverter.fromPath; for example a null path is
        // stored as "/".
        final String _tmp;
        _tmp = __pathConverter.fromPath(value.path);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.orderIndex);
      }
    };
    this.__updateAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bookmarks` SET `entry_id` = ?,`title` = ?,`path` = ?,`order_index` = ? WHERE `entry_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        if (value.entryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.entryId);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        final String _tmp;
        _tmp = __pathConverter.fromPath(value.path);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.orderIndex);
        // entry_id is bound twice, as the new value and at index 5 for the WHERE clause, so the
        // update only touches the row that already has this id.
        if (value.entryId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.entryId);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from bookmarks where entry_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from bookmarks";
        return _query;
      }
    };
  }

  @Override
  public void insert(Bookmark bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // REPLACE means a bookmark with an existing entry_id overwrites that row; the change commits
      // only if setTransactionSuccessful runs before endTransaction.
      __insertionAdapterOfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Bookmark> bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All bookmarks are written in one transaction, so one failing row rolls back the whole
      // batch.
      __insertionAdapterOfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(String id) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement; it is released in the finally block so later calls
    // can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and entry_id = NULL matches no row, so the call then returns 0.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The result is the number of deleted rows: 1 when the id exists, 0 otherwise, since
      // entry_id is the primary key.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<Bookmark> getAll() {
    final String _sql = "select * from bookmarks order by order_index asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "order_index");
      // Pre-sized to the row count; an empty table gives an empty list, never null.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Bookmark _item;
        final String _tmpEntryId;
        _tmpEntryId = _cursor.getString(_cursorIndexOfEntryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final VfsPath _tmpPath;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPath);
        // A NULL path column becomes Cancellation.root() rather than a null field.
        _tmpPath = __pathConverter.toPath(_tmp);
        // Built with the no-argument constructor, whose random id and defaults are then
        // overwritten by every column of the row.
        _item = new Bookmark();
        _item.entryId = _tmpEntryId;
        _item.title = _tmpTitle;
        _item.path = _tmpPath;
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
