/*
 * Immutable progress screen state: workout list and optional error, empty by default.
 */
package app.selnovo.nativeapp.ui

import app.selnovo.nativeapp.data.Workout

data class ProgressUiState(
    val workouts: List<Workout> = emptyList(),
    val error: String? = null
)
