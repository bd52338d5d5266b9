/*
 * Keeps workouts as JSON rows in a local cache, keyed by user, collection and record id: one
 * in-progress workout under the fixed id "active", and finished ones under their session id. Reads
 * are flows that decode rows; writes save or remove rows and then ask the widget to refresh.
 */
package app.selnovo.nativeapp.data

import android.content.Context
import app.selnovo.nativeapp.widget.SelnoVoWidgetProvider
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

class WorkoutRepository(context: Context) {
    private val appContext = context.applicationContext
    private val dao = SelnoVoDatabase.get(appContext).dao()
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Only the row whose id is "active" counts, and a row that fails to decode gives null instead
     * of an error.
     */
    fun active(userId: String): Flow<Workout?> =
        dao.observeRecords(userId, "activeWorkout").map { rows ->
            rows.firstOrNull { it.recordId == "active" }?.let {
                runCatching { json.decodeFromString(Workout.serializer(), it.json) }.getOrNull()
            }
        }

    fun history(userId: String): Flow<List<Workout>> =
        dao.observeRecords(userId, "workouts").map { rows ->
            rows.mapNotNull { row -> runCatching { json.decodeFromString(Workout.serializer(), row.json) }.getOrNull() }
                .filter { it.completedAt != null }
                .sortedByDescending { it.completedAt }
        }

    suspend fun save(userId: String, workout: Workout) {
        val at = Instant.now().toString()
        // Forcing the id to "active" makes each save replace the single active record.
        val normalized = workout.copy(id = "active")
        dao.saveLocal(
            CacheRecordEntity(userId, "activeWorkout", "active", json.encodeToString(Workout.serializer(), normalized), at),
        )
        SelnoVoWidgetProvider.requestUpdate(appContext)
    }

    suspend fun discard(userId: String) {
        dao.removeLocal(userId, "activeWorkout", "active")
        SelnoVoWidgetProvider.requestUpdate(appContext)
    }

    suspend fun complete(userId: String, workout: Workout) {
        val finishedAt = Instant.now()
        val completed = workout.copy(
            id = workout.sessionId,
            completedAt = finishedAt.toString(),
            duration = Duration.between(Instant.parse(workout.startedAt), finishedAt).seconds.coerceAtLeast(0),
        )
        dao.saveLocal(
            CacheRecordEntity(
                userId,
                "workouts",
                completed.id,
                json.encodeToString(Workout.serializer(), completed),
                finishedAt.toString(),
            ),
        )
        // The active row is removed only after the history row is written, so a failure between
        // the two leaves the workout in both places rather than in neither.
        dao.removeLocal(userId, "activeWorkout", "active")
        SelnoVoWidgetProvider.requestUpdate(appContext)
    }

    suspend fun deleteCompleted(userId: String, workoutId: String) = dao.removeLocal(userId, "workouts", workoutId)

    suspend fun prepareOffline(userId: String) = dao.clearOutbox(userId)
}
