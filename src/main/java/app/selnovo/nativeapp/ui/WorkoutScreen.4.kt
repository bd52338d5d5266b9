package app.selnovo.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilledIconToggleButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.selnovo.nativeapp.data.WorkoutSet

// Content of one set row: lays the set number, completion toggle, weight and reps out
// in a stacked form on narrow screens or large font scales, otherwise in a single row.
@Composable
private fun BoxWithConstraintsScope.SetRowContent(
    setNumber: Int,
    set: WorkoutSet,
    units: UnitSystem,
    onDone: (Boolean) -> Unit,
    onWeight: (Double) -> Unit,
    onReps: (Int) -> Unit,
) {
    // Stacks when the row is narrower than 360dp or text is scaled above 120%, so a wide screen at
    // font scale 1.3 still stacks.
    val stackControls = maxWidth < 360.dp || LocalDensity.current.fontScale > 1.2f
    if (stackControls) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Set $setNumber",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                )
                Text(
                    if (set.done) "Complete" else "Mark complete",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.width(8.dp))
                FilledIconToggleButton(
                    checked = set.done,
                    onCheckedChange = onDone,
                    modifier = Modifier.size(48.dp),
                ) {
                    // The icon has no description; in this layout the text beside it states
                    // whether the set is done.
                    Icon(Icons.Filled.Check, contentDescription = null)
                }
            }
            // Top alignment lines the two fields up along their top edges when their heights
            // differ.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                WeightField(set, units, onWeight, Modifier.weight(1f))
                RepsField(set, onReps, Modifier.weight(1f))
            }
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed 32dp width keeps the fields aligned across rows whatever the set number's
            // digit count.
            Text("$setNumber", modifier = Modifier.width(32.dp), style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            WeightField(set, units, onWeight, Modifier.weight(1f))
            // Weights 1 : 0.78 give the weight field about 56% of the width left after the number,
            // toggle and spacing.
            RepsField(set, onReps, Modifier.weight(0.78f))
            FilledIconToggleButton(checked = set.done, onCheckedChange = onDone, modifier = Modifier.size(48.dp)) {
                Icon(Icons.Filled.Check, contentDescription = null)
            }
        }
    }
}
