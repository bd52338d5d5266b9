/*
 * Keeps a per-user local copy of records in cache_records and a queue of unsent changes in outbox.
 * save and remove change the cache and queue a "put" or "delete" entry in one transaction, each
 * storing the record's previous updatedAt as baseUpdatedAt. saveLocal and removeLocal apply state
 * the server already holds and drop any queued entry for that record. pending returns the queue by
 * oldest createdAt first.
 */
package app.selnovo.nativeapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
abstract class SelnoVoDao {
  /**
   * Room emits this list again whenever cache_records changes; rows sort by the updatedAt string,
   * newest first, so timestamps must compare correctly as text.
   */
  @Query("SELECT * FROM cache_records WHERE userId = :userId AND store = :store ORDER BY updatedAt DESC")
  abstract fun observeRecords(userId: String, store: String): Flow<List<CacheRecordEntity>>

  @Query("SELECT * FROM cache_records WHERE userId = :userId AND store = :store")
  abstract suspend fun records(userId: String, store: String): List<CacheRecordEntity>

  @Query("SELECT * FROM cache_records WHERE userId = :userId AND store = :store AND recordId = :recordId")
  abstract suspend fun record(userId: String, store: String, recordId: String): CacheRecordEntity?

  @Query("SELECT * FROM outbox WHERE userId = :userId ORDER BY createdAt ASC")
  abstract suspend fun pending(userId: String): List<OutboxEntity>

  /**
   * Only "put" entries are counted, so queued deletes never show in this number.
   */
  @Query("SELECT COUNT(*) FROM outbox WHERE userId = :userId AND operation = 'put'")
  abstract fun observePendingCount(userId: String): Flow<Int>

  /**
   * REPLACE overwrites a row with the same primary key instead of failing, so saving an existing
   * record updates it.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE) abstract suspend fun putRecord(record: CacheRecordEntity)
  @Query("DELETE FROM cache_records WHERE userId = :userId AND store = :store AND recordId = :recordId")
  abstract suspend fun deleteRecord(userId: String, store: String, recordId: String)
  @Insert(onConflict = OnConflictStrategy.REPLACE) abstract suspend fun putOutbox(record: OutboxEntity)
  @Query("DELETE FROM outbox WHERE userId = :userId AND store = :store AND recordId = :recordId")
  abstract suspend fun deleteOutbox(userId: String, store: String, recordId: String)
  @Query("DELETE FROM outbox WHERE userId = :userId") abstract suspend fun clearOutbox(userId: String)

  // Stores a record already known to the server, dropping any queued change for it.
  @Transaction
  open suspend fun saveLocal(record: CacheRecordEntity) {
    putRecord(record)
    deleteOutbox(record.userId, record.store, record.recordId)
  }

  @Transaction
  open suspend fun removeLocal(userId: String, store: String, recordId: String) {
    deleteRecord(userId, store, recordId)
    deleteOutbox(userId, store, recordId)
  }

  @Transaction
  open suspend fun save(record: CacheRecordEntity) {
    // Read before putRecord, since afterwards it would return the new row; null when the record
    // was not cached yet.
    val before = record(record.userId, record.store, record.recordId)?.updatedAt
    putRecord(record)
    putOutbox(
      OutboxEntity(
        userId = record.userId,
        store = record.store,
        recordId = record.recordId,
        json = record.json,
        operation = "put",
        updatedAt = record.updatedAt,
        baseUpdatedAt = before
      )
    )
  }

  /**
   * Queues a "delete" entry with null json. The caller's updatedAt becomes the entry's updatedAt,
   * which sets its place in pending order.
   */
  @Transaction
  open suspend fun remove(userId: String, store: String, recordId: String, updatedAt: String) {
    // Must run before deleteRecord, which would leave nothing to read; a delete of a record never
    // cached gets a null base.
    val base = record(userId, store, recordId)?.updatedAt
    deleteRecord(userId, store, recordId)
    putOutbox(
      OutboxEntity(
        userId = userId,
        store = store,
        recordId = recordId,
        json = null,
        operation = "delete",
        updatedAt = updatedAt,
        baseUpdatedAt = base
      )
    )
  }
}
