@file:JvmName("WorkoutViewModelKt")

package app.selnovo.nativeapp.ui

import app.selnovo.nativeapp.data.WorkoutSet

/**
 * Toggling done saves at once; edits to other fields are debounced.
 */
fun shouldPersistSetImmediately(previous: WorkoutSet, updated: WorkoutSet): Boolean = previous.done != updated.done
