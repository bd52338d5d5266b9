/*
 * Holds the signed-in user's active workout, mirroring the repository's copy into a StateFlow and
 * writing every edit back. Each edit builds a new Workout copy and hands it to persist, which
 * shows it at once, marks it pending and schedules a save. Typed edits wait out a debounce, while
 * structural changes and done toggles save at once. Each persist cancels the previous save job, so
 * only the newest workout is written. bind must run before any save, discard or complete, because
 * those need the user id.
 */
package app.selnovo.nativeapp.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import app.selnovo.nativeapp.data.Program
import app.selnovo.nativeapp.data.Routine
import app.selnovo.nativeapp.data.Workout
import app.selnovo.nativeapp.data.WorkoutRepository
import app.selnovo.nativeapp.data.WorkoutSet
import app.selnovo.nativeapp.data.createWorkout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * True only when the done flag flips; weight or reps edits give false, so they are debounced.
 */
fun shouldPersistSetImmediately(previous: WorkoutSet, updated: WorkoutSet): Boolean = previous.done != updated.done

class WorkoutViewModel(application: Application) : AndroidViewModel(application) {
    private companion object {
        /**
         * Any persist within this many milliseconds cancels the waiting save, so only the last of
         * a burst of edits is written.
         */
        const val INPUT_SAVE_DEBOUNCE_MS = 450L
    }

    private val repository = WorkoutRepository(application)
    private val mutableState = MutableStateFlow(WorkoutUiState())
    val state: StateFlow<WorkoutUiState> = mutableState.asStateFlow()
    private var userId: String? = null
    private var job: Job? = null
    private var persistenceJob: Job? = null
    /**
     * Latest workout whose save has not finished, compared by identity in persist.
     */
    private var pendingWorkout: Workout? = null

    fun bind(userId: String) {
        // A repeated bind for the same user returns early and keeps the running collection.
        if (this.userId == userId) return
        this.userId = userId
        job?.cancel()
        // Clearing state on a user switch keeps the previous user's workout from showing.
        mutableState.value = WorkoutUiState()
        job = viewModelScope.launch {
            // Each emission replaces only the workout, so a running rest timer survives repository
            // updates.
            repository.active(userId).collect { workout -> mutableState.value = mutableState.value.copy(workout = workout) }
        }
    }

    fun start(program: Program, routine: Routine) {
        val workout = createWorkout(program, routine)
        persist(workout, immediate = true)
    }

    fun updateSet(exerciseIndex: Int, setIndex: Int, transform: (WorkoutSet) -> WorkoutSet) {
        val workout = state.value.workout ?: return
        val exercises = workout.exercises.toMutableList()
        // Indices are used directly here, so both must be in range or the list access throws.
        val sets = exercises[exerciseIndex].sets.toMutableList()
        val previous = sets[setIndex]
        sets[setIndex] = transform(previous)
        exercises[exerciseIndex] = exercises[exerciseIndex].copy(sets = sets)
        // The timer starts only on a not-done to done change; with rest 90 at time T, restEndsAt
        // becomes T + 90000.
        if (!previous.done && sets[setIndex].done) {
            mutableState.value = mutableState.value.copy(restEndsAt = System.currentTimeMillis() + exercises[exerciseIndex].rest * 1000L)
        }
        persist(workout.copy(exercises = exercises), immediate = shouldPersistSetImmediately(previous, sets[setIndex]))
    }

    fun selectExercise(index: Int) {
        val workout = state.value.workout ?: return
        persist(workout.copy(current = index), immediate = true)
    }

    fun addSet(exerciseIndex: Int) {
        val workout = state.value.workout ?: return
        val exercises = workout.exercises.toMutableList()
        val exercise = exercises.getOrNull(exerciseIndex) ?: return
        val last = exercise.sets.lastOrNull()
        // A new set copies the last set's weight and reps, or 0.0 and 0 when the exercise has
        // none.
        exercises[exerciseIndex] = exercise.copy(sets = exercise.sets + WorkoutSet(weight = last?.weight ?: 0.0, reps = last?.reps ?: 0))
        persist(workout.copy(exercises = exercises), immediate = true)
    }

    fun removeSet(exerciseIndex: Int, setIndex: Int) {
        val workout = state.value.workout ?: return
        val exercises = workout.exercises.toMutableList()
        val exercise = exercises.getOrNull(exerciseIndex) ?: return
        // Every exercise keeps at least one set; an out-of-range setIndex removes nothing but
        // still saves.
        if (exercise.sets.size <= 1) return
        exercises[exerciseIndex] = exercise.copy(sets = exercise.sets.filterIndexed { index, _ -> index != setIndex })
        persist(workout.copy(exercises = exercises), immediate = true)
    }

    /**
     * Form notes of the shown exercise, saved debounced like the other typed edits.
     */
    fun updateNotes(notes: String) {
        val workout = state.value.workout ?: return
        val exercises = workout.exercises.toMutableList()
        // Notes go to the exercise at workout.current; an out-of-range current leaves everything
        // unchanged.
        val exercise = exercises.getOrNull(workout.current) ?: return
        exercises[workout.current] = exercise.copy(notes = notes)
        persist(workout.copy(exercises = exercises))
    }

    fun adjustRest(seconds: Int) {
        // With no running timer, the offset counts from now; seconds = -15 moves the end 15000 ms
        // earlier.
        mutableState.value = mutableState.value.copy(restEndsAt = (mutableState.value.restEndsAt ?: System.currentTimeMillis()) + seconds * 1000L)
    }

    fun clearRest() {
        mutableState.value = mutableState.value.copy(restEndsAt = null)
    }

    fun flushPending() {
        // Saves the pending edit now instead of waiting out the debounce.
        pendingWorkout?.let { workout -> persist(workout, immediate = true) }
    }

    fun discard() {
        // Cancelling first stops a queued save from running after the discard.
        persistenceJob?.cancel()
        pendingWorkout = null
        viewModelScope.launch { repository.discard(requireUser()) }
    }

    fun complete() {
        val workout = state.value.workout ?: return
        persistenceJob?.cancel()
        pendingWorkout = null
        viewModelScope.launch { repository.complete(requireUser(), workout) }
    }

    private fun persist(workout: Workout, immediate: Boolean = false) {
        mutableState.value = mutableState.value.copy(workout = workout)
        pendingWorkout = workout
        persistenceJob?.cancel()
        persistenceJob = viewModelScope.launch {
            // Non-immediate saves are debounced so rapid edits collapse into one write
            if (!immediate) delay(INPUT_SAVE_DEBOUNCE_MS)
            repository.save(requireUser(), workout)
            // Clears the pending workout only if no newer edit replaced it while this save ran.
            if (pendingWorkout === workout) pendingWorkout = null
        }
    }

    override fun onCleared() {
        // viewModelScope is already cancelled when this runs, so the last edit is saved in a scope
        // of its own.
        pendingWorkout?.let { workout -> CoroutineScope(Dispatchers.IO).launch { repository.save(requireUser(), workout) } }
        super.onCleared()
    }

    /**
     * Throws IllegalStateException when bind has not been called.
     */
    private fun requireUser(): String = userId ?: error("Sign in required")
}
