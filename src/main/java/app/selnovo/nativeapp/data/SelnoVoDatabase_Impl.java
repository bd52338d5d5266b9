/*
 * Sets up the local SQLite store behind SelnoVoDatabase: a records table of stored JSON per user,
 * store and record id, and an outbox table of pending changes with the same key.
 * createOpenDelegate gives Room schema version 1, the create and drop statements and the hooks it
 * calls on open and around migrations. createInvalidationTracker names the same two tables, so
 * queries that watch them are told about writes. dao() builds a single SelnoVoDao_Impl on first
 * use and returns that instance from then on, and clearAllTables empties both tables.
 */
package app.selnovo.nativeapp.data;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SelnoVoDatabase_Impl extends SelnoVoDatabase {
  // Room compares this hash with the one stored in room_master_table when the file is opened.
  private static final String IDENTITY_HASH = "selnovo-native-records-outbox-v1";

  // Volatile so that threads taking the unlocked fast path in dao() see a DAO assigned inside the
  // synchronized block.
  private volatile SelnoVoDao _selnoVoDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 1. IDENTITY_HASH fills both hash arguments that Room compares with the row
    // stored in room_master_table.
    return new RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // Exactly the columns SelnoVoDao_Impl binds and reads. The key is (userId, store, recordId),
        // so INSERT OR REPLACE of the same record replaces its row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `records` (`userId` TEXT NOT NULL, `store` TEXT NOT NULL, `recordId` TEXT NOT NULL, `json` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`userId`, `store`, `recordId`))");
        // The outbox shares the records key, so it can hold at most one row per user, store and
        // record. json, baseUpdatedAt and lastError may be null, while attempts must always be
        // set.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `outbox` (`userId` TEXT NOT NULL, `store` TEXT NOT NULL, `recordId` TEXT NOT NULL, `json` TEXT, `operation` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `baseUpdatedAt` TEXT, `attempts` INTEGER NOT NULL, `lastError` TEXT, PRIMARY KEY(`userId`, `store`, `recordId`))");
        // Room reads the stored identity hash from this table. INSERT OR REPLACE on id 42 keeps it
        // to a single row, even if createAllTables runs again.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        // Only the two data tables are dropped. room_master_table stays and is overwritten by the
        // next createAllTables.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `records`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `outbox`");
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // Lets the invalidation tracker watch both tables, so observeRecords and
        // observePendingCount emit again after each write.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection connection) {
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so the tracker watches only the two table names
    // given below.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "records", "outbox");
  }

  @Override
  public void clearAllTables() {
    // The false means no foreign keys are declared here, so clearing need not switch constraint
    // checks off first.
    super.performClear(false, "records", "outbox");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The converters the DAO asks for are registered under the DAO's class.
    _typeConvertersMap.put(SelnoVoDao.class, SelnoVoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are used; the schema exists only at version 1.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public SelnoVoDao dao() {
    // Fast path: once the DAO exists, callers skip the lock entirely.
    if (_selnoVoDao != null) {
      return _selnoVoDao;
    } else {
      synchronized (this) {
        // Checked again under the lock, so two threads that both saw null still end up sharing one
        // DAO.
        if (_selnoVoDao == null) {
          _selnoVoDao = new SelnoVoDao_Impl(this);
        }
        return _selnoVoDao;
      }
    }
  }
}
