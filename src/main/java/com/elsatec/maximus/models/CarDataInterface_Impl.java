/*
 * Maps CarDataModel rows of the CarData table to and from SQLite for CarDataInterface. The
 * constructor builds one insertion adapter and eleven reusable write statements over the given
 * RoomDatabase. Every write method acquires its statement, binds values, runs it inside its own
 * transaction and releases the statement in a finally block. loadAll and getCarDataByMac run ad
 * hoc queries and turn each cursor row back into a CarDataModel through its twelve-argument
 * constructor plus setId.
 */
package com.elsatec.maximus.models;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CarDataInterface_Impl implements CarDataInterface {
  /**
   * Database that every statement in this class runs against; each write method opens and ends its
   * own transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds a CarDataModel's thirteen properties into the INSERT built by createQuery; used only by
   * insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCarDataModel;

  /**
   * Each SharedSQLiteStatement field holds one compiled statement for its createQuery text, so
   * repeated calls skip recompiling; acquire and release must always be paired.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetNewRK;

  private final SharedSQLiteStatement __preparedStmtOfSetNewMK;

  private final SharedSQLiteStatement __preparedStmtOfSetNewName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMode;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLat;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLon;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProximityLock;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProximityUnlock;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProximityStart;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProximityStop;

  /**
   * Unlike the other statements this one takes no arguments and touches every row.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public CarDataInterface_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter ties the column list in createQuery to the bind order below; adding a
    // column means changing both, and the cursor reads in loadAll and getCarDataByMac.
    this.__insertionAdapterOfCarDataModel = new EntityInsertionAdapter<CarDataModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a duplicate id fail the statement with an exception instead of replacing
        // or skipping the row; the thirteen placeholders follow the column list, so index 1 is id
        // and 13 is Lon.
        return "INSERT OR ABORT INTO `CarData`(`id`,`Mac`,`RK`,`MK`,`CarName`,`OwnerId`,`Mode`,`ProxLock`,`ProxUnlock`,`ProxStart`,`ProxStop`,`Lat`,`Lon`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarDataModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Every String property is null-checked because bindString does not accept null; a null
        // property is stored as SQL NULL.
        if (value.getMac() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMac());
        }
        // Column RK holds the model's regularKey and MK its masterKey, so the Java and SQL names
        // differ here.
        if (value.getRegularKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRegularKey());
        }
        if (value.getMasterKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMasterKey());
        }
        if (value.getCarName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCarName());
        }
        if (value.getOwnerId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOwnerId());
        }
        if (value.getMode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMode());
        }
        if (value.getProxLock() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProxLock());
        }
        if (value.getProxUnlock() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProxUnlock());
        }
        if (value.getProxStart() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProxStart());
        }
        if (value.getProxStop() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getProxStop());
        }
        if (value.getLat() == null) {
          stmt.bindNull(12);
        } else {
          // Lat and Lon are bound as text, so they are stored exactly as given, with no numeric
          // check or rounding.
          stmt.bindString(12, value.getLat());
        }
        if (value.getLon() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLon());
        }
      }
    };
    // The first placeholder takes the new value and the second the Mac to match, the order every
    // update method binds in.
    this.__preparedStmtOfSetNewRK = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CarData SET RK= ? WHERE Mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetNewMK = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CarData SET MK= ? WHERE Mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetNewName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches column names without regard to case, so carName here writes the CarName
        // column.
        final String _query = "UPDATE CarData SET carName= ? WHERE Mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // mac here names the Mac column for the same reason.
        final String _query = "UPDATE CarData SET Mode= ? WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLat = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CarData SET lat= ? WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLon = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CarData SET lon= ? WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProximityLock = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CarData SET ProxLock= ? WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProximityUnlock = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CarData SET ProxUnlock= ? WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProximityStart = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CarData SET ProxStart= ? WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProximityStop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CarData SET ProxStop= ? WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so running it empties the table.
        final String _query = "DELETE FROM CarData";
        return _query;
      }
    };
  }

  /**
   * Inserts all given models in one transaction, so a failure on any of them leaves none of this
   * call's rows stored.
   */
  @Override
  public void insert(CarDataModel... carDataModels) {
    __db.beginTransaction();
    try {
      // The adapter inserts the models in array order; if one throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back the rows already written. Generated ids are not
      // copied back into the models.
      __insertionAdapterOfCarDataModel.insert(carDataModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int setNewRK(String MacAddress, String NewRK) {
    // The statement is acquired before the transaction starts and released in finally, after
    // endTransaction, so it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetNewRK.acquire();
    __db.beginTransaction();
    try {
      // Index 1 is the RK value and index 2 the Mac filter, matching the placeholder order in the
      // SQL.
      int _argIndex = 1;
      if (NewRK == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, NewRK);
      }
      _argIndex = 2;
      // A null MacAddress binds NULL, and Mac = NULL is never true in SQL, so no row changes and
      // the result is 0.
      if (MacAddress == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, MacAddress);
      }
      // Returns the number of rows changed: 0 when no row has this Mac, or 2 if two rows share it,
      // since nothing shown makes Mac unique.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only when setTransactionSuccessful ran; otherwise the update is
      // rolled back.
      __db.endTransaction();
      __preparedStmtOfSetNewRK.release(_stmt);
    }
  }

  @Override
  public int setNewMK(String MacAddress, String NewMK) {
    // Same acquire, bind, execute and release steps as setNewRK, writing the MK column instead.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetNewMK.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (NewMK == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, NewMK);
      }
      _argIndex = 2;
      if (MacAddress == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, MacAddress);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetNewMK.release(_stmt);
    }
  }

  @Override
  public int setNewName(String MacAddress, String NewName) {
    // Same steps as setNewRK; the new name goes to index 1 and the Mac to index 2.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetNewName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (NewName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, NewName);
      }
      _argIndex = 2;
      if (MacAddress == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, MacAddress);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetNewName.release(_stmt);
    }
  }

  @Override
  public int updateMode(String mac, String mode) {
    // Same steps as setNewRK, writing Mode for every row whose Mac equals mac.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMode.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (mode == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, mode);
      }
      _argIndex = 2;
      if (mac == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, mac);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMode.release(_stmt);
    }
  }

  @Override
  public int updateLat(String mac, String Lat) {
    // Lat is written as given, so any string, including one that is not a number, is stored.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLat.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (Lat == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, Lat);
      }
      _argIndex = 2;
      if (mac == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, mac);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLat.release(_stmt);
    }
  }

  @Override
  public int updateLon(String mac, String Lon) {
    // Mirrors updateLat for the Lon column; the two columns are written in separate transactions,
    // so a failure between them can leave Lat updated and Lon not.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLon.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (Lon == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, Lon);
      }
      _argIndex = 2;
      if (mac == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, mac);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLon.release(_stmt);
    }
  }

  @Override
  public int updateProximityLock(String MacAddress, String ProxLock) {
    // Same steps as setNewRK, writing ProxLock; a null ProxLock clears the column to NULL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProximityLock.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (ProxLock == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ProxLock);
      }
      _argIndex = 2;
      if (MacAddress == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, MacAddress);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProximityLock.release(_stmt);
    }
  }

  @Override
  public int updateProximityUnlock(String MacAddress, String ProxUnlock) {
    // Same steps as setNewRK, writing ProxUnlock and returning the count of rows changed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProximityUnlock.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (ProxUnlock == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ProxUnlock);
      }
      _argIndex = 2;
      if (MacAddress == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, MacAddress);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProximityUnlock.release(_stmt);
    }
  }

  @Override
  public int updateProximityStart(String MacAddress, String ProxStart) {
    // Same steps as setNewRK, writing ProxStart for rows matching MacAddress.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProximityStart.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (ProxStart == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ProxStart);
      }
      _argIndex = 2;
      if (MacAddress == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, MacAddress);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProximityStart.release(_stmt);
    }
  }

  @Override
  public int updateProximityStop(String MacAddress, String ProxStop) {
    // Same steps as setNewRK, writing ProxStop for rows matching MacAddress.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProximityStop.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (ProxStop == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ProxStop);
      }
      _argIndex = 2;
      if (MacAddress == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, MacAddress);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProximityStop.release(_stmt);
    }
  }

  /**
   * Removes every CarData row in one transaction.
   */
  @Override
  public void delete() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // The row count this returns is discarded, so callers cannot tell how many rows were
      // removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<CarDataModel> loadAll() {
    // Reads the whole table with no ORDER BY, so the list order is whatever SQLite returns.
    final String _sql = "Select * FROM CarData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks a column, rather than reading a wrong one.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("Mac");
      final int _cursorIndexOfRegularKey = _cursor.getColumnIndexOrThrow("RK");
      final int _cursorIndexOfMasterKey = _cursor.getColumnIndexOrThrow("MK");
      final int _cursorIndexOfCarName = _cursor.getColumnIndexOrThrow("CarName");
      final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("OwnerId");
      final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("Mode");
      final int _cursorIndexOfProxLock = _cursor.getColumnIndexOrThrow("ProxLock");
      final int _cursorIndexOfProxUnlock = _cursor.getColumnIndexOrThrow("ProxUnlock");
      final int _cursorIndexOfProxStart = _cursor.getColumnIndexOrThrow("ProxStart");
      final int _cursorIndexOfProxStop = _cursor.getColumnIndexOrThrow("ProxStop");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("Lat");
      final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("Lon");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<CarDataModel> _result = new ArrayList<CarDataModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CarDataModel _item;
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        final String _tmpRegularKey;
        _tmpRegularKey = _cursor.getString(_cursorIndexOfRegularKey);
        final String _tmpMasterKey;
        _tmpMasterKey = _cursor.getString(_cursorIndexOfMasterKey);
        final String _tmpCarName;
        _tmpCarName = _cursor.getString(_cursorIndexOfCarName);
        final String _tmpOwnerId;
        _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
        final String _tmpMode;
        _tmpMode = _cursor.getString(_cursorIndexOfMode);
        final String _tmpProxLock;
        _tmpProxLock = _cursor.getString(_cursorIndexOfProxLock);
        final String _tmpProxUnlock;
        _tmpProxUnlock = _cursor.getString(_cursorIndexOfProxUnlock);
        final String _tmpProxStart;
        _tmpProxStart = _cursor.getString(_cursorIndexOfProxStart);
        final String _tmpProxStop;
        _tmpProxStop = _cursor.getString(_cursorIndexOfProxStop);
        final String _tmpLat;
        _tmpLat = _cursor.getString(_cursorIndexOfLat);
        final String _tmpLon;
        _tmpLon = _cursor.getString(_cursorIndexOfLon);
        // The model's constructor takes no id, so the id is set separately just below.
        _item = new CarDataModel(_tmpMac,_tmpRegularKey,_tmpMasterKey,_tmpCarName,_tmpOwnerId,_tmpMode,_tmpProxLock,_tmpProxUnlock,_tmpProxStart,_tmpProxStop,_tmpLat,_tmpLon);
        final Long _tmpId;
        // isNull is checked because getLong returns 0 for a NULL column, and 0 would then be
        // indistinguishable from a real id of 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query are closed and released in finally, so an exception while reading still
      // frees them.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CarDataModel getCarDataByMac(String mac) {
    // LIKE compares ASCII letters without regard to case and treats % and _ in mac as wildcards,
    // so "aa%" would match any Mac starting with AA.
    final String _sql = "Select * FROM CarData WHERE Mac LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mac binds NULL, which LIKE never matches, so the method returns null.
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("Mac");
      final int _cursorIndexOfRegularKey = _cursor.getColumnIndexOrThrow("RK");
      final int _cursorIndexOfMasterKey = _cursor.getColumnIndexOrThrow("MK");
      final int _cursorIndexOfCarName = _cursor.getColumnIndexOrThrow("CarName");
      final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("OwnerId");
      final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("Mode");
      final int _cursorIndexOfProxLock = _cursor.getColumnIndexOrThrow("ProxLock");
      final int _cursorIndexOfProxUnlock = _cursor.getColumnIndexOrThrow("ProxUnlock");
      final int _cursorIndexOfProxStart = _cursor.getColumnIndexOrThrow("ProxStart");
      final int _cursorIndexOfProxStop = _cursor.getColumnIndexOrThrow("ProxStop");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("Lat");
      final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("Lon");
      final CarDataModel _result;
      // Only the first matching row is read; if several rows match, which one comes first is not
      // fixed, since there is no ORDER BY.
      if(_cursor.moveToFirst()) {
        final CarDataModel _item;
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        final String _tmpRegularKey;
        _tmpRegularKey = _cursor.getString(_cursorIndexOfRegularKey);
        final String _tmpMasterKey;
        _tmpMasterKey = _cursor.getString(_cursorIndexOfMasterKey);
        final String _tmpCarName;
        _tmpCarName = _cursor.getString(_cursorIndexOfCarName);
        final String _tmpOwnerId;
        _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
        final String _tmpMode;
        _tmpMode = _cursor.getString(_cursorIndexOfMode);
        final String _tmpProxLock;
        _tmpProxLock = _cursor.getString(_cursorIndexOfProxLock);
        final String _tmpProxUnlock;
        _tmpProxUnlock = _cursor.getString(_cursorIndexOfProxUnlock);
        final String _tmpProxStart;
        _tmpProxStart = _cursor.getString(_cursorIndexOfProxStart);
        final String _tmpProxStop;
        _tmpProxStop = _cursor.getString(_cursorIndexOfProxStop);
        final String _tmpLat;
        _tmpLat = _cursor.getString(_cursorIndexOfLat);
        final String _tmpLon;
        _tmpLon = _cursor.getString(_cursorIndexOfLon);
        _item = new CarDataModel(_tmpMac,_tmpRegularKey,_tmpMasterKey,_tmpCarName,_tmpOwnerId,_tmpMode,_tmpProxLock,_tmpProxUnlock,_tmpProxStart,_tmpProxStop,_tmpLat,_tmpLon);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _result = _item;
      } else {
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
