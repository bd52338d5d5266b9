/*
 * Stores each program as a JSON record in the local cache, keyed by user, store name and program
 * id. Reads return a Flow that decodes every row again on each emission. Writes and deletes go
 * through the DAO's local save and remove calls, and save stamps the current instant as the update
 * time.
 */
package app.selnovo.nativeapp.data

import android.content.Context
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

private const val PROGRAMS = "programs"

class ProgramRepository(context: Context) {
    private val dao = SelnoVoDatabase.get(context).dao()
    /**
     * Unknown keys are ignored so records with extra fields still decode, and defaults are encoded
     * so every field is written.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun programs(userId: String): Flow<List<Program>> =
        dao.observeRecords(userId, PROGRAMS).map { rows ->
            // Records that fail to decode are skipped.
            rows.mapNotNull { entity ->
                runCatching { json.decodeFromString(Program.serializer(), entity.json) }.getOrNull()
            }
        }

    fun pendingCount(userId: String): Flow<Int> = dao.observePendingCount(userId)

    suspend fun save(userId: String, program: Program) {
        dao.saveLocal(
            CacheRecordEntity(
                userId = userId,
                store = PROGRAMS,
                recordId = program.id,
                json = json.encodeToString(Program.serializer(), program),
                updatedAt = Instant.now().toString(),
            ),
        )
    }

    suspend fun delete(userId: String, programId: String) {
        dao.removeLocal(userId, PROGRAMS, programId)
    }

    suspend fun prepareOffline(userId: String) {
        dao.clearOutbox(userId)
    }
}
