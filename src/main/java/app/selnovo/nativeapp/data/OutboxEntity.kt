/*
 * One queued record change with its operation, optional JSON, base timestamp, attempt count and
 * last error.
 */
package app.selnovo.nativeapp.data

data class OutboxEntity(
    val userId: String,
    val store: String,
    val recordId: String,
    val json: String?,
    val operation: String,
    val updatedAt: String,
    val baseUpdatedAt: String?,
    val attempts: Int = 0,
    val lastError: String? = null
)
