/*
 * Drives the in-progress workout screen: it reads the workout view model's state as
 * lifecycle-aware Compose state and shows one exercise at a time, with its sets, form animation,
 * notes, a rest countdown and progress for the whole session. Every edit goes back through view
 * model calls such as updateSet, addSet, removeSet, updateNotes and selectExercise, and the next
 * emitted state redraws the screen. When the state's workout becomes null, the screen asks its
 * caller to close it. The finish and discard dialogs are shown by two remembered Boolean states,
 * which are passed down to the top bar and the navigation buttons. A lifecycle observer calls
 * flushPending when the screen stops and again when the screen leaves composition.
 */
package app.selnovo.nativeapp.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconToggleButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.selnovo.nativeapp.data.Exercise
import app.selnovo.nativeapp.data.ExerciseCatalog
import app.selnovo.nativeapp.data.Workout
import app.selnovo.nativeapp.data.WorkoutExercise
import app.selnovo.nativeapp.data.WorkoutSet
import app.selnovo.nativeapp.ui.theme.AppMuted
import app.selnovo.nativeapp.ui.theme.AppPanelRaised
import coil3.compose.AsyncImage
import java.time.Duration
import java.time.Instant
import kotlin.math.max
import kotlinx.coroutines.delay

/**
 * Works out the current exercise and set totals from the collected state on each recomposition,
 * then builds a scaffold with a progress top bar, a bottom bar holding the rest timer and exercise
 * navigation, a list for the current exercise, and the two confirmation dialogs drawn above it
 * all.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutScreen(
    viewModel: WorkoutViewModel,
    units: UnitSystem,
    onClose: () -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on both the lifecycle owner and the view model, so a change to either removes the old
    // observer and flushes before a new observer is added.
    DisposableEffect(lifecycleOwner, viewModel) {
        workoutScreenLifecycleEffect(lifecycleOwner, viewModel)
    }
    val state by viewModel.state.collectAsStateWithLifecycle()
    val workout = state.workout
    // onClose runs from an effect rather than straight from composition, so navigation happens
    // after this frame; the return skips building any UI for a missing workout.
    if (workout == null) {
        LaunchedEffect(Unit) { onClose() }
        return
    }

    // Plain remember keeps these flags across recompositions but not across a configuration
    // change, so an open dialog closes on rotation.
    val showFinish = remember { mutableStateOf(false) }
    val showDiscard = remember { mutableStateOf(false) }
    // System back never leaves the screen directly; it only opens the discard dialog, so the user
    // must confirm or cancel.
    BackHandler { showDiscard.value = true }

    // lastIndex of an empty list is -1, so coerceAtLeast(0) keeps the range valid; for example,
    // current 5 with three exercises clamps to 2.
    val exerciseIndex = workout.current.coerceIn(0, workout.exercises.lastIndex.coerceAtLeast(0))
    // With no exercises, getOrNull gives null and nothing is drawn, and onClose is not called.
    val target = workout.exercises.getOrNull(exerciseIndex) ?: return
    val exercise = ExerciseCatalog.find(target.exerciseId)
    // Counts span every exercise, not just the shown one; for example, exercises with 3 and 2 sets
    // and two ticked sets give 2 of 5.
    val completeSets = workout.exercises.sumOf { item -> item.sets.count { it.done } }
    val totalSets = workout.exercises.sumOf { item -> item.sets.size }
    // One finished set anywhere is enough to enable the Finish action in the top bar and on the
    // last exercise.
    val canFinish = completeSets > 0

    Scaffold(
        topBar = {
            Surface(color = MaterialTheme.colorScheme.background) {
                WorkoutProgressColumn(totalSets, completeSets, canFinish, showDiscard, workout, showFinish)
            }
        },
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.surface, tonalElevation = 8.dp) {
                Column(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .imePadding(),
                ) {
                    // The rest bar appears only while the state holds a rest deadline.
                    state.restEndsAt?.let { RestBar(it, viewModel) }
                    HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Disabled on the first exercise, so selectPreviousExercise never passes
                        // -1 from this button.
                        OutlinedButton(
                            onClick = { selectPreviousExercise(viewModel, exerciseIndex) },
                            modifier = Modifier.size(48.dp),
                            enabled = exerciseIndex > 0,
                            shape = appCardShape,
                            contentPadding = PaddingValues(0.dp),
                        ) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Previous")
                        }
                        // Stays enabled on every exercise but the last; on the last it needs at
                        // least one completed set, because there it opens the finish dialog.
                        Button(
                            onClick = { selectNextOrFinish(exerciseIndex, workout, viewModel, showFinish) },
                            modifier = Modifier.weight(1f).height(48.dp),
                            enabled = exerciseIndex != workout.exercises.lastIndex || canFinish,
                            shape = appCardShape,
                        ) {
                            NavButtonContent(exerciseIndex, workout)
                        }
                    }
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The notes card comes after the exercise items and edits the notes of the exercise
            // now shown.
            addExerciseItems(viewModel, workout, target, exercise, units, exerciseIndex)
            item {
                Surface(modifier = Modifier.fillMaxWidth(), shape = appCardShape, color = AppPanelRaised) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) { Text("Form notes", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)); Text("(optional)", fontSize = 12.sp, color = AppMuted) }
                        // Every keystroke is sent straight to updateNotes; the field shows
                        // target.notes, so the text shown is whatever the state gives back.
                        OutlinedTextField(value = target.notes, onValueChange = viewModel::updateNotes, modifier = Modifier.fillMaxWidth(), singleLine = true, placeholder = { Text("Cues, pain points, image notes") })
                    }
                }
            }
        }
    }

    if (showFinish.value) {
        // The dialogs sit outside the scaffold so they draw above it; dismissing only clears the
        // flag.
        ConfirmFinish(done = completeSets, total = totalSets, onDismiss = { showFinish.value = false }, onFinish = {
            completeWorkout(viewModel, onClose, showFinish)
        })
    }
    if (showDiscard.value) {
        ConfirmDiscard(onDismiss = { showDiscard.value = false }, onDiscard = {
            discardWorkout(viewModel, onClose, showDiscard)
        })
    }
}

/**
 * Returned from the lifecycle effect. On disposal it unregisters the observer and flushes once
 * more, so leaving composition, for example after onClose, also flushes pending changes.
 */
internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val viewModel: WorkoutViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        viewModel.flushPending()
    }
}

// Flushes pending changes whenever the screen's lifecycle stops.
private fun workoutScreenLifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    viewModel: WorkoutViewModel,
): DisposableEffectResult {
    // Only ON_STOP is acted on; every other lifecycle event is ignored.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            viewModel.flushPending()
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return ObserverDisposable(lifecycleOwner, observer, viewModel)
}

/**
 * Top bar: the close icon opens the discard dialog, and Finish opens the finish dialog only when
 * canFinish is true.
 */
@Composable
private fun WorkoutProgressColumn(totalSets: Int, completeSets: Int, canFinish: Boolean, showDiscard: MutableState<Boolean>, workout: Workout, showFinish: MutableState<Boolean>) {
    Column(Modifier.statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { showDiscard.value = true }) {
                Icon(Icons.Outlined.Close, contentDescription = "Abandon workout")
            }
            Column(Modifier.weight(1f)) {
                Text(workout.name, maxLines = 1, style = MaterialTheme.typography.titleMedium)
                WorkoutElapsed(workout.startedAt, completeSets, totalSets)
            }
            TextButton(onClick = { showFinish.value = true }, enabled = canFinish) {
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

/**
 * The Previous button is disabled at index 0, so the index passed here is at least 0.
 */
private fun selectPreviousExercise(viewModel: WorkoutViewModel, exerciseIndex: Int) {
    viewModel.selectExercise(exerciseIndex - 1)
}

/**
 * Before the last exercise it moves forward one; on the last it opens the finish dialog instead of
 * selecting past the end.
 */
private fun selectNextOrFinish(exerciseIndex: Int, workout: Workout, viewModel: WorkoutViewModel, showFinish: MutableState<Boolean>) {
    if (exerciseIndex < workout.exercises.lastIndex) viewModel.selectExercise(exerciseIndex + 1) else showFinish.value = true
}

@Composable
private fun RowScope.NavButtonContent(exerciseIndex: Int, workout: Workout) {
    // Uses the same last-index test as selectNextOrFinish, so the label and icon match what a tap
    // will do.
    Text(if (exerciseIndex == workout.exercises.lastIndex) "Finish workout" else "Next exercise")
    Spacer(Modifier.width(8.dp))
    Icon(if (exerciseIndex == workout.exercises.lastIndex) Icons.Outlined.Check else Icons.Outlined.ChevronRight, contentDescription = null)
}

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
                // Shows a 1-based position, so index 0 of 4 reads "EXERCISE 1 OF 4"; the name
                // falls back to the raw exercise id when the catalog has no match.
                Text(
                    text = "EXERCISE ${exerciseIndex + 1} OF ${workout.exercises.size}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = exercise?.name ?: target.exerciseId,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }
            // Shows the target rep range, for example "8-12 reps" for minReps 8 and maxReps 12;
            // tapping it does nothing.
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
            // The image model comes from ExerciseAssets for the exercise id, and Fit keeps the
            // whole frame visible inside the fixed 180dp box.
            AsyncImage(
                model = ExerciseAssets.animation(target.exerciseId),
                contentDescription = "${exercise?.name ?: "Exercise"} form animation",
                contentScale = ContentScale.Fit,
            )
        }
    }

    // One list item per set, placed between the animation and the add and remove buttons.
    setRowItem(target, units, viewModel, exerciseIndex)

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
                Icon(Icons.Default.Add, contentDescription = null)
                Text("+ Set", modifier = Modifier.padding(start = 4.dp))
            }
            // Only shown when there are two or more sets, so this button cannot remove an
            // exercise's last set.
            if (target.sets.size > 1) {
                TextButton(
                    onClick = { removeLastSet(viewModel, exerciseIndex, target) },
                    modifier = Modifier.height(50.dp),
                ) {
                    Icon(Icons.Default.Remove, contentDescription = null)
                    Text("Remove", modifier = Modifier.padding(start = 4.dp))
                }
            }
        }
    }
}

/**
 * Adds one list item per set, with no key, so rows are matched by position. Each callback is
 * remembered on its indices, and the weight callback also on units, so a row gets the same lambda
 * until one of those changes.
 */
private fun LazyListScope.setRowItem(
    target: WorkoutExercise,
    units: UnitSystem,
    viewModel: WorkoutViewModel,
    exerciseIndex: Int,
) {
    items(target.sets.size) { setIndex ->
        val set = target.sets[setIndex]
        // Units is a key here because the typed weight is turned into stored form with the current
        // unit system.
        val onWeight = remember(viewModel, exerciseIndex, setIndex, units) {
            { value: Double ->
                updateSetWeight(viewModel, exerciseIndex, setIndex, units, value)
            }
        }
        val onReps = remember(viewModel, exerciseIndex, setIndex) {
            { value: Int ->
                viewModel.updateSet(exerciseIndex, setIndex) { it.copy(reps = value) }
            }
        }
        val onDone = remember(viewModel, exerciseIndex, setIndex) {
            { value: Boolean -> viewModel.updateSet(exerciseIndex, setIndex) { it.copy(done = value) } }
        }
        SetRow(setIndex + 1, set, units, onWeight, onReps, onDone)
    }
}

/**
 * Converts the typed weight to stored form with storeWeight before copying it into the set, so the
 * stored value stays in one form whatever units are shown.
 */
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
    // Uses the set count from the last composition, so it removes whichever set was last when the
    // button was drawn.
    viewModel.removeSet(exerciseIndex, target.sets.lastIndex)
}

private fun completeWorkout(
    viewModel: WorkoutViewModel,
    onClose: () -> Unit,
    showFinish: MutableState<Boolean>,
) {
    // Completes first, then hides the dialog, then asks the caller to close, so the view model has
    // the finished workout before navigation.
    viewModel.complete()
    showFinish.value = false
    onClose()
}

private fun discardWorkout(
    viewModel: WorkoutViewModel,
    onClose: () -> Unit,
    showDiscard: MutableState<Boolean>,
) {
    // Same order as completeWorkout, but the session is thrown away instead of completed.
    viewModel.discard()
    showDiscard.value = false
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
    // Completed sets get the surfaceVariant colour so they stand out from sets still open.
    Surface(
        shape = appCardShape,
        color = when {
            set.done -> MaterialTheme.colorScheme.surfaceVariant
            else -> MaterialTheme.colorScheme.surface
        },
    ) {
        BoxWithConstraints {
            SetRowContent(setNumber, set, units, onDone, onWeight, onReps)
        }
    }
}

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
    // Stacks when the row is narrower than 360dp or the font scale is above 1.2; for example,
    // 340dp wide, or a 1.3 font scale at any width, uses the column form.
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
                    Icon(Icons.Filled.Check, contentDescription = null)
                }
            }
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
            // In the single-row form the number has a fixed 32dp column, and weight and reps share
            // the rest of the width in a 1 to 0.78 ratio.
            Text("$setNumber", modifier = Modifier.width(32.dp), style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            WeightField(set, units, onWeight, Modifier.weight(1f))
            RepsField(set, onReps, Modifier.weight(0.78f))
            FilledIconToggleButton(checked = set.done, onCheckedChange = onDone, modifier = Modifier.size(48.dp)) {
                Icon(Icons.Filled.Check, contentDescription = null)
            }
        }
    }
}

// Weight and reps input fields used on the workout screen.

@Composable
private fun WeightField(
    set: WorkoutSet,
    units: UnitSystem,
    onWeight: (Double) -> Unit,
    modifier: Modifier,
) {
    // The typed text stays shown while it still means the stored weight, so "72." can become
    // "72.5"; a units change or a copied weight shows the stored weight instead.
    var typed by remember { mutableStateOf("") }
    // Parses the typed text, with unparseable or empty text counting as 0.0, converts it with
    // storeWeight and compares the result to the stored weight; a stored 80.0 that does not match
    // is shown as "80" once ".0" is removed.
    val shown =
        if (storeWeight(typed.toDoubleOrNull() ?: 0.0, units) == set.weight) {
            typed
        } else if (set.weight == 0.0) {
            ""
        } else {
            displayWeight(set.weight, units).toString().removeSuffix(".0")
        }
    // The raw text is kept before the parsed value goes out, so on the next recomposition the
    // comparison above can keep a partial entry like "72." on screen.
    OutlinedTextField(
        value = shown,
        onValueChange = { value ->
            typed = value
            onWeight(value.toDoubleOrNull() ?: 0.0)
        },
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
    // A stored 0 shows as an empty field; entries are capped at 99, so "150" stores 99, and empty
    // or non-numeric text stores 0.
    val shown = if (set.reps == 0) "" else set.reps.toString()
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

// Rest countdown bar: ticks once a second until the rest period ends, then clears it,
// and offers buttons to adjust or stop the rest.
@Composable
private fun RestBar(restEndsAt: Long, viewModel: WorkoutViewModel) {
    // Whole seconds left, cut down rather than rounded, so 45,900 ms left reads 45; keying on
    // restEndsAt resets the count when the deadline changes.
    var remaining by remember(restEndsAt) {
        mutableLongStateOf(max(restEndsAt - System.currentTimeMillis(), 0L) / 1000)
    }
    LaunchedEffect(restEndsAt) {
        // Reads the clock again on each tick instead of counting down by one, so late delays do
        // not add up to drift; a new deadline cancels this loop and starts a new one.
        while (remaining > 0L) {
            delay(1_000)
            remaining = max(restEndsAt - System.currentTimeMillis(), 0L) / 1000
        }
        // Because of the cut-down seconds, the rest clears as soon as less than a second is left,
        // for example with 999 ms to go; a deadline already past on entry clears it at once.
        if (remaining == 0L) viewModel.clearRest()
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Timer, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text("Rest", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Text(formatSeconds(remaining), style = MaterialTheme.typography.titleLarge)
        }
        // Sends plus or minus 15 to adjustRest; any new deadline that comes back restarts the
        // countdown above.
        TextButton(onClick = { viewModel.adjustRest(-15) }) { Text("-15s") }
        TextButton(onClick = { viewModel.adjustRest(15) }) { Text("+15s") }
        IconButton(onClick = viewModel::clearRest) {
            Icon(Icons.Outlined.Stop, contentDescription = "Stop rest")
        }
    }
}

// Elapsed-time readout for a session and the confirmation dialogs for
// finishing or discarding a workout.

@Composable
private fun WorkoutElapsed(startedAt: String, completeSets: Int, totalSets: Int) {
    // Parses startedAt as an ISO-8601 instant; if it fails, the first value is 0 and later ticks
    // keep the last good value instead of failing.
    var elapsed by remember(startedAt) {
        mutableLongStateOf(runCatching { Duration.between(Instant.parse(startedAt), Instant.now()).seconds }.getOrDefault(0))
    }
    LaunchedEffect(startedAt) {
        // Never ends by itself; it stops when the composable leaves composition or when startedAt
        // changes.
        while (true) {
            delay(1_000)
            elapsed = runCatching { Duration.between(Instant.parse(startedAt), Instant.now()).seconds }.getOrDefault(elapsed)
        }
    }
    Text("${formatSeconds(elapsed)} · $completeSets of $totalSets sets", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Minutes are not wrapped into hours, so 3725 seconds prints as "62:05".
 */
private fun formatSeconds(value: Long): String = "%02d:%02d".format(value / 60, value % 60)

@Composable
private fun ConfirmFinish(
    done: Int,
    total: Int,
    onDismiss: () -> Unit,
    onFinish: () -> Unit,
) {
    // Tapping outside the dialog and pressing "Keep going" both call onDismiss, so only Finish
    // runs completeWorkout.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Outlined.CheckCircle, null) },
        title = { Text("Finish workout?") },
        text = { Text("$done of $total sets are complete. Your session will be added to Progress.") },
        confirmButton = { Button(onClick = onFinish) { Text("Finish") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Keep going") } },
    )
}

@Composable
private fun ConfirmDiscard(onDismiss: () -> Unit, onDiscard: () -> Unit) {
    // The confirm button uses the theme's error colour to mark that discarding cannot be undone;
    // Cancel and tapping outside only close the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Outlined.Delete, null) },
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
