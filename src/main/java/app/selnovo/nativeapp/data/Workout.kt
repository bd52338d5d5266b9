/*
 * Holds one workout session as a serializable record, with the start time stored as an ISO-8601
 * instant string.
 */
package app.selnovo.nativeapp.data

import java.time.Instant
import java.util.UUID

import kotlinx.serialization.Serializable

/**
 * Defaults give id "active", a fresh random UUID session id and the construction instant;
 * completedAt, duration and photo default to null.
 */
@Serializable
data class Workout(
    val id: String = "active",
    val sessionId: String = UUID.randomUUID().toString(),
    val programId: String,
    val dayId: String,
    val name: String,
    val startedAt: String = Instant.now().toString(),
    val completedAt: String? = null,
    val duration: Long? = null,
    val current: Int = 0,
    val exercises: List<WorkoutExercise>,
    val photo: String? = null,
)
