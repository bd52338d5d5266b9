package app.selnovo.nativeapp.data

import kotlinx.serialization.Serializable

/** Per-exercise targets: set count and rep range. */
@Serializable
data class RoutineExercise(
    val exerciseId: String,
    val sets: Int = 3,
    val minReps: Int = 8,
    val maxReps: Int = 12,
)
