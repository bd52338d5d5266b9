/*
 * Exposes one user's programs and pending count as a single UI state flow and sends every edit
 * through the repository. bind has to run first: it resets the state, cancels the previous user's
 * collectors and starts new ones that copy each repository emission into the state. Edits run
 * through mutate, which marks the state busy and turns any failure into an error message.
 */
package app.selnovo.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selnovo.nativeapp.data.Program
import app.selnovo.nativeapp.data.ProgramRepository
import app.selnovo.nativeapp.data.Routine
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProgramsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ProgramRepository(application)
    private var userId: String? = null
    private var recordsJob: Job? = null
    private var pendingJob: Job? = null

    private val mutableState = MutableStateFlow(ProgramsUiState())
    val state: StateFlow<ProgramsUiState> = mutableState.asStateFlow()

    fun bind(userId: String) {
        // Binding the same user again returns early, so the collectors are not restarted.
        if (this.userId == userId) return
        this.userId = userId
        // The old collectors are cancelled before new ones start, so the previous user's emissions
        // stop writing into the freshly reset state.
        recordsJob?.cancel()
        pendingJob?.cancel()
        mutableState.value = ProgramsUiState()
        recordsJob = viewModelScope.launch {
            repository.programs(userId).collect { programs ->
                mutableState.value = mutableState.value.copy(programs = programs)
            }
        }
        pendingJob = viewModelScope.launch {
            repository.pendingCount(userId).collect { count ->
                mutableState.value = mutableState.value.copy(pending = count)
            }
        }
        viewModelScope.launch { repository.prepareOffline(userId) }
    }

    fun createProgram(name: String) = mutate {
        val owner = requireUser()
        // A new program starts active only when none of the loaded programs is active, so a user's
        // first program becomes the active one.
        repository.save(
            owner,
            Program(
                name = name.trim(),
                active = state.value.programs.none { it.active },
            ),
        )
    }

    fun saveRoutine(program: Program, routine: Routine) = mutate {
        // A routine whose id already exists replaces that entry in place and keeps its position.
        // Any other routine is appended at the end.
        val days = if (program.days.any { it.id == routine.id }) {
            program.days.map { existing -> if (existing.id == routine.id) routine else existing }
        } else {
            program.days + routine
        }
        val owner = requireUser()
        repository.save(owner, program.copy(days = days))
    }

    fun deleteProgram(program: Program) = mutate {
        val owner = requireUser()
        repository.delete(owner, program.id)
    }

    /**
     * If A is active and B is chosen, A is saved inactive and B is saved active. Choosing the
     * already active program saves nothing.
     */
    fun activate(program: Program) = mutate {
        val owner = requireUser()
        // Only programs whose active flag has to change are saved.
        state.value.programs
            .filter { it.active != (it.id == program.id) }
            .forEach { next ->
                repository.save(owner, next.copy(active = next.id == program.id))
            }
    }

    /**
     * Showing busy also clears the last error. busy is reset after the action whether it succeeds
     * or fails, and a failure without a message falls back to the fixed text.
     */
    private fun mutate(showBusy: Boolean = true, action: suspend () -> Unit) {
        viewModelScope.launch {
            if (showBusy) mutableState.value = mutableState.value.copy(busy = true, error = null)
            runCatching { action() }.onFailure { error ->
                mutableState.value = mutableState.value.copy(
                    error = error.message ?: "Could not save changes.",
                )
            }
            mutableState.value = mutableState.value.copy(busy = false)
        }
    }

    /**
     * The thrown IllegalStateException is caught in mutate and shown as the error.
     */
    private fun requireUser(): String = userId ?: error("Sign in required")
}
