/*
 * Exercises the workout screen and WorkoutViewModel under Robolectric and Compose. The UI tests
 * cache a signed-in identity, launch MainActivity and start the Full Body quick start from Today.
 * They then drive sets, the rest timer, navigation, finishing and discarding by visible text, and
 * read WorkoutRepository to check what was stored for USER. Other tests call the view model
 * directly through boundViewModel or check the pure helpers shouldPersistSetImmediately,
 * displayWeight and storeWeight. The empty compose rule launches nothing, so each test calls
 * launch itself, and it sits outside FreshApp in the rule chain.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.selnovo.nativeapp.FreshApp
import app.selnovo.nativeapp.MainActivity
import app.selnovo.nativeapp.USER
import app.selnovo.nativeapp.cacheIdentity
import app.selnovo.nativeapp.context
import app.selnovo.nativeapp.data.Program
import app.selnovo.nativeapp.data.Routine
import app.selnovo.nativeapp.data.RoutineExercise
import app.selnovo.nativeapp.data.WorkoutRepository
import app.selnovo.nativeapp.data.WorkoutSet
import app.selnovo.nativeapp.eventually
import app.selnovo.nativeapp.inDialog
import app.selnovo.nativeapp.launch
import app.selnovo.nativeapp.scrollTo
import app.selnovo.nativeapp.settle
import app.selnovo.nativeapp.shown
import app.selnovo.nativeapp.tab
import app.selnovo.nativeapp.viewModel
import app.selnovo.nativeapp.viewModels
import app.selnovo.nativeapp.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController

@RunWith(AndroidJUnit4::class)
class WorkoutTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(FreshApp())

    /**
     * Reads storage directly, so a test can check what was persisted apart from what the screen
     * shows.
     */
    private val repository = WorkoutRepository(context)

    /** Today's pinned button with nothing scheduled: the Full Body quick start. */
    private fun startFullBody(): ActivityController<MainActivity> {
        // Runs before launch so the activity starts with a signed-in identity to find.
        cacheIdentity()
        val app = launch()
        compose.waitFor("Start a workout")
        settle()
        compose.onNodeWithText("Start a workout").performClick()
        // Full Body has five exercises, which the header counts as EXERCISE n OF 5.
        compose.waitFor("EXERCISE 1 OF 5")
        return app
    }

    /**
     * Every set row has its own Weight and Reps field, so index set picks the field of the set-th
     * row in semantics order, 0 being the first.
     */
    private fun field(label: String, set: Int) = compose.onAllNodes(hasSetTextAction() and hasText(label))[set]

    private fun logFirstSet() {
        field("Weight", 0).performTextInput("60")
        field("Reps", 0).performTextInput("8")
        // The first toggleable node is taken as the first set's done toggle, and marking it done
        // is what the rest timer below waits for.
        compose.onAllNodes(isToggleable())[0].performClick()
    }

    /**
     * Counts the set rows shown, so the test can follow + Set and Remove.
     */
    private fun weightFields() = compose.onAllNodes(hasSetTextAction() and hasText("Weight")).fetchSemanticsNodes().size

    @Test
    fun logASetThenRestAndChangeTheSets() {
        startFullBody()
        compose.onNodeWithText("Barbell Full Squat").assertExists()
        compose.onNodeWithText("8-12 reps").assertExists()
        compose.onNodeWithContentDescription("Barbell Full Squat form animation").assertExists()
        logFirstSet()
        // Squats rest 180 s.
        compose.waitFor("Rest")
        // The countdown may already have ticked once when the tree is read, so both 03:00 and
        // 02:59 pass; on failure the message lists every shown text.
        assertTrue(compose.shown().toString(), compose.shown().any { it == "03:00" || it == "02:59" })
        compose.onNodeWithText("+15s").performClick()
        // +15s takes about 3:00 to 3:15, and matching only 03:1 allows for the seconds the clock
        // has moved since.
        compose.waitFor("03:1", substring = true)
        repeat(2) { compose.onNodeWithText("-15s").performClick() }
        // Two -15s taps from about 3:15 give about 2:45, hence 02:4.
        compose.waitFor("02:4", substring = true)
        compose.onNodeWithContentDescription("Stop rest").performClick()
        compose.onNodeWithText("Rest").assertDoesNotExist()
        // The first exercise starts with three sets.
        assertEquals(3, weightFields())
        compose.scrollTo("+ Set")
        compose.onNodeWithText("+ Set").performClick()
        compose.waitUntil { weightFields() == 4 }
        compose.onNodeWithText("Remove").performClick()
        compose.waitUntil { weightFields() == 3 }
        // Adding and removing a set (3 to 4 to 3 fields) leaves the total at 15, one of them done.
        compose.onNodeWithText("1 of 15 sets", substring = true).assertExists()
    }

    @Test
    fun editsSurviveLeavingAndShowInPoundsOnReturn() {
        val app = startFullBody()
        logFirstSet()
        compose.scrollTo("Form notes")
        compose.onNode(hasSetTextAction() and hasText("Cues, pain points, image notes")).performTextInput("Knees out")
        // Pausing and stopping should save the typed note, and eventually polls storage until it
        // is there before the activity is destroyed.
        app.pause().stop()
        eventually { runBlocking { repository.active(USER).first()?.exercises?.first()?.notes } == "Knees out" }
        app.destroy()
        // The fresh activity must find the stored active workout and offer to resume it.
        launch()
        compose.waitFor("Resume Full Body")
        compose.tab("Profile").performClick()
        compose.onNodeWithText("Units").performClick()
        compose.onNodeWithText("Pounds").performClick()
        compose.tab("Today").performClick()
        compose.onNodeWithText("Resume Full Body").performClick()
        // 60 kg shown in pounds is 60 / 0.45359237 ≈ 132.277357308.
        compose.waitFor("132.277357308")
        compose.scrollTo("Form notes")
        compose.waitFor("Knees out")
    }

    @Test
    fun decimalWeightsTypedKeyByKeyStayAsTyped() {
        val app = startFullBody()
        "72.5".forEach { field("Weight", 0).performTextInput("$it") }
        compose.onNode(hasSetTextAction() and hasText("72.5")).assertExists()
        // Switches units on the activity's SettingsViewModel directly instead of through the
        // Profile screen.
        androidx.lifecycle.ViewModelProvider(app.get())[SettingsViewModel::class.java].setUnits(UnitSystem.Pounds)
        // 72.5 kg in pounds is 72.5 / 0.45359237 ≈ 159.835.
        compose.waitFor("159.835", substring = true)
        "9.1".forEach { field("Weight", 1).performTextInput("$it") }
        compose.onNode(hasSetTextAction() and hasText("9.1")).assertExists()
        val sets = viewModel(app).state.value.workout!!.exercises[0].sets
        // The first set keeps 72.5 kg after the switch, while 9.1 typed in pounds is stored as
        // kilograms through storeWeight.
        assertEquals(listOf(72.5, storeWeight(9.1, UnitSystem.Pounds)), sets.take(2).map { it.weight })
    }

    @Test
    fun moveBetweenExercisesAndFinishIntoHistory() {
        startFullBody()
        compose.onNodeWithText("Next exercise").performClick()
        compose.waitFor("EXERCISE 2 OF 5")
        compose.onNodeWithContentDescription("Previous").performClick()
        compose.waitFor("EXERCISE 1 OF 5")
        for (next in 2..5) {
            settle()
            compose.onNodeWithText("Next exercise").performClick()
            compose.waitFor("EXERCISE $next OF 5")
        }
        // Finish stays disabled until at least one set is done.
        compose.onNodeWithText("Finish workout").assertIsNotEnabled()
        logFirstSet()
        compose.onNodeWithText("Finish workout").assertIsEnabled().performClick()
        compose.inDialog("1 of 15 sets are complete. Your session will be added to Progress.").assertExists()
        compose.inDialog("Finish").performClick()
        compose.waitFor("Start a workout")
        compose.tab("Progress").performClick()
        // One set of 60 kg × 8 reps gives the 480 kg total.
        compose.waitFor("1 sets · 480 kg · 0 min")
        // Finishing leaves no active workout in storage.
        assertNull(runBlocking { repository.active(USER).first() })
    }

    @Test
    fun discardAsksFromTheCloseButtonAndSystemBack() {
        val app = startFullBody()
        compose.onNodeWithContentDescription("Abandon workout").performClick()
        // The abandon dialog offers Cancel, not Keep going.
        compose.inDialog("Keep going").assertDoesNotExist()
        compose.inDialog("Cancel").performClick()
        compose.onNodeWithText("EXERCISE 1 OF 5").assertExists()
        // System back goes through the dispatcher and should raise the same discard dialog.
        app.get().onBackPressedDispatcher.onBackPressed()
        compose.inDialog("Discard workout").performClick()
        compose.waitFor("Start a workout")
        compose.onNodeWithText("EXERCISE 1 OF 5").assertDoesNotExist()
        assertNull(runBlocking { repository.active(USER).first() })
    }

    @Test
    fun theShownExerciseIsClampedToTheLastOne() {
        val app = startFullBody()
        // Index 99 is past the five exercises, so the screen shows the last one.
        viewModel(app).selectExercise(99)
        compose.waitFor("EXERCISE 5 OF 5")
        compose.onNodeWithText("Plank").assertExists()
    }

    @Test
    fun anEditStillWaitingToSaveIsSavedWhenTheViewModelIsCleared() {
        val viewModel = boundViewModel()
        // A weight-only change is not saved at once (see onlyDoneChangesSaveAtOnce), so only
        // clearing the view models can save it.
        viewModel.updateSet(0, 0) { it.copy(weight = 55.0) }
        viewModels.clear()
        eventually { runBlocking { repository.active(USER).first() }?.exercises?.first()?.sets?.first()?.weight == 55.0 }
    }

    @Test
    fun restStartsOnlyWhenASetBecomesDone() {
        val viewModel = boundViewModel()
        viewModel.updateSet(0, 0) { it.copy(weight = 50.0) }
        assertNull(viewModel.state.value.restEndsAt)
        viewModel.updateSet(0, 0) { it.copy(done = true) }
        // The rest end time is set only when done turns true.
        assertNotNull(viewModel.state.value.restEndsAt)
        viewModel.clearRest()
        viewModel.updateSet(0, 0) { it.copy(reps = 9) }
        // The set is already done, so changing its reps does not restart rest.
        assertNull(viewModel.state.value.restEndsAt)
    }

    @Test
    fun setsAreCopiedOnAddAndOneIsAlwaysKept() {
        val viewModel = boundViewModel()
        viewModel.updateSet(0, 0) { it.copy(weight = 70.0, reps = 6) }
        viewModel.addSet(0)
        // The added set copies the previous set's weight and reps.
        assertEquals(WorkoutSet(70.0, 6), viewModel.state.value.workout!!.exercises[0].sets[1])
        viewModel.removeSet(0, 1)
        viewModel.removeSet(0, 0)
        // Two sets, remove index 1, then index 0: the last remove is refused, so one set is left.
        assertEquals(1, viewModel.state.value.workout!!.exercises[0].sets.size)
    }

    @Test
    fun onlyDoneChangesSaveAtOnce() {
        assertTrue(shouldPersistSetImmediately(WorkoutSet(), WorkoutSet(done = true)))
        // A done change in either direction saves at once; a weight or reps change alone does not.
        assertTrue(shouldPersistSetImmediately(WorkoutSet(done = true), WorkoutSet(done = false)))
        assertFalse(shouldPersistSetImmediately(WorkoutSet(), WorkoutSet(weight = 60.0, reps = 8)))
    }

    @Test
    fun weightsConvertBothWays() {
        assertEquals(132.277357308, displayWeight(60.0, UnitSystem.Pounds), 1e-9)
        assertEquals(60.0, storeWeight(132.277357308, UnitSystem.Pounds), 1e-9)
        // Kilograms pass through unchanged, which the 0.0 delta checks exactly.
        assertEquals(60.0, displayWeight(60.0, UnitSystem.Kilograms), 0.0)
        assertEquals(60.0, storeWeight(60.0, UnitSystem.Kilograms), 0.0)
    }

    /**
     * Asks the activity's ViewModelProvider, so this is the same instance the screen is using.
     */
    private fun viewModel(app: ActivityController<MainActivity>) =
        androidx.lifecycle.ViewModelProvider(app.get())[WorkoutViewModel::class.java]

    // One exercise with one set, started for the signed-in user.
    private fun boundViewModel() = viewModel<WorkoutViewModel>().apply {
        // Binds to USER before start, so the started workout is saved for that user.
        bind(USER)
        start(Program(name = "Plan"), Routine(name = "Solo", weekday = 0, exercises = listOf(RoutineExercise("ex-1", sets = 1))))
    }
}
