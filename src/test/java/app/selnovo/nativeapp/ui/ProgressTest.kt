/*
 * Seeds three finished workouts straight into the workouts store for USER. It then checks the
 * Progress tab's range and muscle filters, its summary tiles, and the workout detail with its
 * confirmed delete. It also checks that switching to pounds changes each weight shown on Today and
 * Progress.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.selnovo.nativeapp.FreshApp
import app.selnovo.nativeapp.USER
import app.selnovo.nativeapp.cacheIdentity
import app.selnovo.nativeapp.context
import app.selnovo.nativeapp.data.CacheRecordEntity
import app.selnovo.nativeapp.data.SelnoVoDatabase
import app.selnovo.nativeapp.data.Workout
import app.selnovo.nativeapp.data.WorkoutExercise
import app.selnovo.nativeapp.data.WorkoutSet
import app.selnovo.nativeapp.inDialog
import app.selnovo.nativeapp.launch
import app.selnovo.nativeapp.scrollTo
import app.selnovo.nativeapp.tab
import app.selnovo.nativeapp.waitFor
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProgressTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(FreshApp())

    /** Push today (two done sets of 60 × 8, one not done), Legs 10 days ago, Pull 40 days ago. */
    @Before
    fun finishedWorkouts() = runBlocking {
        // The third set is not done, so it adds nothing to the counts or volume checked below.
        finished("Push", 0, "ex-1", WorkoutSet(60.0, 8, done = true), WorkoutSet(60.0, 8, done = true), WorkoutSet(40.0, 8))
        finished("Legs", 10, "ex-23", WorkoutSet(100.0, 5, done = true))
        finished("Pull", 40, "ex-6", WorkoutSet(50.0, 10, done = true))
        cacheIdentity()
    }

    private suspend fun finished(name: String, daysAgo: Long, exerciseId: String, vararg sets: WorkoutSet) {
        // A minute before now minus daysAgo days, as an ISO-8601 instant; it also serves as the
        // record's updated time.
        val completedAt = Instant.now().minus(daysAgo, ChronoUnit.DAYS).minusSeconds(60).toString()
        // Workout id, day id and record id are all the name, so each workout is one row.
        val workout = Workout(
            id = name, programId = "p", dayId = name, name = name, completedAt = completedAt, duration = 1_800,
            exercises = listOf(WorkoutExercise(exerciseId, sets.toList(), rest = 90, minReps = 8, maxReps = 12)),
        )
        SelnoVoDatabase.get(context).dao().saveLocal(
            CacheRecordEntity(USER, "workouts", name, Json.encodeToString(Workout.serializer(), workout), completedAt),
        )
    }

    @Test
    fun rangeAndMuscleFiltersNarrowTheHistory() {
        launch()
        compose.waitFor("Ready, Ada?")
        compose.tab("Progress").performClick()
        // With no range picked, Pull, 40 days back, is left out, so 2 are shown.
        compose.waitFor("2 shown")
        compose.onNodeWithText("Volume per completed session").assertExists()
        compose.onNodeWithText("7D").performClick()
        // Legs, 10 days back, falls outside 7D.
        compose.waitFor("1 shown")
        compose.onNodeWithText("Legs").assertDoesNotExist()
        // The range's All, not the muscle chip's.
        compose.onAllNodesWithText("All")[0].performClick()
        compose.scrollTo("Pull")
        compose.onNodeWithText("3 shown").assertDoesNotExist()
        compose.scrollTo("Chest")
        // The muscle chip keeps Push, whose exercise matches Chest, and drops Pull.
        compose.onNodeWithText("Chest").performClick()
        compose.waitFor("1 shown")
        compose.onNodeWithText("Pull").assertDoesNotExist()
        compose.onNodeWithText("Push").assertExists()
    }

    @Test
    fun tilesDetailsAndDeleteWithConfirmation() {
        launch()
        compose.waitFor("Ready, Ada?")
        compose.tab("Progress").performClick()
        // 30 days: Push and Legs, 3 done sets, 960 + 500 kg, 30 + 30 minutes, best 100 kg.
        compose.waitFor("2 shown")
        // Sets: 2 + 1 = 3. Volume: 2 × 60 × 8 = 960 plus 100 × 5 = 500 gives 1,460, shown as 1.5k.
        // Duration: 2 × 1,800 s = 60m. Best load: 100.
        compose.onNodeWithText("3").assertExists()
        compose.onNodeWithText("1.5k").assertExists()
        compose.onNodeWithText("60m").assertExists()
        compose.onNodeWithText("100").assertExists()
        compose.onNodeWithText("Push").performClick()
        compose.waitFor("Barbell Bench Press")
        // The detail lists only the done sets, joined by " · ".
        compose.onNodeWithText("60 kg × 8 · 60 kg × 8").assertExists()
        compose.onNodeWithText("Delete workout").performClick()
        compose.inDialog("Delete Push?").assertExists()
        compose.inDialog("Delete").performClick()
        compose.waitFor("1 shown")
        compose.onNodeWithText("Push").assertDoesNotExist()
    }

    @Test
    fun poundsChangeEveryShownWeight() {
        launch()
        compose.waitFor("Ready, Ada?")
        // This week: Push alone, its 2 done sets of 60 × 8.
        compose.waitFor("1 of 3 sessions")
        compose.waitFor("2 sets · 960 kg volume")
        compose.tab("Profile").performClick()
        compose.onNodeWithText("Units").performClick()
        compose.onNodeWithText("Pounds").performClick()
        compose.tab("Today").performClick()
        // 960 kg × 2.20462262 ≈ 2,116 lb, shown as 2.1k.
        compose.waitFor("2 sets · 2.1k lb volume")
        compose.tab("Progress").performClick()
        // The best load of 100 kg in pounds, 220.46226218, is printed unrounded; each 60 kg set
        // reads 132.277357308 lb in the detail.
        compose.waitFor("220.46226218")
        compose.onNodeWithText("best load lb").assertExists()
        compose.onNodeWithText("Push").performClick()
        compose.waitFor("132.277357308 lb × 8 · 132.277357308 lb × 8")
    }
}
