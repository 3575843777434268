/*
 * Implements StopPointDao with SQLite statements on the stop_point table through Room's helper
 * classes. The constructor prepares one insertion adapter, one update adapter and three reusable
 * shared statements, all tied to the RoomDatabase passed in. Each write runs inside a begin,
 * setTransactionSuccessful, end sequence, so an exception rolls it back. The two reads open a
 * cursor and copy each row, column by column, onto a new StopPoint. Every method blocks the
 * calling thread, and StopPointLocalDataSource runs them on its disk-IO executor.
 */
package com.velbedex.geocollect.data.source.local;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velbedex.geocollect.data.StopPoint;

import java.util.ArrayList;
import java.util.List;

public final class StopPointDao_Impl implements StopPointDao {
  /**
   * The database that every adapter and statement below is bound to; each transaction begins and
   * ends on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StopPoint> __insertionAdapterOfStopPoint;

  /**
   * Writes every column of a StopPoint onto the row whose uuid matches the object's uuid.
   */
  private final EntityDeletionOrUpdateAdapter<StopPoint> __updateAdapterOfStopPoint;

  /**
   * A SharedSQLiteStatement compiles its query once and hands out the same statement through
   * acquire and release, so each use must release it in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteStopPointById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStopPoints;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStopPointToSynced;

  public StopPointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: a StopPoint whose key clashes with an existing row replaces that row
    // instead of failing, so insertStopPoint also acts as an upsert.
    this.__insertionAdapterOfStopPoint = new EntityInsertionAdapter<StopPoint>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `stop_point` (`uuid`,`local_screen_shot`,`remote_screen_shot`,`local_image`,`remote_image`,`track_uuid`,`latitude`,`longitude`,`reason`,`note`,`id`,`user_id`,`synced`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StopPoint value) {
        // Nullable String fields bind SQL NULL rather than passing null to bindString, which
        // rejects null.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getLocalScreenShot() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalScreenShot());
        }
        if (value.getRemoteScreenShot() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteScreenShot());
        }
        if (value.getLocalImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocalImage());
        }
        if (value.getRemoteImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRemoteImage());
        }
        if (value.getTrackUUID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTrackUUID());
        }
        // Latitude and longitude are primitives, so they bind directly with no null check.
        stmt.bindDouble(7, value.getLatitude());
        stmt.bindDouble(8, value.getLongitude());
        if (value.getReason() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReason());
        }
        if (value.getNote() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNote());
        }
        // The int id and userId are widened to long for bindLong.
        stmt.bindLong(11, value.getId());
        stmt.bindLong(12, value.getUserId());
        final int _tmp;
        // SQLite has no boolean type, so synced is stored as 1 or 0, and both reads below turn any
        // nonzero value back into true.
        _tmp = value.isSynced() ? 1 : 0;
        stmt.bindLong(13, _tmp);
      }
    };
    this.__updateAdapterOfStopPoint = new EntityDeletionOrUpdateAdapter<StopPoint>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: a constraint clash stops this statement and leaves the row unchanged.
        // Parameter 14 is the uuid again, used in the WHERE clause.
        return "UPDATE OR ABORT `stop_point` SET `uuid` = ?,`local_screen_shot` = ?,`remote_screen_shot` = ?,`local_image` = ?,`remote_image` = ?,`track_uuid` = ?,`latitude` = ?,`longitude` = ?,`reason` = ?,`note` = ?,`id` = ?,`user_id` = ?,`synced` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StopPoint value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getLocalScreenShot() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalScreenShot());
        }
        if (value.getRemoteScreenShot() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteScreenShot());
        }
        if (value.getLocalImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocalImage());
        }
        if (value.getRemoteImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRemoteImage());
        }
        if (value.getTrackUUID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTrackUUID());
        }
        stmt.bindDouble(7, value.getLatitude());
        stmt.bindDouble(8, value.getLongitude());
        if (value.getReason() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReason());
        }
        if (value.getNote() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNote());
        }
        stmt.bindLong(11, value.getId());
        stmt.bindLong(12, value.getUserId());
        final int _tmp;
        _tmp = value.isSynced() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        // Parameter 14 is the same uuid as parameter 1, so an update finds its row by the uuid the
        // object already has and never changes it. A null uuid binds NULL here, and since uuid =
        // NULL is never true, nothing is updated and the count is 0.
        if (value.getUuid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUuid());
        }
      }
    };
    this.__preparedStmtOfDeleteStopPointById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stop_point WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStopPoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes no parameter and removes every row in the table.
        final String _query = "DELETE FROM stop_point";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStopPointToSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets only the flag. A later insertStopPoint or updateStopPoint overwrites synced with
        // whatever the StopPoint object holds, which can set it back to 0.
        final String _query = "UPDATE stop_point SET synced = 1 WHERE uuid = ?";
        return _query;
      }
    };
  }

  /**
   * Runs the single insert in its own transaction. setTransactionSuccessful is reached only if
   * insert returns normally; if insert throws, endTransaction rolls the insert back and the
   * exception reaches the caller.
   */
  @Override
  public void insertStopPoint(final StopPoint stopPoint) {
    // Fails fast if this call is made while a suspending transaction is open on the same database,
    // as every method here does before touching it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStopPoint.insert(stopPoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed: 1 when a row with the object's uuid exists, and 0 when
   * none matches, so a caller can tell an update from a miss.
   */
  @Override
  public int updateStopPoint(final StopPoint stopPoint) {
    __db.assertNotSuspendingTransaction();
    int _result = 0;
    __db.beginTransaction();
    try {
      // handle binds the object and returns the affected-row count, which is added to the starting
      // value of 0.
      _result += __updateAdapterOfStopPoint.handle(stopPoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  /**
   * Returns the count of deleted rows, which is 0 when no row has that uuid or when uuid is null.
   */
  @Override
  public int deleteStopPointById(final String uuid) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it goes back to the pool even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStopPointById.acquire();
    int _argIndex = 1;
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // Returning inside try still runs the finally block, so the transaction is ended and the
      // statement is released before the caller sees the count.
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStopPointById.release(_stmt);
    }
  }

  @Override
  public void deleteStopPoints() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStopPoints.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStopPoints.release(_stmt);
    }
  }

  /**
   * Returns how many rows were flagged: 0 for an unknown uuid or a null one, since NULL never
   * equals anything in SQL.
   */
  @Override
  public int updateStopPointToSynced(final String uuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStopPointToSynced.acquire();
    int _argIndex = 1;
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStopPointToSynced.release(_stmt);
    }
  }

  /**
   * Reads the whole table outside any transaction. Each column index is looked up once by name, so
   * the order of columns under SELECT * does not matter, and a missing column throws before any
   * row is read.
   */
  @Override
  public List<StopPoint> getStopPoints() {
    final String _sql = "SELECT * FROM stop_point";
    // 0 is the number of bind arguments. The pooled query object is released in the finally block
    // together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfLocalScreenShot = CursorUtil.getColumnIndexOrThrow(_cursor, "local_screen_shot");
      final int _cursorIndexOfRemoteScreenShot = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_screen_shot");
      final int _cursorIndexOfLocalImage = CursorUtil.getColumnIndexOrThrow(_cursor, "local_image");
      final int _cursorIndexOfRemoteImage = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_image");
      final int _cursorIndexOfTrackUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "track_uuid");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
      // Presized to the row count. An empty table gives an empty list, never null.
      final List<StopPoint> _result = new ArrayList<StopPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StopPoint _item;
        _item = new StopPoint();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpLocalScreenShot;
        _tmpLocalScreenShot = _cursor.getString(_cursorIndexOfLocalScreenShot);
        _item.setLocalScreenShot(_tmpLocalScreenShot);
        final String _tmpRemoteScreenShot;
        _tmpRemoteScreenShot = _cursor.getString(_cursorIndexOfRemoteScreenShot);
        _item.setRemoteScreenShot(_tmpRemoteScreenShot);
        final String _tmpLocalImage;
        _tmpLocalImage = _cursor.getString(_cursorIndexOfLocalImage);
        _item.setLocalImage(_tmpLocalImage);
        final String _tmpRemoteImage;
        _tmpRemoteImage = _cursor.getString(_cursorIndexOfRemoteImage);
        _item.setRemoteImage(_tmpRemoteImage);
        final String _tmpTrackUUID;
        _tmpTrackUUID = _cursor.getString(_cursorIndexOfTrackUUID);
        _item.setTrackUUID(_tmpTrackUUID);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpReason;
        _tmpReason = _cursor.getString(_cursorIndexOfReason);
        _item.setReason(_tmpReason);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final int _tmpId;
        // id and user_id are read back as int, matching the setters.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final boolean _tmpSynced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp != 0;
        _item.setSynced(_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed even if mapping a row throws, and the partial list is then discarded.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches on the uuid column, even though the parameter is named id. Returns null when no row
   * matches; if several rows match, only the first is mapped.
   */
  @Override
  public StopPoint getStopPointById(final String id) {
    final String _sql = "SELECT * FROM stop_point WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfLocalScreenShot = CursorUtil.getColumnIndexOrThrow(_cursor, "local_screen_shot");
      final int _cursorIndexOfRemoteScreenShot = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_screen_shot");
      final int _cursorIndexOfLocalImage = CursorUtil.getColumnIndexOrThrow(_cursor, "local_image");
      final int _cursorIndexOfRemoteImage = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_image");
      final int _cursorIndexOfTrackUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "track_uuid");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
      final StopPoint _result;
      // moveToFirst is false on an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new StopPoint();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _result.setUuid(_tmpUuid);
        final String _tmpLocalScreenShot;
        _tmpLocalScreenShot = _cursor.getString(_cursorIndexOfLocalScreenShot);
        _result.setLocalScreenShot(_tmpLocalScreenShot);
        final String _tmpRemoteScreenShot;
        _tmpRemoteScreenShot = _cursor.getString(_cursorIndexOfRemoteScreenShot);
        _result.setRemoteScreenShot(_tmpRemoteScreenShot);
        final String _tmpLocalImage;
        _tmpLocalImage = _cursor.getString(_cursorIndexOfLocalImage);
        _result.setLocalImage(_tmpLocalImage);
        final String _tmpRemoteImage;
        _tmpRemoteImage = _cursor.getString(_cursorIndexOfRemoteImage);
        _result.setRemoteImage(_tmpRemoteImage);
        final String _tmpTrackUUID;
        _tmpTrackUUID = _cursor.getString(_cursorIndexOfTrackUUID);
        _result.setTrackUUID(_tmpTrackUUID);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final String _tmpReason;
        _tmpReason = _cursor.getString(_cursorIndexOfReason);
        _result.setReason(_tmpReason);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _result.setNote(_tmpNote);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final boolean _tmpSynced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp != 0;
        _result.setSynced(_tmpSynced);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
