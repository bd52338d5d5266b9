package app.selnovo.nativeapp.data

import kotlinx.serialization.Serializable

/**
 * One exercise within a workout; rest is the seconds between its sets, notes the form notes.
 */
@Serializable
data class WorkoutExercise(
    val exerciseId: String,
    val sets: List<WorkoutSet>,
    val rest: Int,
    val minReps: Int,
    val maxReps: Int,
    val notes: String = "",
)
