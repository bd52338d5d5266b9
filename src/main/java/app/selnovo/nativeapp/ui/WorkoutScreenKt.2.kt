package app.selnovo.nativeapp.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.selnovo.nativeapp.data.WorkoutSet

// Weight and reps input fields used on the workout screen.

@Composable
private fun WeightField(
    set: WorkoutSet,
    units: UnitSystem,
    onWeight: (Double) -> Unit,
    modifier: Modifier,
) {
    // Zero shows as an empty field, and empty or unparsable input is stored back as 0.0, so
    // clearing the field keeps it blank.
    val shown =
        if (set.weight == 0.0) {
            ""
        } else {
            // A whole number drops its trailing ".0", e.g. 80.0 shows as "80".
            displayWeight(set.weight, units).toString().removeSuffix(".0")
        }
    OutlinedTextField(
        value = shown,
        onValueChange = { value -> onWeight(value.toDoubleOrNull() ?: 0.0) },
        modifier = modifier,
        label = { Text("Weight") },
        suffix = { Text(units.suffix) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        shape = RoundedCornerShape(14.dp),
    )
}

@Composable
private fun RepsField(
    set: WorkoutSet,
    onReps: (Int) -> Unit,
    modifier: Modifier,
) {
    val shown = if (set.reps == 0) "" else set.reps.toString()
    // Empty or unparsable input becomes 0, which shows blank. Larger counts are capped, e.g.
    // typing 150 stores 99.
    OutlinedTextField(
        value = shown,
        onValueChange = { value -> onReps(minOf(value.toIntOrNull() ?: 0, 99)) },
        modifier = modifier,
        label = { Text("Reps") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        shape = RoundedCornerShape(14.dp),
    )
}
