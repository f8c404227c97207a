/*
 * Implements RemoteDeviceDao over a RoomDatabase, storing each device's Uri as its string form and
 * parsing it back with Uri.parse. insert upserts through an INSERT OR REPLACE adapter keyed on
 * entry_id, deleteByEntryId runs a shared compiled statement, and getAll maps every row into a new
 * RemoteDevice. Each write runs in its own transaction, committed only after the statement
 * finishes.
 */
package mao.filebrowser.db.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowser.db.entity.RemoteDevice;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RemoteDeviceDaoImpl implements RemoteDeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRemoteDevice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByEntryId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final PathConverter __pathConverter = new PathConverter();

  public RemoteDeviceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemoteDevice = new EntityInsertionAdapter<RemoteDevice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `remote_devices`(`entry_id`,`display_name`,`uri`,`order_index`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemoteDevice value) {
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
        // The Uri is kept as its toString text; getAll turns it back into a Uri with Uri.parse.
        final String _tmp;
        _tmp = value.uri.toString();
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // order_index is stored, but getAll has no ORDER BY, so the list does not come back sorted
        // by it.
        stmt.bindLong(4, value.orderIndex);
      }
    };
    this.__preparedStmtOfDeleteByEntryId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from remote_devices where entry_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from remote_devices";
        return _query;
      }
    };
  }

  @Override
  public void insert(RemoteDevice bookmark) {
    __db.assertNotSuspendingTransaction();
    // REPLACE overwrites an existing device with the same entry_id; the change commits only if
    // setTransactionSuccessful runs before endTransaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRemoteDevice.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByEntryId(String id) {
    __db.assertNotSuspendingTransaction();
    // The shared compiled statement is borrowed here and handed back in finally, so later calls
    // can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEntryId.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and entry_id = NULL matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is not returned, so a missing id looks the same to callers as a
      // successful delete.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByEntryId.release(_stmt);
    }
  }

  @Override
  public List<RemoteDevice> getAll() {
    final String _sql = "select * from remote_devices";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "order_index");
      // Sized to the row count; an empty table yields an empty list.
      final List<RemoteDevice> _result = new ArrayList<RemoteDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RemoteDevice _item;
        final String _tmpEntryId;
        _tmpEntryId = _cursor.getString(_cursorIndexOfEntryId);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final Uri _tmpUri;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUri);
        _tmpUri = Uri.parse(_tmp);
        // Built with the no-argument constructor, then every field is overwritten from the row, so
        // its generated id does not survive.
        _item = new RemoteDevice();
        _item.entryId = _tmpEntryId;
        _item.displayName = _tmpDisplayName;
        _item.uri = _tmpUri;
        _item.orderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
