/*
 * Holds progress screen state for one user at a time, and bind must run before delete. Binding
 * clears the state, cancels the previous history collection and starts a new one that copies each
 * emitted workout list into the exposed flow. It also starts offline preparation in a separate
 * coroutine.
 */
package app.selnovo.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selnovo.nativeapp.data.Workout
import app.selnovo.nativeapp.data.WorkoutRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProgressViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val repository = WorkoutRepository(application)
    private val mutableState = MutableStateFlow(ProgressUiState())
    private var userId: String? = null
    private var job: Job? = null

    val state: StateFlow<ProgressUiState> = mutableState.asStateFlow()

    fun bind(userId: String) {
        // Rebinding the same user returns early, so the running collection keeps going.
        if (this.userId == userId) return
        this.userId = userId
        job?.cancel()
        mutableState.value = ProgressUiState()
        job = viewModelScope.launch {
            repository.history(userId).collect {
                mutableState.value = mutableState.value.copy(workouts = it)
            }
        }
        viewModelScope.launch { repository.prepareOffline(userId) }
    }

    fun delete(workout: Workout) = viewModelScope.launch {
        // If bind was never called, checkNotNull throws inside this coroutine.
        repository.deleteCompleted(checkNotNull(userId), workout.id)
    }
}
