/*
 * Builds the home dashboard of the training app from the user's programs, workout history and two
 * view models. TodayScreen collects workout and readiness state, works out the active program,
 * today's routine and the last seven days' totals, and passes them into private card composables
 * inside a LazyColumn. A pinned bottom button and several cards all start workouts through the
 * same quick-start lambda, which opens the workout screen after asking WorkoutViewModel to start.
 * Built-in quick-start and recovery routines are created locally, so they need no saved program.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.SelfImprovement
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.selnovo.nativeapp.R
import app.selnovo.nativeapp.data.Program
import app.selnovo.nativeapp.data.Routine
import app.selnovo.nativeapp.data.RoutineExercise
import app.selnovo.nativeapp.data.Workout
import app.selnovo.nativeapp.data.WorkoutSet

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Recomputes every derived value on each recomposition, so weekly totals and today's routine
 * follow the incoming lists and the current clock without any cached state.
 */
@Composable
fun TodayScreen(name: String?, programs: List<Program>, workouts: List<Workout>, workoutViewModel: WorkoutViewModel, todayViewModel: TodayViewModel, units: UnitSystem, onWorkout: () -> Unit, onPrograms: () -> Unit, onProgress: () -> Unit) {
    val workoutState by workoutViewModel.state.collectAsStateWithLifecycle()
    val workout = workoutState.workout
    val readiness by todayViewModel.readiness.collectAsStateWithLifecycle()
    // Prefers the first program flagged active and otherwise takes the first program, so any
    // non-empty list yields a program; an empty list gives null.
    val active = programs.firstOrNull { it.active } ?: programs.firstOrNull()
    // dayOfWeek.value runs Monday=1 to Sunday=7, and % 7 turns Sunday into 0, so routine weekdays
    // are matched on a 0..6 scale with Sunday as 0.
    val today = active?.days?.firstOrNull { it.weekday == LocalDate.now().dayOfWeek.value % 7 }
    // Uses whichever workout comes first in the given list; nothing here sorts it.
    val recent = workouts.firstOrNull()
    // 7 * 24 * 60 * 60 is 604800 seconds, so "this week" is a rolling window back from now, not a
    // calendar week.
    val weekCutoff = Instant.now().minusSeconds(7 * 24 * 60 * 60)
    // Workouts still in progress (null completedAt) are excluded; Instant.parse throws if
    // completedAt is not an ISO-8601 instant.
    val weekly = workouts.filter { it.completedAt != null && Instant.parse(it.completedAt) > weekCutoff }
    val weeklySets = weekly.sumOf { it.exercises.sumOf { ex -> ex.sets.count(WorkoutSet::done) } }
    // Volume adds weight * reps over done sets only and truncates the total with toInt; sets of 60
    // x 8 and 62.5 x 6 give 480 + 375 = 855.
    val weeklyVolume = weekly.sumOf { it.exercises.flatMap { ex -> ex.sets }.filter(WorkoutSet::done).sumOf { set -> set.weight * set.reps } }.toInt()
    // Keeps the first space-separated word of the trimmed name; a null, empty or blank name falls
    // back to "Athlete".
    val firstName = name?.trim()?.substringBefore(' ')?.takeIf { it.isNotBlank() } ?: "Athlete"
    val configuration = LocalConfiguration.current
    val windowWidth = configuration.screenWidthDp.dp
    val windowHeight = configuration.screenHeightDp.dp
    // True only for a window wider than tall with height under 600dp, such as 800x400; a 400x800
    // portrait window stays false.
    val compactLandscape = windowWidth > windowHeight && windowHeight < 600.dp
    // remember keeps one list instance across recompositions, which keeps startSelected from being
    // rebuilt each time.
    val quickStartRoutines = remember { quickStartRoutines() }
    // Quick sessions start under a placeholder Program created on the spot, so they work even when
    // the user has no programs.
    val startQuickWorkout: (Routine) -> Unit = remember(workoutViewModel, onWorkout) {
        { routine ->
            workoutViewModel.start(Program(name = "Quick Start", split = "Quick workout"), routine)
            onWorkout()
        }
    }
    // Chooses in order: resume an open workout, start today's routine of the active program, or
    // start the last quick-start routine; the remember keys rebuild the lambda whenever any of
    // these inputs changes.
    val startSelected: () -> Unit = remember(onWorkout, workout, active, today, workoutViewModel, startQuickWorkout, quickStartRoutines) {
        {
            when {
                workout != null -> onWorkout()
                active != null && today != null -> {
                    workoutViewModel.start(active, today)
                    onWorkout()
                }
                else -> startQuickWorkout(quickStartRoutines.last())
            }
        }
    }
    Box(Modifier.fillMaxSize()) {
        // The larger bottom padding keeps the last card scrollable clear of the button overlaid at
        // the bottom of the Box.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = if (compactLandscape) 76.dp else 106.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
        item {
            // Formats with the device's default locale, then uppercases the result for the label
            // style.
            Text(DateTimeFormatter.ofPattern("EEE, MMM d").format(LocalDate.now()).uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Text("Ready, $firstName?", style = MaterialTheme.typography.headlineLarge)
        }
        item { TrainingHero(workout, active, today, Modifier.tutorialTarget("today_workout")) }
        item { WeeklyGoal(weekly.size, weeklySets, weeklyVolume, units) }
        // The quick-start row appears only when nothing is in progress and no routine matches
        // today.
        if (workout == null && today == null) item {
            SectionHeading("Quick start", "No setup needed", null)
            Spacer(Modifier.height(8.dp))
            QuickStartRow(quickStartRoutines, startQuickWorkout)
        }
        item {
            SectionHeading("Readiness", "Today", null)
            Spacer(Modifier.height(8.dp))
            ReadinessPanel(
                selected = readiness,
                onSelect = todayViewModel::choose,
                onRecovery = { startQuickWorkout(recoveryRoutine()) },
                modifier = Modifier.tutorialTarget("today_readiness"),
            )
        }
        item {
            SectionHeading("Recent activity", "View all", onProgress)
            // With no workouts at all, an onboarding card replaces the recent-workout row and
            // offers the same default quick start as the bottom button.
            if (recent == null) FirstStepCard(onPrograms, { startQuickWorkout(quickStartRoutines.last()) }) else RecentWorkout(recent, onProgress)
        }
        }
        // Drawn after the list inside the Box, so it sits on top of the list; in compact landscape
        // it becomes a transparent strip of at most 310dp in the bottom-end corner.
        Surface(
            Modifier.align(if (compactLandscape) Alignment.BottomEnd else Alignment.BottomCenter)
                .then(if (compactLandscape) Modifier.widthIn(max = 310.dp) else Modifier.fillMaxWidth()),
            color = if (compactLandscape) Color.Transparent else MaterialTheme.colorScheme.background.copy(alpha = .96f),
            tonalElevation = 6.dp,
        ) {
            Button(
                onClick = startSelected,
                Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = if (compactLandscape) 8.dp else 14.dp).height(if (compactLandscape) 50.dp else 56.dp),
                shape = appCardShape,
            ) {
                Icon(if (workout != null) Icons.Outlined.PlayArrow else Icons.Outlined.FitnessCenter, null)
                Spacer(Modifier.width(10.dp))
                // The label follows the same priority as startSelected, so the text always names
                // the action the button will run.
                Text(when {
                    workout != null -> "Resume ${workout.name}"
                    today == null -> "Start a workout"
                    else -> "Start ${today.name}"
                })
            }
        }
    }
}

/**
 * Shows the current or scheduled session next to the coach image, switching between in-progress,
 * today and recovery wording.
 */
@Composable private fun TrainingHero(workout: Workout?, active: Program?, today: Routine?, modifier: Modifier = Modifier) {
    BoxWithConstraints {
        // A narrow card (under 360dp) or a font scale above 1.25 makes the card taller (178dp
        // instead of 164dp) and the image narrower, leaving room for wrapped text.
        val compactHero = maxWidth < 360.dp || LocalDensity.current.fontScale > 1.25f
    Surface(modifier.fillMaxWidth(), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.fillMaxWidth().height(if (compactHero) 178.dp else 164.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f).padding(18.dp), verticalArrangement = Arrangement.Center) {
                Text(if (workout != null) "IN PROGRESS" else if (today != null) "TODAY" else "RECOVERY", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(7.dp))
                Text(workout?.name ?: today?.name ?: "No workout scheduled", maxLines = 2, style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(6.dp))
                Text(when {
                    // current is shown plus one, so current = 1 with 4 exercises reads "Exercise 2
                    // of 4".
                    workout != null -> "Exercise ${workout.current + 1} of ${workout.exercises.size}"
                    today != null -> "${today.exercises.size} exercises · ${active?.name.orEmpty()}"
                    else -> "Pick a quick session below or plan your week."
                }, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // Checking isNotEmpty keeps the progress fraction from dividing by zero; the
                // example above gives (1 + 1) / 4 = 0.5.
                if (workout != null && workout.exercises.isNotEmpty()) {
                    Spacer(Modifier.height(14.dp))
                    LinearProgressIndicator({ (workout.current + 1).toFloat() / workout.exercises.size }, Modifier.fillMaxWidth().height(5.dp))
                }
            }
            Image(
                painterResource(R.drawable.selnovo_coach),
                contentDescription = "SelnoVo coach",
                Modifier.width(if (compactHero) 102.dp else 130.dp).fillMaxHeight(),
                contentScale = ContentScale.Fit,
            )
        }
    }
    }
}

/**
 * Lets the user pick a readiness level and shows advice for it; selection state lives outside, in
 * the value passed as selected.
 */
@Composable private fun ReadinessPanel(selected: String?, onSelect: (String) -> Unit, onRecovery: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        LazyRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The first item of each pair is the value passed to onSelect and compared with
            // selected; it also serves as the stable item key, while the second is only display
            // text.
            items(listOf("great" to "Strong", "okay" to "Steady", "sore" to "Recover"), key = { it.first }) { (value, label) ->
                @OptIn(ExperimentalMaterial3Api::class)
                FilterChip(selected = selected == value, onClick = { onSelect(value) }, label = { Text(label) })
            }
        }
        // A null or unrecognised value falls through to the check-in prompt.
        val (icon, title, body) = when (selected) {
            "okay" -> Triple(Icons.Outlined.Tune, "Train with control", "Keep 1–2 reps in reserve and prioritize clean form today.")
            "sore" -> Triple(Icons.Outlined.SelfImprovement, "Reduce the load", "Choose light movement, mobility, or take a rest day.")
            "great" -> Triple(Icons.Outlined.TrendingUp, "Push with intent", "Follow your plan and aim to progress one set, rep, or load.")
            else -> Triple(Icons.Outlined.FavoriteBorder, "How do you feel?", "Check in to get a useful recommendation for today.")
        }
        Surface(Modifier.fillMaxWidth(), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = appCardShape, color = MaterialTheme.colorScheme.surfaceVariant) {
            Icon(icon, null, Modifier.padding(12.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Spacer(Modifier.width(13.dp))
                Column(Modifier.weight(1f)) { Text(title, style = MaterialTheme.typography.titleMedium); Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                // The start button appears only for "sore", where it runs the recovery session.
                if (selected == "sore") {
                    Spacer(Modifier.width(6.dp))
                    FilledTonalIconButton(onRecovery) { Icon(Icons.Outlined.PlayArrow, null) }
                }
            }
        }
    }
}

/**
 * One tappable row summarising a single workout, opening progress on click.
 */
@Composable private fun RecentWorkout(workout: Workout, onClick: () -> Unit) {
    // Counts only sets marked done, the same rule as the weekly total.
    val sets = workout.exercises.sumOf { exercise -> exercise.sets.count(WorkoutSet::done) }
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = appCardShape, color = MaterialTheme.colorScheme.surfaceVariant) {
            Box(Modifier.padding(8.dp))
            }
            Spacer(Modifier.width(13.dp))
            Column(Modifier.weight(1f)) {
                Text(workout.name, style = MaterialTheme.typography.titleMedium)
                // Uses startedAt when completedAt is null; duration defaults to 0 and integer
                // division rounds minutes down, so 3599 shows 59 min.
                Text("${formatDate(workout.completedAt ?: workout.startedAt)} · ${(workout.duration ?: 0L)/60} min · $sets sets", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Icon(Icons.Outlined.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Compares sessions in the rolling week with a fixed target of three and shows the matching
 * volume.
 */
@Composable private fun WeeklyGoal(sessions: Int, sets: Int, volumeKg: Int, units: UnitSystem) {
    val target = 3
    Surface(Modifier.fillMaxWidth(), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("THIS WEEK", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    Text("$sessions of $target sessions", style = MaterialTheme.typography.titleLarge)
                }
                // Integer maths truncates and caps the figure: 2 sessions give 200 / 3 = 66%, and
                // 4 give 133, shown as 100%.
                Text("${(sessions * 100 / target).coerceAtMost(100)}%", style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.height(12.dp))
            // coerceIn keeps the bar full once the target is passed.
            LinearProgressIndicator({ (sessions.toFloat() / target).coerceIn(0f, 1f) }, Modifier.fillMaxWidth().height(7.dp))
            Spacer(Modifier.height(12.dp))
            Text(
                if (sessions == 0) "Complete one session to begin your weekly streak." else "$sets sets · ${compactWeight(displayWeight(volumeKg.toDouble(), units))} ${units.suffix} volume",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Horizontal strip of tappable routine cards, each passing its own routine to onStart.
 */
@Composable private fun QuickStartRow(routines: List<Routine>, onStart: (Routine) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(end = 8.dp)) {
        // Items are keyed by routine id, so the ids in the list must be distinct.
        items(routines, key = { it.id }) { routine ->
            Surface(Modifier.clickable { onStart(routine) }, shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = appCardShape, color = MaterialTheme.colorScheme.surfaceVariant) {
            Icon(Icons.Outlined.PlayArrow, null, Modifier.padding(8.dp))
                    }
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(routine.name, style = MaterialTheme.typography.titleSmall)
                        Text("${routine.exercises.size} exercises", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * Onboarding card shown before any workout exists, offering an instant session or the programs
 * screen.
 */
@Composable private fun FirstStepCard(onPrograms: () -> Unit, onQuickStart: () -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(18.dp)) {
            Text("Build your first week", style = MaterialTheme.typography.titleMedium)
            Text("Start now or create a reusable training plan.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onQuickStart, shape = appCardShape) { Text("Quick start") }
                TextButton(onPrograms) { Text("Programs") }
            }
        }
    }
}

/**
 * Built-in routines, each with weekday 0 and 3 as the second RoutineExercise argument; the last
 * entry, Full Body, is the default for the bottom button and the onboarding card.
 */
private fun quickStartRoutines() = listOf(
    Routine(
        "quick-upper",
        "Upper Body",
        weekday = 0,
        exercises = listOf("ex-1", "ex-6", "ex-12", "ex-17").map { RoutineExercise(it, 3) },
    ),
    Routine(
        "quick-lower",
        "Lower Body",
        weekday = 0,
        exercises = listOf("ex-23", "ex-26", "ex-24", "ex-30").map { RoutineExercise(it, 3) },
    ),
    Routine(
        "quick-full",
        "Full Body",
        weekday = 0,
        exercises = listOf("ex-23", "ex-1", "ex-8", "ex-26", "ex-33").map { RoutineExercise(it, 3) },
    ),
)

/**
 * Started from the readiness panel's "sore" button, passing 2, 10 and 15 to each RoutineExercise.
 */
private fun recoveryRoutine() = Routine(
    id = "quick-recovery",
    name = "Recovery Session",
    weekday = 0,
    exercises = listOf("ex-4", "ex-16", "ex-33", "ex-34").map { RoutineExercise(it, 2, 10, 15) },
)

/**
 * Values of 1000 and above become thousands with one decimal, and Locale.ROOT guarantees a dot, so
 * 2000 gives "2k" after ".0" is removed and 1540 gives "1.5k"; smaller values are truncated, so
 * 987.6 gives "987".
 */
private fun compactWeight(value: Double) = if (value >= 1000.0) "${String.format(Locale.ROOT, "%.1f", value / 1000).removeSuffix(".0")}k" else value.toInt().toString()

/**
 * Parses an ISO-8601 instant and shows it as month and day in the device's time zone; a malformed
 * string throws.
 */
private fun formatDate(value: String) = DateTimeFormatter.ofPattern("MMM d").withZone(ZoneId.systemDefault()).format(Instant.parse(value))
