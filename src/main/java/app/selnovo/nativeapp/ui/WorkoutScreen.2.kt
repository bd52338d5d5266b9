package app.selnovo.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.selnovo.nativeapp.data.Exercise
import app.selnovo.nativeapp.data.Workout
import app.selnovo.nativeapp.data.WorkoutExercise
import coil3.compose.AsyncImage

// Adds one exercise's header, form animation, set rows and set buttons to the list.
private fun LazyListScope.addExerciseItems(
    viewModel: WorkoutViewModel,
    workout: Workout,
    target: WorkoutExercise,
    exercise: Exercise?,
    units: UnitSystem,
    exerciseIndex: Int,
) {
    item {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                // exerciseIndex is zero-based, so index 0 of three exercises reads "EXERCISE 1 OF
                // 3".
                Text(
                    text = "EXERCISE ${exerciseIndex + 1} OF ${workout.exercises.size}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // When no Exercise is found, the raw exerciseId is shown as the title.
                Text(
                    text = exercise?.name ?: target.exerciseId,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }
            AssistChip(
                onClick = {},
                label = { Text("${target.minReps}-${target.maxReps} reps") },
            )
        }
    }

    item {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp),
            shape = appCardShape,
            color = MaterialTheme.colorScheme.surface,
        ) {
            AsyncImage(
                model = ExerciseAssets.animation(target.exerciseId),
                contentDescription = "${exercise?.name ?: "Exercise"} form animation",
                contentScale = ContentScale.Fit,
            )
        }
    }

    item {
        SetColumnHeaders()
    }

    // Keys are set positions, not set identities, so after a set is removed every later row takes
    // over the key of the row before it.
    items(target.sets.size, key = { it }) { setIndex ->
        val setEntry = target.sets[setIndex]
        // Reps keep only digits and may become empty. RIR keeps only digits, and an empty result
        // becomes null so the field can be cleared. Digits too large for an Int also give null
        // through toIntOrNull. A picked weight goes to the view model as given, without passing
        // through cleanWeight.
        SetRow(
            index = setIndex,
            weight = setEntry.weight,
            reps = setEntry.reps,
            rir = setEntry.rir,
            units = units,
            previousSummary = target.previousSummary,
            onWeightChange = { rawWeight ->
                viewModel.updateWeight(exerciseIndex, setIndex, cleanWeight(rawWeight, units))
            },
            onRepsChange = { rawReps ->
                viewModel.updateReps(exerciseIndex, setIndex, rawReps.filter(Char::isDigit))
            },
            onRirChange = { rawRir ->
                viewModel.updateRir(
                    exerciseIndex,
                    setIndex,
                    rawRir.filter(Char::isDigit).takeUnless { it.isEmpty() }?.toIntOrNull(),
                )
            },
            onPickWeight = { weight ->
                viewModel.updateWeight(exerciseIndex, setIndex, weight)
            },
        )
    }

    item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
            OutlinedButton(
                onClick = { viewModel.addSet(exerciseIndex) },
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
                shape = appCardShape,
            ) {
                // The icon has no description because the text beside it already labels the
                // button.
                Icon(Icons.Default.Add, contentDescription = null)
                Text("+ Set", modifier = Modifier.padding(start = 4.dp))
            }
            // Remove appears only while there are at least two sets, so this button can never take
            // an exercise below one set.
            if (target.sets.size > 1) {
                TextButton(
                    onClick = { removeSet(viewModel, exerciseIndex, target) },
                    modifier = Modifier.height(50.dp),
                ) {
                    Icon(Icons.Default.Remove, contentDescription = null)
                    Text("Remove", modifier = Modifier.padding(start = 4.dp))
                }
            }
        }
    }
}
