/*
 * Covers the Program tab and ProgramsViewModel. It creates a program and a day in the UI and
 * starts that day from Today, activates and deletes programs with confirmation, and checks the
 * reps steppers' bounds and the moveUp and moveDown index helpers. It also checks how saveRoutine
 * and activate write to storage. UI tests seed a signed-in user through openPrograms; view-model
 * tests bind a view model made by the app's own factory to USER and wait on its state with
 * eventually.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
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
import app.selnovo.nativeapp.data.ProgramRepository
import app.selnovo.nativeapp.data.Routine
import app.selnovo.nativeapp.data.SelnoVoDatabase
import app.selnovo.nativeapp.data.WorkoutRepository
import app.selnovo.nativeapp.eventually
import app.selnovo.nativeapp.inDialog
import app.selnovo.nativeapp.launch
import app.selnovo.nativeapp.scrollTo
import app.selnovo.nativeapp.settle
import app.selnovo.nativeapp.tab
import app.selnovo.nativeapp.viewModel
import app.selnovo.nativeapp.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController

@RunWith(AndroidJUnit4::class)
class ProgramsTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(FreshApp())

    /**
     * Returns the controller, so a test can destroy the activity and open the tab again in a new
     * one.
     */
    private fun openPrograms(): ActivityController<MainActivity> {
        cacheIdentity()
        val app = launch()
        compose.waitFor("Ready, Ada?")
        compose.tab("Program").performClick()
        return app
    }

    private fun pick(name: String) {
        compose.scrollTo(name)
        // Matches by substring, so the row is found even when its text holds more than the name.
        compose.onNodeWithText(name, substring = true).performClick()
    }

    @Test
    fun planADayAndStartItFromToday() {
        openPrograms()
        compose.onNode(hasSetTextAction() and hasText("New program")).performTextInput("Push Pull")
        compose.onNodeWithText("Create").performClick()
        // A program created here is listed as the active one.
        compose.waitFor("Custom · Active")
        compose.onNodeWithText("Add day").performClick()
        compose.onNode(hasSetTextAction() and hasText("Day name")).performTextInput("Push")
        pick("Barbell Bench Press")
        pick("Incline Dumbbell Press")
        pick("Triceps Pushdown")
        compose.scrollTo("Save day")
        // The second exercise moves up; the first row's steppers then set it to 4 sets of 6-10.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Incline Dumbbell Press")), useUnmergedTree = true)[0].performClick()
        compose.onAllNodesWithContentDescription("More Sets")[0].performClick()
        // Two steps down on each bound take the reps from 8-12 to 6-10, the range checked on the
        // workout screen.
        repeat(2) { compose.onAllNodesWithContentDescription("Fewer Min")[0].performClick() }
        repeat(2) { compose.onAllNodesWithContentDescription("Fewer Max")[0].performClick() }
        compose.onNodeWithText("Save day").performClick()
        compose.waitFor("3 exercises", substring = true)
        compose.tab("Today").performClick()
        settle()
        // Today offers the saved day by name; settle first lets the program's new state reach the
        // screen.
        compose.onNodeWithText("Start Push").performClick()
        compose.waitFor("EXERCISE 1 OF 3")
        compose.onNodeWithText("6-10 reps").assertExists()
        val workout = runBlocking { WorkoutRepository(context).active(USER).first()!! }
        // The stored workout keeps the edited order (Incline Dumbbell Press, Barbell Bench Press,
        // Triceps Pushdown) and gives the first exercise the extra set: 4 against 3.
        assertEquals(listOf("ex-2", "ex-1", "ex-17"), workout.exercises.map { it.exerciseId })
        assertEquals(listOf(4, 3, 3), workout.exercises.map { it.sets.size })
    }

    @Test
    fun activateAnotherProgramThenDeleteItAfterConfirming() {
        runBlocking {
            // Seeded before launch, so the tab opens with Push Pull active and only Upper Lower
            // showing Activate.
            ProgramRepository(context).save(USER, Program(name = "Push Pull", active = true))
            ProgramRepository(context).save(USER, Program(name = "Upper Lower"))
        }
        val app = openPrograms()
        compose.waitFor("Upper Lower")
        compose.onNodeWithText("Activate").performClick()
        // Push Pull gaining an Activate button shows it lost its active mark.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Activate") and hasAnySibling(hasText("Push Pull"))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Custom · Active") and hasAnySibling(hasText("Upper Lower"))).assertExists()
        compose.onNodeWithContentDescription("Delete Upper Lower").performClick()
        compose.inDialog("Delete").performClick()
        compose.waitUntil { compose.onAllNodes(hasText("Upper Lower")).fetchSemanticsNodes().isEmpty() }
        app.pause().stop().destroy()
        // A fresh activity shows that the deletion was stored, not only removed from the screen.
        openPrograms()
        compose.waitFor("Push Pull")
        compose.onNodeWithText("Upper Lower").assertDoesNotExist()
    }

    @Test
    fun repsStepperKeepsMinAtOrBelowMax() {
        openPrograms()
        // Saved after launch, so the program reaches the open tab through its stored data; Add day
        // appears once it has.
        runBlocking { ProgramRepository(context).save(USER, Program(name = "Solo", active = true)) }
        compose.waitFor("Add day")
        compose.onNodeWithText("Add day").performClick()
        pick("Plank")
        compose.scrollTo("Save day")
        // 8-12 to start: four steps up bring min to max, and neither can pass the other.
        repeat(4) { compose.onNodeWithContentDescription("More Min").performClick() }
        compose.onNodeWithContentDescription("More Min").assertIsNotEnabled()
        compose.onNodeWithContentDescription("Fewer Max").assertIsNotEnabled()
    }

    @Test
    fun moveUpAndDownLeaveTheEndsInPlace() {
        val items = listOf("a", "b", "c")
        // The receiver is the index being moved; the first cannot go up and the last cannot go
        // down, so both calls return the list unchanged.
        assertEquals(items, 0.moveUp(items))
        assertEquals(items, 2.moveDown(items))
        assertEquals(listOf("b", "a", "c"), 1.moveUp(items))
        assertEquals(listOf("a", "c", "b"), 1.moveDown(items))
    }

    @Test
    fun savingADayReplacesItInPlaceOrAppendsIt() {
        val viewModel = viewModel<ProgramsViewModel>().apply { bind(USER) }
        val program = Program(name = "Plan")
        val push = Routine(name = "Push", weekday = 1)
        val pull = Routine(name = "Pull", weekday = 3)
        // The program was never saved; saveRoutine stores it with its first day.
        viewModel.saveRoutine(program, push)
        eventually { viewModel.state.value.programs.firstOrNull()?.days?.size == 1 }
        // Passing the program from the current state carries the days already saved.
        viewModel.saveRoutine(viewModel.state.value.programs.first(), pull)
        eventually { viewModel.state.value.programs.first().days.size == 2 }
        // A copy of push keeps its id, so it replaces the first day in place instead of appending
        // a third.
        viewModel.saveRoutine(viewModel.state.value.programs.first(), push.copy(name = "Push heavy"))
        eventually { viewModel.state.value.programs.first().days.first().name == "Push heavy" }
        assertEquals(listOf("Push heavy", "Pull"), viewModel.state.value.programs.first().days.map { it.name })
    }

    @Test
    fun activateSavesOnlyTheProgramsThatChange() {
        val repository = ProgramRepository(context)
        val dao = SelnoVoDatabase.get(context).dao()
        val first = Program(name = "First", active = true)
        val second = Program(name = "Second")
        val third = Program(name = "Third")
        runBlocking { listOf(first, second, third).forEach { repository.save(USER, it) } }
        // updatedAt per record id, captured before the view model touches anything.
        val before = runBlocking { dao.records(USER, "programs").associate { it.recordId to it.updatedAt } }
        val viewModel = viewModel<ProgramsViewModel>().apply { bind(USER) }
        eventually { viewModel.state.value.programs.size == 3 }
        // A few milliseconds pass, so a rewritten record's updatedAt can differ from the seeded
        // one.
        Thread.sleep(5)
        viewModel.activate(second)
        eventually { viewModel.state.value.programs.filter { it.active }.map { it.id } == listOf(second.id) }
        val after = runBlocking { dao.records(USER, "programs").associate { it.recordId to it.updatedAt } }
        // Third stays inactive and keeps its timestamp; First loses its active mark and Second
        // gains it, so both are rewritten.
        assertEquals(before[third.id], after[third.id])
        assertNotEquals(before[first.id], after[first.id])
        assertNotEquals(before[second.id], after[second.id])
    }
}
