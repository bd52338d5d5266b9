package app.selnovo.nativeapp.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.delay

// Elapsed-time readout for a session and the confirmation dialogs for
// finishing or discarding a workout.

@Composable
private fun WorkoutElapsed(startedAt: String, completeSets: Int, totalSets: Int) {
    // Keyed on startedAt so a new session recomputes instead of keeping the old count.
    var elapsed by remember(startedAt) {
        // An unparseable startedAt starts the readout at 0. Duration.seconds drops any part of a
        // second.
        mutableLongStateOf(runCatching { Duration.between(Instant.parse(startedAt), Instant.now()).seconds }.getOrDefault(0))
    }
    // Keyed on startedAt, so a new start time cancels this loop and starts another. The loop also
    // ends when the readout leaves composition.
    LaunchedEffect(startedAt) {
        while (true) {
            delay(1_000)
            // If startedAt stops parsing, the last shown value is kept rather than reset to zero.
            elapsed = runCatching { Duration.between(Instant.parse(startedAt), Instant.now()).seconds }.getOrDefault(elapsed)
        }
    }
    Text("${formatSeconds(elapsed)} · $completeSets of $totalSets sets", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Minutes never roll over into hours: 3725 seconds shows as "62:05".
 */
private fun formatSeconds(value: Long): String = "%02d:%02d".format(value / 60, value % 60)

@Composable
private fun ConfirmFinish(
    done: Int,
    total: Int,
    onDismiss: () -> Unit,
    onFinish: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Stroke(StrokeName.CHECK_CIRCLE), null) },
        title = { Text("Finish workout?") },
        text = { Text("$done of $total sets are complete. Your session will be added to Progress.") },
        confirmButton = { Button(onClick = onFinish) { Text("Finish") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Keep going") } },
    )
}

@Composable
private fun ConfirmDiscard(onDismiss: () -> Unit, onDiscard: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Stroke(StrokeName.TRASH), null) },
        title = { Text("Discard workout?") },
        text = { Text("All logged sets and weights for this session will be permanently deleted.") },
        confirmButton = {
            Button(
                onClick = onDiscard,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) { Text("Discard workout") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
