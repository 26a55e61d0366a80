/*
 * Implements the Room database for the single CarData table. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops, opens and validates the schema at version 2, and
 * passes it to the configured SQLite helper factory. Opening the database stores it in mDatabase
 * and starts the invalidation tracker, which watches CarData so observers learn of changes.
 * clearAllTables empties the table off the main thread, and carDataModelInterface lazily builds
 * one shared CarDataInterface_Impl bound to this database.
 */
package com.elsatec.maximus.models;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instance, volatile so that the unlocked null check in carDataModelInterface sees a
   * fully built object published by another thread.
   */
  private volatile CarDataInterface _carDataInterface;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 2, and the two strings passed after it are the
    // hashes the helper checks against the identity_hash row in room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CarData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `Mac` TEXT, `RK` TEXT, `MK` TEXT, `CarName` TEXT, `OwnerId` TEXT, `Mode` TEXT, `ProxLock` TEXT, `ProxUnlock` TEXT, `ProxStart` TEXT, `ProxStop` TEXT, `Lat` TEXT, `Lon` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the schema's identity hash, and INSERT OR REPLACE keeps it a single row
        // each time the tables are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9fbf5094606bd00855633d9603a4ebfb\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CarData`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered, so it is checked before the
        // loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first, so this database object refers to the open connection before the
        // invalidation tracker is set up and the registered callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected CarData shape. Each Column takes a name, a type, a not-null flag and
        // a primary-key position, so id is key column 1 and the other twelve columns are nullable,
        // non-key TEXT. With no foreign keys or indices, this must equal what TableInfo.read
        // finds; otherwise opening fails with both shapes in the message.
        final HashMap<String, TableInfo.Column> _columnsCarData = new HashMap<String, TableInfo.Column>(13);
        _columnsCarData.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCarData.put("Mac", new TableInfo.Column("Mac", "TEXT", false, 0));
        _columnsCarData.put("RK", new TableInfo.Column("RK", "TEXT", false, 0));
        _columnsCarData.put("MK", new TableInfo.Column("MK", "TEXT", false, 0));
        _columnsCarData.put("CarName", new TableInfo.Column("CarName", "TEXT", false, 0));
        _columnsCarData.put("OwnerId", new TableInfo.Column("OwnerId", "TEXT", false, 0));
        _columnsCarData.put("Mode", new TableInfo.Column("Mode", "TEXT", false, 0));
        _columnsCarData.put("ProxLock", new TableInfo.Column("ProxLock", "TEXT", false, 0));
        _columnsCarData.put("ProxUnlock", new TableInfo.Column("ProxUnlock", "TEXT", false, 0));
        _columnsCarData.put("ProxStart", new TableInfo.Column("ProxStart", "TEXT", false, 0));
        _columnsCarData.put("ProxStop", new TableInfo.Column("ProxStop", "TEXT", false, 0));
        _columnsCarData.put("Lat", new TableInfo.Column("Lat", "TEXT", false, 0));
        _columnsCarData.put("Lon", new TableInfo.Column("Lon", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCarData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCarData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCarData = new TableInfo("CarData", _columnsCarData, _foreignKeysCarData, _indicesCarData);
        final TableInfo _existingCarData = TableInfo.read(_db, "CarData");
        if (! _infoCarData.equals(_existingCarData)) {
          throw new IllegalStateException("Migration didn't properly handle CarData(com.elsatec.maximus.models.CarDataModel).\n"
                  + " Expected:\n" + _infoCarData + "\n"
                  + " Found:\n" + _existingCarData);
        }
      }
    }, "9fbf5094606bd00855633d9603a4ebfb", "a784315a1f26eab3a340b0e7ebcecafe");
    // Registers the RoomOpenHelper as the callback of the platform helper, which uses the
    // configured file name and factory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openHelper)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only CarData is tracked, so change notifications cover this one table.
    return new InvalidationTracker(this, "CarData");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the work below blocks on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CarData`");
      super.setTransactionSuccessful();
    } finally {
      // These steps sit in finally, so they run even if the DELETE throws. The checkpoint flushes
      // the write-ahead log, and VACUUM runs only outside a transaction because SQLite refuses it
      // inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CarDataInterface carDataModelInterface() {
    // Double-checked locking: once the instance exists, the fast path skips the lock, and the
    // second check inside the lock stops two threads from each building an instance.
    if (_carDataInterface != null) {
      return _carDataInterface;
    } else {
      synchronized(this) {
        if(_carDataInterface == null) {
          _carDataInterface = new CarDataInterface_Impl(this);
        }
        return _carDataInterface;
      }
    }
  }
}
