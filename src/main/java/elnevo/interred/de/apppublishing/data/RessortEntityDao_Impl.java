/*
 * Persists and reads rows of the RessortEntity table (id, label, active flag) through a Room
 * database. The constructor builds three reusable statements: a replace-on-conflict insert, a
 * key-matched update and a delete-all. Each write method runs one of them inside its own
 * transaction, so a failure rolls the whole call back. The read method runs SELECT * and maps each
 * cursor row to a new RessortEntity, with the boolean flag stored as 1 or 0 and read back as true
 * for any nonzero value.
 */
package elnevo.interred.de.apppublishing.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class RessortEntityDao_Impl implements RessortEntityDao {
  /**
   * Database that every statement and query runs against; it also supplies the transaction calls
   * used by each write method.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRessortEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRessortEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEntities;

  public RessortEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRessortEntity = new EntityInsertionAdapter<RessortEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes a row whose ressortId already exists before writing the new one, so
        // inserting the same id twice keeps only the later values.
        return "INSERT OR REPLACE INTO `RessortEntity`(`ressortId`,`label`,`active`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RessortEntity value) {
        // The table declares ressortId and label NOT NULL without defaults, so a bound null makes
        // the statement fail rather than storing null.
        if (value.getRessortId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRessortId());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0, matching the nonzero
        // test in getAllRessortEntities.
        final int _tmp = value.getActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__updateAdapterOfRessortEntity = new EntityDeletionOrUpdateAdapter<RessortEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause finds the row by its ressortId, and OR ABORT makes a constraint
        // violation fail the statement; if no row has that id, nothing changes.
        return "UPDATE OR ABORT `RessortEntity` SET `ressortId` = ?,`label` = ?,`active` = ? WHERE `ressortId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RessortEntity value) {
        if (value.getRessortId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRessortId());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        final int _tmp = value.getActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // Parameter 4 binds the same id as parameter 1, so the SET leaves the key unchanged and
        // only label and active are rewritten.
        if (value.getRessortId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRessortId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllEntities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from RessortEntity";
        return _query;
      }
    };
  }

  @Override
  public void insertRessortEntities(List<RessortEntity> ressortEntities) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction: if any row fails, setTransactionSuccessful is never
    // reached and endTransaction rolls back every row of the batch. An empty list commits with no
    // change.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRessortEntity.insert(ressortEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOneEntity(RessortEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and executes the update for this one entity; its affected-row count is not
      // returned to the caller.
      __updateAdapterOfRessortEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEntities() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is compiled once and reused across calls, so it must be released in
    // finally for the next caller to acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEntities.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEntities.release(_stmt);
    }
  }

  @Override
  public List<RessortEntity> getAllRessortEntities() {
    final String _sql = "SELECT * FROM RessortEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name, so the column order SELECT * returns does not matter, and a
      // missing column throws instead of reading the wrong field.
      final int _cursorIndexOfRessortId = CursorUtil.getColumnIndexOrThrow(_cursor, "ressortId");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<RessortEntity> _result = new ArrayList<RessortEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RessortEntity _item;
        final String _tmpRessortId;
        _tmpRessortId = _cursor.getString(_cursorIndexOfRessortId);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        // Any nonzero value reads as true, so a stored 1 or 2 both become active.
        _tmpActive = _tmp != 0;
        _item = new RessortEntity(_tmpRessortId,_tmpLabel,_tmpActive);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
