package app.selnovo.nativeapp.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.selnovo.nativeapp.data.Workout

// Flushes pending changes whenever the screen's lifecycle stops.
private fun workoutScreenLifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    viewModel: WorkoutViewModel,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            viewModel.flushPending()
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return scope.onDispose {
        // The observer is removed before the final flush, so a later ON_STOP cannot trigger
        // another flush once the effect is gone.
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Also flush on dispose, because leaving the screen does not always produce ON_STOP, and
        // anything changed since the last stop would otherwise stay pending.
        viewModel.flushPending()
    }
}

private fun workoutScreenState(state: State<WorkoutUiState>): WorkoutUiState {
    return state.value
}

private fun showFinishValue(showFinish: MutableState<Boolean>): Boolean {
    return showFinish.value
}

private fun setShowFinish(showFinish: MutableState<Boolean>, value: Boolean) {
    showFinish.value = value
}

private fun showDiscardValue(showDiscard: MutableState<Boolean>): Boolean {
    return showDiscard.value
}

private fun setShowDiscard(showDiscard: MutableState<Boolean>, value: Boolean) {
    showDiscard.value = value
}

@Composable
private fun WorkoutProgressColumn(totalSets: Int, completeSets: Int, canFinish: Boolean, showDiscard: MutableState<Boolean>, workout: Workout, showFinish: MutableState<Boolean>) {
    Column(Modifier.statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only opens the discard confirmation; nothing is abandoned here.
            IconButton(onClick = { setShowDiscard(showDiscard, true) }) {
                Icon(Icons.Outlined.Close, contentDescription = "Abandon workout")
            }
            Column(Modifier.weight(1f)) {
                Text(workout.name, maxLines = 1, style = MaterialTheme.typography.titleMedium)
                WorkoutElapsed(workout.startedAt, completeSets, totalSets)
            }
            TextButton(onClick = { setShowFinish(showFinish, true) }, enabled = canFinish) {
                // No description is needed because the "Finish" text already labels the button.
                Icon(Icons.Outlined.Check, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text("Finish")
            }
        }
        LinearProgressIndicator(
            progress = { if (totalSets == 0) 0f else completeSets.toFloat() / totalSets.toFloat() },
            modifier = Modifier.fillMaxWidth().height(4.dp)
        )
    }
}

private fun selectPreviousExercise(viewModel: WorkoutViewModel, exerciseIndex: Int) {
    viewModel.selectExercise(exerciseIndex - 1)
}

private fun selectNextOrFinish(exerciseIndex: Int, workout: app.selnovo.nativeapp.data.Workout, viewModel: WorkoutViewModel, showFinish: MutableState<Boolean>) {
    // Any index at or past the last one opens the finish confirmation instead of moving on. With
    // no exercises, lastIndex is -1, so index 0 goes straight to finish.
    if (exerciseIndex < workout.exercises.lastIndex) viewModel.selectExercise(exerciseIndex + 1) else setShowFinish(showFinish, true)
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.NavButtonContent(exerciseIndex: Int, workout: app.selnovo.nativeapp.data.Workout) {
    // Uses the same last-index test as selectNextOrFinish, so the label and icon match what a tap
    // does.
    Text(if (exerciseIndex == workout.exercises.lastIndex) "Finish workout" else "Next exercise")
    Spacer(Modifier.width(8.dp))
    Icon(if (exerciseIndex == workout.exercises.lastIndex) Icons.Outlined.Check else Icons.Outlined.ChevronRight, contentDescription = null)
}
