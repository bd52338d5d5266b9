/*
 * Stores per-user cached records and a queue of outgoing changes in two SQLite tables, `records`
 * and `outbox`, through Room. Writes go through two insert adapters that upsert an entity by
 * binding its getters to positional parameters, while reads prepare a statement, bind the user,
 * store and record keys, and map each row back into an entity. The four composite operations
 * (saveLocal, removeLocal, save, remove) run their superclass bodies inside one database
 * transaction, so the several DAO calls inside each one commit or roll back together. Two Flow
 * queries re-run whenever their table is invalidated, which gives observers fresh results after
 * every write.
 */
package app.selnovo.nativeapp.data;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SelnoVoDao_Impl extends SelnoVoDao {
  // Shared database handle that every adapter insert, query and transaction in this class runs
  // against; it is set once by the constructor.
  private final RoomDatabase __db;

  // Upsert adapter for `records`; INSERT OR REPLACE means a row that collides with an existing row
  // on the table's unique or primary key replaces that row instead of failing.
  private final EntityInsertAdapter<CacheRecordEntity> __insertAdapterOfCacheRecordEntity;

  // Upsert adapter for `outbox`, used by putOutbox; like the records adapter, it replaces a
  // conflicting row rather than raising a constraint error.
  private final EntityInsertAdapter<OutboxEntity> __insertAdapterOfOutboxEntity;

  // Both adapters are built eagerly here, so their SQL text exists before any method call, and
  // each insert reuses the same adapter instance.
  public SelnoVoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfCacheRecordEntity = new EntityInsertAdapter<CacheRecordEntity>() {
      @Override
      protected String createQuery() {
        // The column list order fixes the parameter positions that bind() fills: userId is 1,
        // store is 2, recordId is 3, json is 4 and updatedAt is 5. Reordering one side without the
        // other would write values into the wrong columns.
        return "INSERT OR REPLACE INTO `records` (`userId`,`store`,`recordId`,`json`,`updatedAt`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement statement, CacheRecordEntity entity) {
        // Each nullable String field goes through the same null test, so a null value is stored as
        // SQL NULL rather than passed to bindText.
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getUserId());
        }
        if (entity.getStore() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getStore());
        }
        if (entity.getRecordId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getRecordId());
        }
        if (entity.getJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getJson());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getUpdatedAt());
        }
      }
    };
    this.__insertAdapterOfOutboxEntity = new EntityInsertAdapter<OutboxEntity>() {
      @Override
      protected String createQuery() {
        // Nine parameters in a fixed order: key columns 1 to 3, payload 4, operation 5, the two
        // timestamps 6 and 7, attempts 8 and lastError 9. These positions must match the bind
        // calls below.
        return "INSERT OR REPLACE INTO `outbox` (`userId`,`store`,`recordId`,`json`,`operation`,`updatedAt`,`baseUpdatedAt`,`attempts`,`lastError`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement statement, OutboxEntity entity) {
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getUserId());
        }
        if (entity.getStore() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getStore());
        }
        if (entity.getRecordId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getRecordId());
        }
        if (entity.getJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getJson());
        }
        if (entity.getOperation() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getOperation());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getUpdatedAt());
        }
        if (entity.getBaseUpdatedAt() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getBaseUpdatedAt());
        }
        // attempts comes from a primitive int getter, so there is no null branch here; it is
        // widened to long for bindLong and narrowed back to int when pending() reads it.
        statement.bindLong(8, entity.getAttempts());
        if (entity.getLastError() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getLastError());
        }
      }
    };
  }

  // Upserts a single cache row in a writable transaction; performSuspending's flags here are
  // read-only false and in-transaction true.
  @Override
  public Object putRecord(final CacheRecordEntity record,
      final Continuation<? super Unit> $completion) {
    // A null record fails right away, before any database work is scheduled.
    if (record == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfCacheRecordEntity.insert(_connection, record);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Upserts one outbox entry, with the same writable, transactional setup as putRecord.
  @Override
  public Object putOutbox(final OutboxEntity record,
      final Continuation<? super Unit> $completion) {
    // Rejects a null entry up front, exactly as putRecord does.
    if (record == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfOutboxEntity.insert(_connection, record);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Runs the superclass's saveLocal body inside one transaction. The lambda passes the
  // transaction's continuation, so DAO writes made by that body join the same transaction, and a
  // throw partway through rolls back the earlier writes.
  @Override
  public Object saveLocal(final CacheRecordEntity record,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (_cont) -> SelnoVoDao_Impl.super.saveLocal(record, _cont), $completion);
  }

  // Transaction wrapper around the superclass removeLocal, so the steps it takes for the given
  // user, store and record apply together or not at all.
  @Override
  public Object removeLocal(final String userId, final String store, final String recordId,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (_cont) -> SelnoVoDao_Impl.super.removeLocal(userId, store, recordId, _cont), $completion);
  }

  // Transaction wrapper around the superclass save; the multi-step body runs as a single atomic
  // unit.
  @Override
  public Object save(final CacheRecordEntity record,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (_cont) -> SelnoVoDao_Impl.super.save(record, _cont), $completion);
  }

  // Transaction wrapper around the superclass remove. The extra updatedAt argument is passed
  // through to the body unchanged.
  @Override
  public Object remove(final String userId, final String store, final String recordId,
      final String updatedAt, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (_cont) -> SelnoVoDao_Impl.super.remove(userId, store, recordId, updatedAt, _cont), $completion);
  }

  @Override
  public Flow<List<CacheRecordEntity>> observeRecords(final String userId, final String store) {
    // Newest first by updatedAt. The column is text, so the sort is by string comparison: "9"
    // sorts after "10", and timestamps order correctly only when they are written in a fixed-width
    // form.
    final String _sql = "SELECT * FROM records WHERE userId = ? AND store = ? ORDER BY updatedAt DESC";
    // The flow is registered against the `records` table only. Each invalidation of that table
    // re-runs this block and emits a whole new list, and the first emission happens when
    // collection starts.
    return FlowUtil.createFlow(__db, false, new String[] {"records"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null argument is bound as NULL, and in SQL `userId = NULL` is never true, so a null
        // userId or store gives an empty list rather than every row.
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (store == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, store);
        }
        // Column positions are looked up by name once per execution and then reused for every row.
        // A missing column throws here, before any row is mapped.
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfStore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "store");
        final int _columnIndexOfRecordId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recordId");
        final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        // With no matching rows the loop body never runs, so callers receive an empty list, never
        // null.
        final List<CacheRecordEntity> _result = new ArrayList<CacheRecordEntity>();
        while (_stmt.step()) {
          final CacheRecordEntity _item;
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpStore;
          if (_stmt.isNull(_columnIndexOfStore)) {
            _tmpStore = null;
          } else {
            _tmpStore = _stmt.getText(_columnIndexOfStore);
          }
          final String _tmpRecordId;
          if (_stmt.isNull(_columnIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId);
          }
          final String _tmpJson;
          if (_stmt.isNull(_columnIndexOfJson)) {
            _tmpJson = null;
          } else {
            _tmpJson = _stmt.getText(_columnIndexOfJson);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item = new CacheRecordEntity(_tmpUserId,_tmpStore,_tmpRecordId,_tmpJson,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // One-shot read of every record for a user and store, run on a read-only connection without a
  // transaction.
  @Override
  public Object records(final String userId, final String store,
      final Continuation<? super List<CacheRecordEntity>> $completion) {
    // There is no ORDER BY, so row order is whatever SQLite returns and should not be relied on,
    // unlike observeRecords.
    final String _sql = "SELECT * FROM records WHERE userId = ? AND store = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (store == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, store);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfStore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "store");
        final int _columnIndexOfRecordId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recordId");
        final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<CacheRecordEntity> _result = new ArrayList<CacheRecordEntity>();
        while (_stmt.step()) {
          final CacheRecordEntity _item;
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpStore;
          if (_stmt.isNull(_columnIndexOfStore)) {
            _tmpStore = null;
          } else {
            _tmpStore = _stmt.getText(_columnIndexOfStore);
          }
          final String _tmpRecordId;
          if (_stmt.isNull(_columnIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId);
          }
          final String _tmpJson;
          if (_stmt.isNull(_columnIndexOfJson)) {
            _tmpJson = null;
          } else {
            _tmpJson = _stmt.getText(_columnIndexOfJson);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item = new CacheRecordEntity(_tmpUserId,_tmpStore,_tmpRecordId,_tmpJson,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Looks up one record by its three key parts and suspends until the read finishes.
  @Override
  public Object record(final String userId, final String store, final String recordId,
      final Continuation<? super CacheRecordEntity> $completion) {
    final String _sql = "SELECT * FROM records WHERE userId = ? AND store = ? AND recordId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (store == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, store);
        }
        _argIndex = 3;
        if (recordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, recordId);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfStore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "store");
        final int _columnIndexOfRecordId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recordId");
        final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final CacheRecordEntity _result;
        // Only the first result row is mapped; when nothing matches, step() returns false and the
        // method resolves to null.
        if (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpStore;
          if (_stmt.isNull(_columnIndexOfStore)) {
            _tmpStore = null;
          } else {
            _tmpStore = _stmt.getText(_columnIndexOfStore);
          }
          final String _tmpRecordId;
          if (_stmt.isNull(_columnIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId);
          }
          final String _tmpJson;
          if (_stmt.isNull(_columnIndexOfJson)) {
            _tmpJson = null;
          } else {
            _tmpJson = _stmt.getText(_columnIndexOfJson);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _result = new CacheRecordEntity(_tmpUserId,_tmpStore,_tmpRecordId,_tmpJson,_tmpUpdatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Loads the whole outbox queue for a user so it can be processed in order.
  @Override
  public Object pending(final String userId,
      final Continuation<? super List<OutboxEntity>> $completion) {
    // Ascending updatedAt, so the oldest queued changes come first; like the other timestamp
    // sorts, this is plain text comparison.
    final String _sql = "SELECT * FROM outbox WHERE userId = ? ORDER BY updatedAt";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfStore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "store");
        final int _columnIndexOfRecordId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recordId");
        final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
        final int _columnIndexOfOperation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "operation");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfBaseUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "baseUpdatedAt");
        final int _columnIndexOfAttempts = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attempts");
        final int _columnIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
        final List<OutboxEntity> _result = new ArrayList<OutboxEntity>();
        while (_stmt.step()) {
          final OutboxEntity _item;
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpStore;
          if (_stmt.isNull(_columnIndexOfStore)) {
            _tmpStore = null;
          } else {
            _tmpStore = _stmt.getText(_columnIndexOfStore);
          }
          final String _tmpRecordId;
          if (_stmt.isNull(_columnIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId);
          }
          final String _tmpJson;
          if (_stmt.isNull(_columnIndexOfJson)) {
            _tmpJson = null;
          } else {
            _tmpJson = _stmt.getText(_columnIndexOfJson);
          }
          final String _tmpOperation;
          if (_stmt.isNull(_columnIndexOfOperation)) {
            _tmpOperation = null;
          } else {
            _tmpOperation = _stmt.getText(_columnIndexOfOperation);
          }
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          final String _tmpBaseUpdatedAt;
          if (_stmt.isNull(_columnIndexOfBaseUpdatedAt)) {
            _tmpBaseUpdatedAt = null;
          } else {
            _tmpBaseUpdatedAt = _stmt.getText(_columnIndexOfBaseUpdatedAt);
          }
          final int _tmpAttempts;
          // The long is narrowed to int, so values outside the int range wrap around. SQLite reads
          // a NULL integer column as 0, so a NULL attempts value becomes 0.
          _tmpAttempts = (int) (_stmt.getLong(_columnIndexOfAttempts));
          final String _tmpLastError;
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null;
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError);
          }
          _item = new OutboxEntity(_tmpUserId,_tmpStore,_tmpRecordId,_tmpJson,_tmpOperation,_tmpUpdatedAt,_tmpBaseUpdatedAt,_tmpAttempts,_tmpLastError);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Live count of queued outbox entries for one user, for example to show a badge.
  @Override
  public Flow<Integer> observePendingCount(final String userId) {
    // COUNT(*) returns exactly one row even with no matches, so an empty outbox emits 0.
    final String _sql = "SELECT COUNT(*) FROM outbox WHERE userId = ?";
    // The flow watches `outbox`, so each put or delete there causes a new count to be emitted.
    return FlowUtil.createFlow(__db, false, new String[] {"outbox"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final Integer _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (int) (_stmt.getLong(0));
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Deletes one cached record by its full key in a writable transaction; if no row matches,
  // nothing changes and nothing is reported.
  @Override
  public Object deleteRecord(final String userId, final String store, final String recordId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM records WHERE userId = ? AND store = ? AND recordId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (store == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, store);
        }
        _argIndex = 3;
        if (recordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, recordId);
        }
        // A DELETE returns no rows, so one step() runs it; the number of changed rows is never
        // checked.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes one queued entry by user, store and record id, for example after that change has been
  // handled.
  @Override
  public Object deleteOutbox(final String userId, final String store, final String recordId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM outbox WHERE userId = ? AND store = ? AND recordId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (store == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, store);
        }
        _argIndex = 3;
        if (recordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, recordId);
        }
        // A single step executes the delete; the result of step() is ignored because the method
        // returns Unit either way.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Drops the whole outbox for a user in one statement, leaving the records table alone.
  @Override
  public Object clearOutbox(final String userId,
      final Continuation<? super Unit> $completion) {
    // Deletes every queued row for that user; a null userId matches nothing, so no rows are
    // removed.
    final String _sql = "DELETE FROM outbox WHERE userId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Every column maps to text or an integer, so no type converters have to be registered.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
