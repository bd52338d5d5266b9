package app.selnovo.nativeapp.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.max

// Rest countdown bar: ticks once a second until the rest period ends, then clears it,
// and offers buttons to adjust or stop the rest.
@Composable
private fun RestBar(restEndsAt: Long, viewModel: WorkoutViewModel) {
    // Keyed on restEndsAt so a new end time recomputes the seconds left instead of keeping the old
    // count. Division truncates: 4,999 ms left shows 4, and under 1,000 ms shows 0.
    var remaining by remember(restEndsAt) {
        mutableLongStateOf(max(restEndsAt - System.currentTimeMillis(), 0L) / 1000)
    }
    // Keyed on restEndsAt, so a changed end time cancels this loop and starts a fresh one.
    LaunchedEffect(restEndsAt) {
        while (remaining > 0L) {
            delay(1_000)
            remaining = max(restEndsAt - System.currentTimeMillis(), 0L) / 1000
        }
        // Because of truncation, the rest clears up to a second before restEndsAt. If it had
        // already passed, the loop never runs and the rest clears at once.
        if (remaining == 0L) viewModel.clearRest()
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Timer, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(10.dp))
        // Weight lets the text take the spare width, pushing the buttons to the end of the row.
        Column(Modifier.weight(1f)) {
            Text("Rest", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Text(formatSeconds(remaining), style = MaterialTheme.typography.titleLarge)
        }
        TextButton(onClick = { viewModel.adjustRest(-15) }) { Text("-15s") }
        TextButton(onClick = { viewModel.adjustRest(15) }) { Text("+15s") }
        IconButton(onClick = viewModel::clearRest) {
            Icon(Icons.Outlined.Stop, contentDescription = "Stop rest")
        }
    }
}
