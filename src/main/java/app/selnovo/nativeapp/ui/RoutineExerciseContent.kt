package app.selnovo.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.selnovo.nativeapp.data.Exercise
import app.selnovo.nativeapp.data.RoutineExercise

@Composable
private fun RoutineExerciseContent(
    index: Int,
    exercise: Exercise,
    selected: MutableState<List<RoutineExercise>>,
    target: RoutineExercise,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Position is shown counting from 1.
            Text((index + 1).toString(), modifier = Modifier.width(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            Column(modifier = Modifier.weight(1f)) {
                Text(exercise.name, style = MaterialTheme.typography.titleMedium)
                Text("${exercise.primaryMuscle} · ${exercise.equipment}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // The click reads selected.value when it runs, so keying on index alone stays current;
            // the first row cannot move up.
            IconButton(onClick = remember(index) { { selected.value = index.moveUp(selected.value) } }, enabled = index > 0) {
                Icon(Icons.Rounded.KeyboardArrowUp, null)
            }
            // The last row cannot move down.
            IconButton(
                onClick = remember(index) { { selected.value = index.moveDown(selected.value) } },
                enabled = index < selected.value.lastIndex,
            ) {
                Icon(Icons.Rounded.KeyboardArrowDown, null)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Keyed on target as well as index, so each edit copies the current values of this
            // row; a lambda kept from an older target would write back stale sets or reps.
            val onSetsChanged = remember(index, target) {{ sets: Int ->
                selected.value = selected.value.updatedAt(index, target.copy(sets = sets))
            }}
            Stepper("Sets", target.sets, 1, 10, onSetsChanged)
            // Raising min past max pulls max up with it, so minReps never exceeds maxReps, e.g.
            // min 9 with max 8 stores 9–9.
            val onMinRepsChanged = remember(index, target) {{ minReps: Int ->
                selected.value = selected.value.updatedAt(
                    index,
                    target.copy(minReps = minReps, maxReps = target.maxReps.coerceAtLeast(minReps)),
                )
            }}
            Stepper("Min", target.minReps, 1, target.maxReps, onMinRepsChanged)
            // Lowering max below min pulls min down with it, e.g. max 5 with min 8 stores 5–5.
            val onMaxRepsChanged = remember(index, target) {{ maxReps: Int ->
                selected.value = selected.value.updatedAt(
                    index,
                    target.copy(maxReps = maxReps, minReps = target.minReps.coerceAtMost(maxReps)),
                )
            }}
            Stepper("Max", target.maxReps, target.minReps, 50, onMaxRepsChanged)
        }
    }
}
