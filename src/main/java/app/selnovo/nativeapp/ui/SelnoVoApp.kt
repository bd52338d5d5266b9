/*
 * Chooses the top-level screen from the auth state and, once the user is signed in, hosts the four
 * tabs. SelnoVoApp shows the launch screen until auth loading first finishes, then either the
 * public entry or MainApp. MainApp binds its four view models to the user id and keeps the
 * selected route and the workout overlay flag in saveable state. It draws WorkoutScreen and the
 * first-run tutorial above the Scaffold. Routes are plain strings, so a saved route survives
 * recreation and is mapped back to its Destination through destinations.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ShowChart
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.selnovo.nativeapp.auth.AuthUiState
import app.selnovo.nativeapp.auth.AuthViewModel

/**
 * The one card shape of the app.
 */
val appCardShape = RoundedCornerShape(18.dp)

/**
 * Closed set, so a `when` over Destination needs no else branch. The Programs route is plural but
 * its label is singular.
 */
private sealed class Destination(
    val route: String,
    val label: String,
    val icon: ImageVector
) {
    data object Today : Destination("today", "Today", Icons.Outlined.Home)
    data object Programs : Destination("programs", "Program", Icons.Outlined.MenuBook)
    data object Progress : Destination("progress", "Progress", Icons.Outlined.ShowChart)
    data object Profile : Destination("profile", "Profile", Icons.Outlined.Person)
}

/**
 * The list order is the order of the items in the bottom bar.
 */
private val destinations = listOf(Destination.Today, Destination.Programs, Destination.Progress, Destination.Profile)

/**
 * The auth state decides: the launch screen until the session is first settled, then the public
 * entry when signed out or the main app when signed in.
 */
@Composable
fun SelnoVoApp(settings: SettingsViewModel) {
    // Scoped to the nearest ViewModelStoreOwner, so recompositions get the same AuthViewModel.
    val authViewModel: AuthViewModel = viewModel()
    val auth by authViewModel.state.collectAsStateWithLifecycle()
    // Later loading phases are a sign-in in flight, shown as busy on the sign-in page.
    var settled by rememberSaveable { mutableStateOf(false) }
    // Restarts whenever loading changes, and settled never goes back to false. Trace: loading is
    // true at start, so the launch screen shows. It turns false while signed out, so settled
    // becomes true and the public entry shows. A sign-in then sets loading true again, which keeps
    // the public entry up with busy shown.
    LaunchedEffect(auth.loading) { if (!auth.loading) settled = true }
    // Copied to a local so that the null check in the when lets MainApp take it as a non-null
    // String.
    val userId = auth.userId
    when {
        // Checked first, so a signed-in user reaches MainApp even before settled has turned true.
        auth.authenticated && userId != null -> MainApp(userId, auth, settings, authViewModel)
        !settled -> SelnoVoLaunchScreen()
        else -> PublicEntryScreen(busy = auth.loading, error = auth.error, onGoogleSignIn = authViewModel::signInWithGoogle)
    }
}

@Composable
private fun MainApp(userId: String, auth: AuthUiState, settings: SettingsViewModel, authViewModel: AuthViewModel) {
    val programsViewModel: ProgramsViewModel = viewModel()
    val progressViewModel: ProgressViewModel = viewModel()
    val todayViewModel: TodayViewModel = viewModel()
    val workoutViewModel: WorkoutViewModel = viewModel()
    // Runs once per user id. A different id restarts the effect and binds all four view models
    // again.
    LaunchedEffect(userId) {
        programsViewModel.bind(userId)
        progressViewModel.bind(userId)
        todayViewModel.bind(userId)
        workoutViewModel.bind(userId)
    }
    val units by settings.units.collectAsStateWithLifecycle()
    val appearance by settings.appearance.collectAsStateWithLifecycle()
    val programs by programsViewModel.state.collectAsStateWithLifecycle()
    val progress by progressViewModel.state.collectAsStateWithLifecycle()
    // Saved as the route string, starting on Today.
    var route by rememberSaveable { mutableStateOf(Destination.Today.route) }
    var workoutOpen by rememberSaveable { mutableStateOf(false) }
    // Not saveable: it is read from settings again whenever userId changes or the state is
    // recreated.
    var tutorial by remember(userId) { mutableStateOf(!settings.hasCompletedTutorial(userId)) }

    // A Box, so that the workout and tutorial drawn after the Scaffold sit on top of it.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            bottomBar = {
                NavigationBar {
                    destinations.forEach { destination ->
                        NavigationBarItem(
                            selected = route == destination.route,
                            onClick = { route = destination.route },
                            icon = { Icon(destination.icon, contentDescription = null) },
                            label = { Text(destination.label) },
                        )
                    }
                }
            },
        ) { padding ->
            Box(Modifier.padding(padding)) {
                // first throws if no destination has this route, so every value assigned to route
                // must be one of the Destination routes.
                when (destinations.first { it.route == route }) {
                    Destination.Today -> TodayScreen(
                        name = auth.displayName,
                        programs = programs.programs,
                        workouts = progress.workouts,
                        workoutViewModel = workoutViewModel,
                        todayViewModel = todayViewModel,
                        units = units,
                        onWorkout = { workoutOpen = true },
                        onPrograms = { route = Destination.Programs.route },
                        onProgress = { route = Destination.Progress.route },
                    )
                    // The workout is started in its view model before the overlay opens, so
                    // WorkoutScreen appears with the chosen day.
                    Destination.Programs -> ProgramsScreen(
                        viewModel = programsViewModel,
                        onStart = { program, routine ->
                            workoutViewModel.start(program, routine)
                            workoutOpen = true
                        },
                    )
                    Destination.Progress -> ProgressScreen(progressViewModel, units)
                    Destination.Profile -> ProfileScreen(
                        displayName = auth.displayName,
                        email = auth.email,
                        avatarUrl = auth.avatarUrl,
                        units = units,
                        appearance = appearance,
                        pendingChanges = programs.pending,
                        onUnits = settings::setUnits,
                        onAppearance = settings::setAppearance,
                        onSignOut = authViewModel::signOut,
                    )
                }
            }
        }
        // Covers the tabs until onClose, and the bottom bar is hidden beneath it as well.
        if (workoutOpen) WorkoutScreen(workoutViewModel, units, onClose = { workoutOpen = false })
        // Drawn last, so the tutorial sits above even an open workout. Finishing it records
        // completion for this user and hides it.
        if (tutorial) {
            NewUserTutorial(
                onNavigate = { route = it },
                onComplete = {
                    settings.completeTutorial(userId)
                    tutorial = false
                },
            )
        }
    }
}
