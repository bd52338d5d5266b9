package app.selnovo.nativeapp.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.selnovo.nativeapp.data.ExerciseCatalog

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutScreen(
    viewModel: WorkoutViewModel,
    units: UnitSystem,
    onClose: () -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on both the owner and the view model, so the observer is registered again if either
    // changes. It is removed on dispose so an old owner does not keep a reference to it.
    DisposableEffect(lifecycleOwner, viewModel) {
        // Resync the rest timer whenever the screen returns to the foreground.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.syncRestTimer()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    val state by viewModel.state.collectAsStateWithLifecycle()
    val workout = state.workout
    // Closing runs inside an effect so navigation is not triggered during composition; returning
    // early draws nothing while the screen leaves.
    if (workout == null) {
        LaunchedEffect(Unit) { onClose() }
        return
    }

    var showFinish by remember { mutableStateOf(false) }
    var showDiscard by remember { mutableStateOf(false) }
    // System back opens the discard dialog instead of leaving, so an active workout is not dropped
    // without confirmation.
    BackHandler { showDiscard = true }

    // lastIndex is -1 for an empty list, and coerceIn(0, -1) would throw, so the upper bound is
    // held at 0. With 3 exercises and current 7, the index becomes 2.
    val exerciseIndex = workout.current.coerceIn(0, workout.exercises.lastIndex.coerceAtLeast(0))
    // This is null only when there are no exercises, and then the screen draws nothing.
    val target = workout.exercises.getOrNull(exerciseIndex) ?: return
    val exercise = ExerciseCatalog.find(target.exerciseId)
    // Both counts cover every exercise in the workout, not only the one shown.
    val completeSets = workout.exercises.sumOf { item -> item.sets.count { it.done } }
    val totalSets = workout.exercises.sumOf { item -> item.sets.size }
    // Finishing needs at least one completed set. The top-bar Finish button and the last-exercise
    // button both use this check.
    val canFinish = completeSets > 0

    Scaffold(
        topBar = {
            Surface(color = MaterialTheme.colorScheme.background) {
                TopAppBar(
                    title = {
                        Column {
                            Text(workout.name, fontWeight = FontWeight.Bold)
                            // Elapsed time runs from startedAt to the workout's own now value.
                            Text("${formatElapsed(workout.startedAt, workout.now)} - $completeSets/$totalSets sets", fontSize = 12.sp, color = AppMuted)
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = { showDiscard = true }) {
                            Icon(Icons.Default.Close, contentDescription = "Discard workout")
                        }
                    },
                    actions = {
                        TextButton(onClick = { if (canFinish) showFinish = true }, enabled = canFinish) {
                            Text("Finish", color = if (canFinish) AppPrimaryDark else AppMuted.copy(alpha = 0.35f))
                        }
                    },
                )
            }
        },
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.surface, tonalElevation = 8.dp) {
                Column(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .imePadding(),
                ) {
                    // The rest bar appears only while a rest end time is set.
                    state.restEndsAt?.let { RestBar(it, viewModel) }
                    HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        OutlinedButton(
                            onClick = { viewModel.changeExercise(exerciseIndex - 1) },
                            modifier = Modifier.size(48.dp),
                            enabled = exerciseIndex > 0,
                            shape = appCardShape,
                            contentPadding = PaddingValues(0.dp),
                        ) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Previous")
                        }
                        Button(
                            onClick = {
                                if (exerciseIndex == workout.exercises.lastIndex) {
                                    showFinish = true
                                } else {
                                    viewModel.changeExercise(exerciseIndex + 1)
                                }
                            },
                            modifier = Modifier.weight(1f).height(48.dp),
                            enabled = exerciseIndex != workout.exercises.lastIndex || canFinish,
                            shape = appCardShape,
                        ) {
                            Text(
                                if (exerciseIndex == workout.exercises.lastIndex) "Finish workout" else "Next exercise",
                                fontWeight = FontWeight.Bold,
                            )
                            if (exerciseIndex != workout.exercises.lastIndex) {
                                Spacer(Modifier.width(8.dp))
                                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(18.dp))
                            }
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
            item {
                Surface(modifier = Modifier.fillMaxWidth(), shape = appCardShape, color = Color(0xFF13173A), shadowElevation = 8.dp) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                                Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFF3A2F91)) {
                                    Text("${exerciseIndex + 1}/${workout.exercises.size}", modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp), fontSize = 11.sp, color = AppPrimaryText)
                                }
                                Text(target.name, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            }
                            Surface(shape = RoundedCornerShape(18.dp), color = Color(0xFF17193A), border = BorderStroke(1.dp, Color(0xFF3A4070))) {
                                // This counts the workout entries that share this exerciseId, not
                                // the sets of this entry. If the same exercise is listed twice, it
                                // shows 2.
                                Text("Sets ${workout.exercises.count { it.exerciseId == target.exerciseId }}", modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp), fontSize = 11.sp)
                            }
                        }
                        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                        Row(modifier = Modifier.fillMaxWidth()) {
                            // These metrics get no column here; the set number has its own fixed
                            // SET column. The rest share the remaining width equally.
                            val metrics = ExerciseCatalog.metrics(exercise).filterNot { it == "set" || it == "distance" || it == "power" }
                            Header("SET", 34.dp)
                            metrics.forEach { metric -> Text(workoutMetricLabel(metric, units), modifier = Modifier.weight(1f), fontSize = 10.sp, color = AppMuted, textAlign = TextAlign.Center) }
                            Header("RIR", 36.dp)
                            Header("OK", 26.dp)
                        }
                    }
                }
            }
            // Keying rows by set id keeps each row's state attached to its set when sets are added
            // or removed.
            items(target.sets, key = { it.id }) { set ->
                SetLoggerRow(
                    set = set,
                    exercise = exercise,
                    systemUnits = units,
                    restSeconds = target.restSeconds,
                    onEdit = viewModel::editSet,
                    onDone = viewModel::tickSet,
                )
            }
            item {
                OutlinedButton(onClick = viewModel::addSet, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text("Add set", fontWeight = FontWeight.Bold)
                }
            }
            item {
                Surface(modifier = Modifier.fillMaxWidth(), shape = appCardShape, color = AppPanelRaised) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) { Text("Form notes", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)); Text("(optional)", fontSize = 12.sp, color = AppMuted) }
                        // Notes belong to the exercise currently shown, so switching exercises
                        // switches the text being edited.
                        OutlinedTextField(value = target.notes, onValueChange = viewModel::updateNotes, modifier = Modifier.fillMaxWidth(), singleLine = true, placeholder = { Text("Cues, pain points, image notes") })
                    }
                }
            }
        }
    }

    if (showFinish) {
        ConfirmFinish(completeSets = completeSets, totalSets = totalSets, onDismiss = { showFinish = false }, onConfirm = {
            viewModel.finishWorkout {
                showFinish = false
                onClose()
            }
        })
    }
    if (showDiscard) {
        ConfirmDiscard(onDismiss = { showDiscard = false }, onConfirm = {
            viewModel.discardWorkout()
            showDiscard = false
            onClose()
        })
    }
}
