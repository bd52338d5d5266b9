/*
 * Workout screen state; every field defaults to null, which is the state before anything loads.
 */
package app.selnovo.nativeapp.ui

import app.selnovo.nativeapp.data.Workout

data class WorkoutUiState(
    val workout: Workout? = null,
    val restEndsAt: Long? = null,
    val error: String? = null,
)
