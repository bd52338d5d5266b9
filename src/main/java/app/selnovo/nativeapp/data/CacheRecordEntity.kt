/*
 * Immutable value holding one record's JSON text, keyed by user, store and record id, with its
 * update time.
 */
package app.selnovo.nativeapp.data

data class CacheRecordEntity(
    val userId: String,
    val store: String,
    val recordId: String,
    val json: String,
    val updatedAt: String
)
