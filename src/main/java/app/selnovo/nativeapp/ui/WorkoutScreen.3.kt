package app.selnovo.nativeapp.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.selnovo.nativeapp.data.WorkoutExercise
import app.selnovo.nativeapp.data.WorkoutSet

private fun androidx.compose.foundation.lazy.LazyListScope.setRowItem(
    target: WorkoutExercise,
    units: UnitSystem,
    viewModel: WorkoutViewModel,
    exerciseIndex: Int,
) {
    items(target.sets.size) { setIndex ->
        val set = target.sets[setIndex]
        // Units is a key because storeWeight converts with it; without it a units change would
        // keep the old conversion.
        val onWeight = remember(viewModel, exerciseIndex, setIndex, units) {
            { value: Double ->
                updateSetWeight(viewModel, exerciseIndex, setIndex, units, value)
                // The trailing Unit makes the lambda (Double) -> Unit whatever updateSet returns.
                Unit
            }
        }
        // Reps and done are stored as entered, so units is not a key here.
        val onReps = remember(viewModel, exerciseIndex, setIndex) {
            { value: Int ->
                viewModel.updateSet(exerciseIndex, setIndex) { it.copy(reps = value) }
                Unit
            }
        }
        val onDone = remember(viewModel, exerciseIndex, setIndex) {
            { value: Boolean -> viewModel.updateSet(exerciseIndex, setIndex) { it.copy(done = value) } }
        }
        // Set numbers shown to the user start at 1.
        SetRow(setIndex + 1, set, units, onWeight, onReps, onDone)
    }
}

private fun updateSetWeight(
    viewModel: WorkoutViewModel,
    exerciseIndex: Int,
    setIndex: Int,
    units: UnitSystem,
    value: Double,
) {
    viewModel.updateSet(exerciseIndex, setIndex) {
        it.copy(weight = storeWeight(value, units))
    }
}

private fun removeLastSet(
    viewModel: WorkoutViewModel,
    exerciseIndex: Int,
    target: WorkoutExercise,
) {
    // On an empty set list lastIndex is -1, which is passed through to removeSet.
    viewModel.removeSet(exerciseIndex, target.sets.lastIndex)
}

private fun completeWorkout(
    viewModel: WorkoutViewModel,
    onClose: () -> Unit,
    showFinish: MutableState<Boolean>,
) {
    // The workout is completed and the dialog hidden before onClose runs.
    viewModel.complete()
    setShowFinish(showFinish, false)
    onClose()
}

private fun discardWorkout(
    viewModel: WorkoutViewModel,
    onClose: () -> Unit,
    showDiscard: MutableState<Boolean>,
) {
    viewModel.discard()
    setShowDiscard(showDiscard, false)
    onClose()
}

@Composable
private fun SetRow(
    setNumber: Int,
    set: WorkoutSet,
    units: UnitSystem,
    onWeight: (Double) -> Unit,
    onReps: (Int) -> Unit,
    onDone: (Boolean) -> Unit,
) {
    Surface(
        shape = appCardShape,
        color = when {
            // Finished sets get the variant surface colour.
            set.done -> MaterialTheme.colorScheme.surfaceVariant
            else -> MaterialTheme.colorScheme.surface
        },
    ) {
        BoxWithConstraints {
            setRowContent(setNumber, set, onDone, units, onWeight, onReps, this)
        }
    }
}
