/*
 * Implements AssociationDao over a RoomDatabase with hand-bound SQLite statements. Both insert
 * methods share one INSERT OR REPLACE adapter, so writing a FileAssociation whose extension
 * already exists overwrites that row instead of failing. findByExtension builds a pooled query,
 * reads at most one row and maps it back through the four-argument constructor. Each write runs in
 * its own transaction, marked successful only after the statement finishes, so an exception leaves
 * the table unchanged.
 */
package mao.filebrowser.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import mao.filebrowser.db.entity.FileAssociation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AssociationDaoImpl implements AssociationDao {
  private final RoomDatabase __db;

  // Compiles the upsert once and binds each entity to it; the order of the column list fixes the
  // 1-based bind indexes used in bind.
  private final EntityInsertionAdapter __insertionAdapterOfFileAssociation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByExtension;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AssociationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileAssociation = new EntityInsertionAdapter<FileAssociation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `associations`(`extension`,`package`,`class`,`default`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileAssociation value) {
        // Null fields are bound as SQL NULL, since bindString cannot take null.
        if (value.extension == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.extension);
        }
        if (value.packageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.packageName);
        }
        if (value.className == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.className);
        }
        // SQLite has no boolean type, so isDefault is stored as 1 or 0; findByExtension reads any
        // non-zero value back as true.
        final int _tmp;
        _tmp = value.isDefault ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfDeleteByExtension = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from associations where extension=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from associations";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FileAssociation association) {
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if setTransactionSuccessful runs before endTransaction; if the
    // adapter throws, endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileAssociation.insert(association);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<FileAssociation> associations) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction, so a failure on any element undoes the rows already
    // written for earlier elements.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileAssociation.insert(associations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FileAssociation findByExtension(String extension) {
    final String _sql = "select * from associations where extension=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null extension is bound as NULL, and extension = NULL is never true in SQL, so the lookup
    // then returns null.
    if (extension == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extension);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are resolved by name, which throws if the table lacks one instead of reading the
      // wrong column.
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "default");
      final FileAssociation _result;
      // Only the first row is read; with extension as the primary key there is at most one. No row
      // yields null rather than an empty object.
      if(_cursor.moveToFirst()) {
        final String _tmpExtension;
        _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final boolean _tmpIsDefault;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
        _tmpIsDefault = _tmp != 0;
        _result = new FileAssociation(_tmpExtension,_tmpPackageName,_tmpClassName,_tmpIsDefault);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws, so the query
      // object can be reused.
      _cursor.close();
      _statement.release();
    }
  }
}
