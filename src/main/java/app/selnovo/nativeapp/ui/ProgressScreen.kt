/*
 * Shows a progress view over the workouts that ProgressViewModel exposes in its state. The screen
 * filters them by a time range and by the primary muscle of their exercises, then totals only the
 * sets marked done into tiles, a volume bar chart and a history list. The two filters and two
 * selected workouts are local remembered state. A history row opens a details sheet. The sheet's
 * delete action closes the sheet and opens a confirmation, and only the confirmation calls
 * viewModel.delete.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.FactCheck
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.ShowChart
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.selnovo.nativeapp.data.ExerciseCatalog
import app.selnovo.nativeapp.data.Workout
import app.selnovo.nativeapp.data.WorkoutExercise
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Totals for one workout, counted over done sets only. Volume is the sum of weight times reps, and
 * bestLoad is 0.0 when no set is done.
 */
private data class Stats(
    val sets: Int,
    val reps: Int,
    val volume: Double,
    val bestLoad: Double,
)

/**
 * days is the window length in days, and null means no date cutoff at all.
 */
private enum class ProgressRange(val label: String, val days: Long?) {
    Week("7D", 7),
    Month("30D", 30),
    All("All", null)
}

/**
 * Flattens the sets of every exercise and keeps only done ones. For example, sets (100 × 5, done),
 * (100 × 5, not done) and (80 × 8, done) give 2 sets, 13 reps, volume 500 + 640 = 1140 and
 * bestLoad 100.
 */
private fun Workout.stats(): Stats {
    val done = exercises.flatMap { it.sets }.filter { it.done }
    return Stats(
        sets = done.size,
        reps = done.sumOf { it.reps },
        volume = done.sumOf { it.weight * it.reps },
        bestLoad = done.maxOfOrNull { it.weight } ?: 0.0,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProgressScreen(viewModel: ProgressViewModel, units: UnitSystem) {
    // Collection pauses when the lifecycle drops below its active state, so the screen reads the
    // latest state on resume.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Starts on the 30-day range, so the history caption shows a count even before the user
    // touches a filter.
    var range by remember { mutableStateOf(ProgressRange.Month) }
    var category by remember { mutableStateOf("All") }
    // details and deleteTarget are set one after the other, never together, because the sheet's
    // onDelete clears details before it sets deleteTarget.
    var details by remember { mutableStateOf<Workout?>(null) }
    var deleteTarget by remember { mutableStateOf<Workout?>(null) }
    val workouts = state.workouts

    // Recomputed only when the workout list changes. Exercises missing from the catalog are
    // skipped, and names are capitalized before distinct(), so "chest", "back", "chest" become
    // ["All", "Back", "Chest"].
    val categories = remember(workouts) {
        val names = workouts.flatMap { workout ->
            workout.exercises.mapNotNull { ExerciseCatalog.find(it.exerciseId)?.primaryMuscle }
                .map { muscle -> muscle.replaceFirstChar { it.uppercase() } }
        }
        listOf("All") + names.distinct().sorted()
    }
    // The cutoff is read from Instant.now() only when one of these three keys changes, not on
    // every recomposition.
    val filtered = remember(workouts, range, category) {
        // For example, Week gives 7 × 86,400 = 604,800 seconds before now.
        val cutoff = range.days?.let { Instant.now().minusSeconds(it * 86_400L) }
        workouts.filter { workout ->
            val dateMatches = cutoff == null || workout.completedAt?.let { Instant.parse(it).isAfter(cutoff) } == true
            // The chips show capitalized names, so the comparison ignores case: "Chest" matches
            // "chest". One matching exercise keeps the whole workout, so its totals also include
            // sets of other muscles.
            val categoryMatches = category == "All" ||
                workout.exercises.any {
                    ExerciseCatalog.find(it.exerciseId)?.primaryMuscle.equals(category, ignoreCase = true)
                }
            dateMatches && categoryMatches
        }
    }

    // Not remembered, so these sums rerun on every recomposition of the screen.
    val totals = filtered.map { it.stats() }
    // Duration is divided by 60 per workout before summing, so the remainder is lost each time.
    // For example, 90 and 50 give 1 + 0 = 1, and a null duration counts as 0.
    val minutes = filtered.sumOf { ((it.duration ?: 0L) / 60).toInt() }
    val volume = totals.sumOf { it.volume }
    // Highest single done-set weight across the filtered workouts, or 0.0 when there are none.
    val best = totals.maxOfOrNull { it.bestLoad } ?: 0.0

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Row(modifier = Modifier.tutorialTarget("progress_header"), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Progress", style = MaterialTheme.typography.headlineLarge)
                    Text("Training trends and history", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Icon(Icons.Outlined.Storage, contentDescription = "Stored on this phone", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The view model's error text shows under the header while the list still renders.
            state.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }

        item {
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                // itemShape uses the index and the count, so only the first and last segments get
                // rounded outer corners.
                ProgressRange.entries.forEachIndexed { index, item ->
                    SegmentedButton(
                        selected = range == item,
                        onClick = { range = item },
                        shape = SegmentedButtonDefaults.itemShape(index, ProgressRange.entries.size),
                    ) { Text(item.label) }
                }
            }
            // Chips appear only when at least one muscle was found, because otherwise the list
            // holds just "All".
            if (categories.size > 1) {
                Spacer(Modifier.height(10.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(categories) { item ->
                        FilterChip(selected = category == item, onClick = { category = item }, label = { Text(item) })
                    }
                }
            }
        }

        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                MetricTile("${filtered.size}", "sessions", modifier = Modifier.weight(1f))
                MetricTile("${totals.sumOf { it.sets }}", "sets", modifier = Modifier.weight(1f))
                MetricTile("${minutes}m", "duration", modifier = Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Volume is converted to display units before compacting, while best load shows
                // the exact value with a trailing ".0" removed.
                MetricTile(compactNumber(volume.displayWeight(units)), "volume ${units.suffix}", modifier = Modifier.weight(1f))
                MetricTile(best.displayWeight(units).removeZero(), "best load ${units.suffix}", modifier = Modifier.weight(1f))
            }
        }

        item {
            Surface(modifier = Modifier.fillMaxWidth(), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
                Column(modifier = Modifier.padding(18.dp)) {
                    Text("Training volume", style = MaterialTheme.typography.titleLarge)
                    Text(
                        if (filtered.isEmpty()) "No sessions in this range" else "Volume per completed session",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(18.dp))
                    if (filtered.isEmpty()) {
                        EmptyChart()
                    } else {
                        // Takes the first eight filtered workouts and reverses them, so the eighth
                        // is drawn leftmost and the first rightmost.
                        VolumeChart(filtered.take(8).reversed(), units, modifier = Modifier.fillMaxWidth().height(180.dp))
                    }
                }
            }
        }

        item {
            // The caption is hidden only when both filters are at "All". Otherwise it shows the
            // filtered count as plain text, since no action callback is passed.
            SectionHeading("Workout history", if (category == "All" && range == ProgressRange.All) null else "${filtered.size} shown", null)
        }

        if (filtered.isEmpty()) {
            item {
                EmptyState(
                    title = "No finished workouts match this view",
                    message = "Complete a workout to unlock trends. Finished sessions are always saved on this phone and need no account.",
                    icon = Icons.AutoMirrored.Outlined.FactCheck,
                )
            }
        } else {
            // Keys must be unique within the list, because LazyColumn rejects duplicate keys.
            // Stable keys also keep rows matched across deletions.
            items(filtered, key = { it.id }) { workout ->
                WorkoutHistoryRow(workout, units, onClick = { details = workout })
            }
        }
    }

    // Delete from the sheet hands the same workout over to the confirmation dialog.
    details?.let { workout ->
        WorkoutDetailsSheet(
            workout = workout,
            units = units,
            onDismiss = { details = null },
            onDelete = { details = null; deleteTarget = workout },
        )
    }

    // Only the confirm button deletes. Dismissing clears the target and leaves the workout
    // untouched.
    deleteTarget?.let { workout ->
        ConfirmDelete(
            name = workout.name,
            message = "This completed session and its recorded sets will be removed.",
            onDismiss = { deleteTarget = null },
            onDelete = { viewModel.delete(workout); deleteTarget = null },
        )
    }
}

/**
 * The app's confirmation before anything is deleted.
 */
@Composable
fun ConfirmDelete(name: String, message: String, onDismiss: () -> Unit, onDelete: () -> Unit) {
    // A tap outside the dialog and Cancel both call onDismiss. Only the error-colored button calls
    // onDelete.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Delete $name?") },
        text = { Text(message) },
        confirmButton = {
            Button(
                onClick = onDelete,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) { Text("Delete") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
private fun WorkoutHistoryRow(workout: Workout, units: UnitSystem, onClick: () -> Unit) {
    // Computed again for each row, from the same done-set rule the screen totals use.
    val stats = workout.stats()
    Surface(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = appCardShape, color = MaterialTheme.colorScheme.surfaceVariant) {
                Icon(
                    imageVector = Icons.Outlined.FitnessCenter,
                    contentDescription = null,
                    modifier = Modifier.padding(13.dp)
                )
            }
            Spacer(Modifier.width(13.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(workout.name, style = MaterialTheme.typography.titleMedium)
                // A null completedAt shows the fallback text "Completed".
                Text(workout.completedAt.formatDate(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(5.dp))
                // Minutes are truncated here in the same way as the screen total.
                Text(
                    "${stats.sets} sets · ${compactNumber(stats.volume.displayWeight(units))} ${units.suffix} · ${(workout.duration ?: 0L) / 60} min",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun VolumeChart(workouts: List<Workout>, units: UnitSystem, modifier: Modifier) {
    val color = MaterialTheme.colorScheme.primary
    val grid = MaterialTheme.colorScheme.outline
    // Bar heights use display units, so the axis label and the bars agree.
    val values = workouts.map { it.stats().volume.displayWeight(units).toFloat() }
    // The floor of 1 keeps the division by maximum safe. For example, values [0, 0] give maximum 1
    // and zero-height bars.
    val maximum = values.maxOrNull()?.coerceAtLeast(1f) ?: 1f

    Column {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // The top label is the scaled maximum and the bottom one is zero. The column is 150dp
            // tall, the same as the canvas.
            Column(modifier = Modifier.width(48.dp).height(150.dp), verticalArrangement = Arrangement.SpaceBetween) {
                Text(compactNumber(maximum.toDouble()), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("0", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            Canvas(modifier = modifier.weight(1f).height(150.dp)) {
                // Grid lines sit at the top, middle and bottom, where y is in pixels.
                listOf(0f, 0.5f, 1f).forEach { fraction ->
                    val y = size.height * fraction
                    drawLine(
                        color = grid,
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = 1f,
                    )
                }
                // Each bar is a thick rounded line rising from the bottom edge of its slot.
                val slot = size.width / maxOf(values.size, 1)
                // Bars take 42% of their slot, capped at 42 px. For example, a 600 px width with 8
                // values gives a slot of 75 and a bar of 31.5, while 2 values give a slot of 300
                // and a capped bar of 42.
                val barWidth = minOf(slot * 0.42f, 42f)
                values.forEachIndexed { index, value ->
                    val x = index * slot + slot / 2f
                    // A bar equal to maximum spans the full height. The round cap adds half the
                    // stroke width beyond each end.
                    val barHeight = size.height * value / maximum
                    drawLine(
                        color = color,
                        start = Offset(x, size.height),
                        end = Offset(x, size.height - barHeight),
                        strokeWidth = barWidth,
                        cap = StrokeCap.Round,
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))
        // The 48dp start padding lines the date labels up with the canvas, past the axis column.
        Row(modifier = Modifier.fillMaxWidth().padding(start = 48.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // The dates of the leftmost and rightmost bars, or empty text when completedAt is
            // null.
            Text(workouts.firstOrNull()?.completedAt.shortDate(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(workouts.lastOrNull()?.completedAt.shortDate(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun EmptyChart() {
    // Keeps the same 150dp height as the chart area, so the card does not jump between states.
    Box(modifier = Modifier.fillMaxWidth().height(150.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Outlined.ShowChart, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(8.dp))
            Text("Complete a workout to start the chart.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WorkoutDetailsSheet(workout: Workout, units: UnitSystem, onDismiss: () -> Unit, onDelete: () -> Unit) {
    // Header tiles reuse the done-set totals shown in the history row.
    val stats = workout.stats()
    ModalBottomSheet(onDismissRequest = onDismiss, shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)) {
        LazyColumn(
            contentPadding = PaddingValues(start = 22.dp, end = 22.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                Text(workout.name, style = MaterialTheme.typography.headlineSmall)
                Text(workout.completedAt.formatDate(), color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    MetricTile("${stats.sets}", "sets", modifier = Modifier.weight(1f))
                    MetricTile("${stats.reps}", "reps", modifier = Modifier.weight(1f))
                    MetricTile(compactNumber(stats.volume.displayWeight(units)), units.suffix, modifier = Modifier.weight(1f))
                }
            }
            // Lists every exercise, including those with no done sets, which show a placeholder
            // line.
            items(workout.exercises) { exercise -> ExerciseRow(exercise, units) }
            item {
                // Closing the sheet and opening the confirmation is left to the caller's onDelete.
                TextButton(
                    onClick = onDelete,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) {
                    Icon(
                        imageVector = Icons.Outlined.DeleteOutline,
                        contentDescription = null
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("Delete workout")
                }
            }
        }
    }
}

/**
 * The title takes the remaining width. A null action shows nothing beside it, whatever onAction
 * is.
 */
@Composable
fun SectionHeading(title: String, action: String?, onAction: (() -> Unit)?) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        // With a callback the action is a button; without one it is a plain caption.
        if (action != null && onAction != null) {
            TextButton(onClick = onAction) { Text(action) }
        } else if (action != null) {
            Text(action, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * maxLines = 1 keeps tiles in a row at equal height when values get long.
 */
@Composable
private fun MetricTile(value: String, label: String, modifier: Modifier = Modifier) {
    Surface(modifier = modifier, shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(value, style = MaterialTheme.typography.titleLarge, maxLines = 1)
            Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * A card used when the filtered history is empty. The icon is decorative, so it has no content
 * description.
 */
@Composable
private fun EmptyState(title: String, message: String, icon: ImageVector) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = appCardShape,
        color = MaterialTheme.colorScheme.surface
    ) {
        // Empty-state body: icon, title and hint stacked and centered inside the card.
        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(34.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * One exercise of a finished workout: its name and each done set as weight × reps.
 */
@Composable
private fun ExerciseRow(exercise: WorkoutExercise, units: UnitSystem) {
    // Only done sets are listed, which matches the totals in the sheet header.
    val done = exercise.sets.filter { it.done }
    Surface(modifier = Modifier.fillMaxWidth(), shape = appCardShape, color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(modifier = Modifier.padding(14.dp)) {
            // Falls back to the raw exerciseId when the catalog has no entry for it.
            Text(ExerciseCatalog.find(exercise.exerciseId)?.name ?: exercise.exerciseId, style = MaterialTheme.typography.titleMedium)
            Text(
                if (done.isEmpty()) "No completed sets" else done.joinToString(" · ") { "${it.weight.displayWeight(units).removeZero()} ${units.suffix} × ${it.reps}" },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Receiver form of displayWeight(value, units), so conversions chain on a Double.
 */
private fun Double.displayWeight(units: UnitSystem): Double = displayWeight(this, units)

/**
 * Values of 1000 or more become thousands with one decimal, dropping a trailing ".0": 1500 gives
 * "1.5k", 2000 gives "2k" and 1049 gives "1k". Smaller values are truncated, so 999.9 gives "999".
 * Locale.ROOT keeps the dot as the decimal separator.
 */
private fun compactNumber(value: Double): String =
    if (value >= 1000) {
        "${String.format(Locale.ROOT, "%.1f", value / 1000).removeSuffix(".0")}k"
    } else {
        value.toInt().toString()
    }

/**
 * Zero becomes "0", 100.0 becomes "100" and 62.5 stays "62.5".
 */
private fun Double.removeZero(): String = if (this == 0.0) "0" else toString().removeSuffix(".0")

/**
 * Formats in the device time zone as month abbreviation, day, year and 12-hour time. Null gives
 * "Completed", and a non-ISO string makes Instant.parse throw.
 */
private fun String?.formatDate(): String = this?.let {
    DateTimeFormatter.ofPattern("MMM d, yyyy · h:mm a").withZone(ZoneId.systemDefault()).format(Instant.parse(it))
} ?: "Completed"

/**
 * Month abbreviation and day only, in the device time zone. Null gives an empty string.
 */
private fun String?.shortDate(): String = this?.let {
    DateTimeFormatter.ofPattern("MMM d").withZone(ZoneId.systemDefault()).format(Instant.parse(it))
} ?: ""
