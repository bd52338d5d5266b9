/*
 * Lists the user's programs from ProgramsViewModel and edits their training days. ProgramsScreen
 * collects the view model state and shows a create row, one card per program and a delete
 * confirmation. Picking a day or Add day replaces the whole screen with RoutineEditor until it is
 * saved or dismissed. RoutineEditor keeps the day's fields in local state, and the chosen
 * exercises sit in one MutableState shared with every RoutineExerciseContent row. Those rows
 * reorder the list with moveUp and moveDown and rewrite one entry with updatedAt, while Stepper
 * bounds each count. Only Save hands the built Routine to saveRoutine.
 */
package app.selnovo.nativeapp.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.selnovo.nativeapp.data.Exercise
import app.selnovo.nativeapp.data.ExerciseCatalog
import app.selnovo.nativeapp.data.Program
import app.selnovo.nativeapp.data.Routine
import app.selnovo.nativeapp.data.RoutineExercise
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import java.util.UUID

@Composable
fun ProgramsScreen(viewModel: ProgramsViewModel, onStart: (Program, Routine) -> Unit) {
    // Recomposes on each new state from the view model, collecting only while the lifecycle is at
    // least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The text of the create field. It is cleared right after createProgram is called, and
    // whatever was typed, blank included, is passed on unchanged.
    var newName by remember { mutableStateOf("") }
    // The program being edited with the day to edit, or null for a new day.
    var editing by remember { mutableStateOf<Pair<Program, Routine?>?>(null) }
    // While this is non-null, ConfirmDelete is drawn below the list for that program.
    var deleteTarget by remember { mutableStateOf<Program?>(null) }

    // saveRoutine receives the Program captured when the day was picked, not a fresh copy from
    // state.
    editing?.let { (program, routine) ->
        RoutineEditor(
            routine = routine,
            onDismiss = { editing = null },
            onSave = { viewModel.saveRoutine(program, it); editing = null },
        )
        // Returning early leaves the list and any delete dialog uncomposed while the editor is
        // open. deleteTarget and newName are still remembered above.
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            // The header, the create row, the busy bar and the error all share this single list
            // item.
            Column(modifier = Modifier.tutorialTarget("programs_header")) {
                Text("Programs", style = MaterialTheme.typography.headlineLarge)
                Text("Your training week, day by day", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Row(modifier = Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(newName, { newName = it }, modifier = Modifier.weight(1f), label = { Text("New program") }, singleLine = true)
                Spacer(Modifier.width(10.dp))
                FilledTonalButton(onClick = { viewModel.createProgram(newName); newName = "" }, shape = appCardShape) {
                    Icon(Icons.Outlined.Add, contentDescription = null)
                    Text("Create")
                }
            }
            // Shown only while state.busy is true.
            if (state.busy) LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 10.dp))
            state.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Keyed by program id, so cards keep their identity when the list changes. LazyColumn
        // rejects duplicate keys.
        items(state.programs, key = { it.id }) { program ->
            ProgramCard(
                program = program,
                onActivate = { viewModel.activate(program) },
                onDelete = { deleteTarget = program },
                onEditDay = { editing = program to it },
                onStartDay = { onStart(program, it) },
            )
        }
    }

    // Drawn after the LazyColumn, so the dialog sits above it.
    deleteTarget?.let { program ->
        ConfirmDelete(
            name = program.name,
            message = "The program and its training days are removed from this phone.",
            onDismiss = { deleteTarget = null },
            onDelete = { viewModel.deleteProgram(program); deleteTarget = null },
        )
    }
}

@Composable
private fun ProgramCard(
    program: Program,
    onActivate: () -> Unit,
    onDelete: () -> Unit,
    onEditDay: (Routine?) -> Unit,
    onStartDay: (Routine) -> Unit,
) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(program.name, style = MaterialTheme.typography.titleLarge)
                    // The split is always shown, and the active program also gets a middle dot and
                    // Active after it.
                    Text(if (program.active) "${program.split} · Active" else program.split, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                // Only inactive programs offer Activate.
                if (!program.active) TextButton(onClick = onActivate) { Text("Activate") }
                IconButton(onClick = onDelete) {
                    Icon(Icons.Outlined.DeleteOutline, contentDescription = "Delete ${program.name}")
                }
            }
            program.days.forEach { day ->
                Row(modifier = Modifier.fillMaxWidth().clickable { onEditDay(day) }, verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(day.name, style = MaterialTheme.typography.titleMedium)
                        Text("${weekdayName(day.weekday)} · ${day.exercises.size} exercises", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    FilledTonalIconButton(onClick = { onStartDay(day) }) {
                        Icon(Icons.Outlined.PlayArrow, contentDescription = "Start ${day.name}")
                    }
                }
            }
            // A null routine tells ProgramsScreen to open the editor for a new day.
            TextButton(onClick = { onEditDay(null) }) {
                Icon(Icons.Outlined.Add, contentDescription = null)
                Text("Add day")
            }
        }
    }
}

/**
 * Edits one training day: its name, weekday and exercises. A new day gets a fresh id, an edited
 * one keeps its own, so saveRoutine replaces it in place.
 */
@Composable
private fun RoutineEditor(routine: Routine?, onDismiss: () -> Unit, onSave: (Routine) -> Unit) {
    // These states are remembered without keys, so they are seeded from routine only once. Each
    // open of the editor is a fresh composition, because dismissing it removes the editor from
    // composition.
    var name by remember { mutableStateOf(routine?.name.orEmpty()) }
    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, and % 7 turns Sunday's 7 into 0. For
    // example, Wednesday is 3 and stays 3, matching the 0-to-6 scheme of the chips.
    var weekday by remember { mutableIntStateOf(routine?.weekday ?: (LocalDate.now().dayOfWeek.value % 7)) }
    // Held as a MutableState rather than a delegate, so each row can read and replace the whole
    // list.
    val selected = remember { mutableStateOf(routine?.exercises.orEmpty()) }
    // System back cancels just like the close button; nothing is saved.
    BackHandler(onBack = onDismiss)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onDismiss) { Icon(Icons.Outlined.Close, contentDescription = "Cancel") }
                Text(if (routine == null) "New training day" else "Edit training day", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                // The name is trimmed. muscles is derived again on each save from the catalog's
                // primary muscle of each selected exercise, in list order and without duplicates,
                // so two exercises with the same primary muscle add it once. Ids the catalog
                // doesn't know add no muscle.
                Button(
                    onClick = {
                        onSave(
                            Routine(
                                id = routine?.id ?: UUID.randomUUID().toString(),
                                name = name.trim(),
                                muscles = selected.value.mapNotNull { ExerciseCatalog.find(it.exerciseId)?.primaryMuscle }.distinct(),
                                weekday = weekday,
                                exercises = selected.value,
                            ),
                        )
                    },
                    shape = appCardShape,
                ) { Text("Save day") }
            }
        }
        item { OutlinedTextField(name, { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Day name") }, singleLine = true) }
        item {
            // 0 is Sunday and 6 Saturday, as Today reads it.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Seven chips for the indices 0 to 6, each labelled with weekdayName's short form.
                items((0..6).toList()) { day ->
                    FilterChip(selected = weekday == day, onClick = { weekday = day }, label = { Text(weekdayName(day, TextStyle.SHORT)) })
                }
            }
        }
        // Keyed by exerciseId. An entry whose id the catalog can't find draws nothing, but it
        // stays in the list and is saved.
        itemsIndexed(selected.value, key = { _, target -> target.exerciseId }) { index, target ->
            ExerciseCatalog.find(target.exerciseId)?.let { exercise ->
                Surface(modifier = Modifier.fillMaxWidth(), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
                    RoutineExerciseContent(index, exercise, selected, target)
                }
            }
        }
        item { Text("Exercises", style = MaterialTheme.typography.titleMedium) }
        // The catalog- prefix keeps these keys distinct from the selected rows above, which use
        // the bare exerciseId in the same LazyColumn.
        items(ExerciseCatalog.exercises, key = { "catalog-${it.id}" }) { exercise ->
            val picked = selected.value.any { it.exerciseId == exercise.id }
            Row(
                modifier = Modifier.fillMaxWidth().clickable {
                    // Unticking removes every entry with this id. Ticking appends a
                    // RoutineExercise with its default sets and reps at the end, and only when the
                    // id is absent.
                    selected.value = if (picked) selected.value.filterNot { it.exerciseId == exercise.id } else selected.value + RoutineExercise(exercise.id)
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a null onCheckedChange the checkbox only shows the state, and the whole row
                // takes the tap.
                Checkbox(checked = picked, onCheckedChange = null)
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(exercise.name)
                    Text("${exercise.primaryMuscle} · ${exercise.equipment}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * One selected exercise: its position, its name, buttons to move it up and down, and steppers for
 * sets and the rep range. Every change writes a new list into selected.
 */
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
            // The buttons keep sets between 1 and 10. A stored value outside that range is shown
            // as it is. For example, 12 disables plus but still allows minus.
            Stepper("Sets", target.sets, 1, 10, onSetsChanged)
            // Raising min past max pulls max up with it, so minReps never exceeds maxReps, e.g.
            // min 9 with max 8 stores 9–9.
            val onMinRepsChanged = remember(index, target) {{ minReps: Int ->
                selected.value = selected.value.updatedAt(
                    index,
                    target.copy(minReps = minReps, maxReps = target.maxReps.coerceAtLeast(minReps)),
                )
            }}
            // The range is 1 to the current max, so Min can never be stepped past Max.
            Stepper("Min", target.minReps, 1, target.maxReps, onMinRepsChanged)
            // Lowering max below min pulls min down with it, e.g. max 5 with min 8 stores 5–5.
            val onMaxRepsChanged = remember(index, target) {{ maxReps: Int ->
                selected.value = selected.value.updatedAt(
                    index,
                    target.copy(maxReps = maxReps, minReps = target.minReps.coerceAtMost(maxReps)),
                )
            }}
            // The range is the current min to 50.
            Stepper("Max", target.maxReps, target.minReps, 50, onMaxRepsChanged)
        }
    }
}

@Composable
private fun Stepper(label: String, value: Int, min: Int, max: Int, onChange: (Int) -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { onChange(value - 1) }, modifier = Modifier.size(32.dp), enabled = value > min) {
                Icon(Icons.Rounded.Remove, contentDescription = "Fewer $label")
            }
            Text(value.toString(), style = MaterialTheme.typography.titleMedium)
            IconButton(onClick = { onChange(value + 1) }, modifier = Modifier.size(32.dp), enabled = value < max) {
                Icon(Icons.Rounded.Add, contentDescription = "More $label")
            }
        }
    }
}

/**
 * Swaps the item at this index with the one before it; the first item stays where it is.
 */
internal fun <T> Int.moveUp(items: List<T>): List<T> =
    if (this in 1..items.lastIndex) items.toMutableList().apply { add(this@moveUp - 1, removeAt(this@moveUp)) } else items

/**
 * Swaps the item at this index with the one after it; the last item stays where it is.
 */
internal fun <T> Int.moveDown(items: List<T>): List<T> =
    if (this in 0 until items.lastIndex) items.toMutableList().apply { add(this@moveDown + 1, removeAt(this@moveDown)) } else items

/**
 * Copies the list and replaces one element, leaving the receiver untouched, so callers can assign
 * the result to selected.value. An index out of range throws.
 */
internal fun <T> List<T>.updatedAt(index: Int, value: T): List<T> = toMutableList().apply { set(index, value) }

/**
 * 0 is Sunday, 1 Monday … 6 Saturday.
 */
private fun weekdayName(weekday: Int, style: TextStyle = TextStyle.FULL): String =
    DayOfWeek.SUNDAY.plus(weekday.toLong()).getDisplayName(style, Locale.getDefault())
