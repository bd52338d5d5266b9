/*
 * One logged set; new sets start unweighted, with zero reps, not done.
 */
package app.selnovo.nativeapp.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkoutSet(
    val weight: Double = 0.0,
    val reps: Int = 0,
    val rir: Int = 2,
    val done: Boolean = false,
)
