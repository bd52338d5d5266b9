/*
 * Starts MainActivity under Robolectric, either as a signed-in user through a cached identity or
 * without one, and checks the screens a user sees. These are the landing page, the four tabs, the
 * tutorial and its stored completion, readiness saved per day, starting sessions, name fallbacks,
 * and the light and dark colours. Restarts destroy the activity and launch a new one, so anything
 * that survives has been read back from storage.
 */
package app.selnovo.nativeapp.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.selnovo.nativeapp.FreshApp
import app.selnovo.nativeapp.MainActivity
import app.selnovo.nativeapp.USER
import app.selnovo.nativeapp.cacheIdentity
import app.selnovo.nativeapp.context
import app.selnovo.nativeapp.data.SelnoVoDatabase
import app.selnovo.nativeapp.eventually
import app.selnovo.nativeapp.launch
import app.selnovo.nativeapp.settle
import app.selnovo.nativeapp.tab
import app.selnovo.nativeapp.viewModel
import app.selnovo.nativeapp.waitFor
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class AppTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(FreshApp())

    @Test
    fun signedOutStartShowsTheLandingPage() {
        launch()
        compose.waitFor("BEGIN TRAINING")
        compose.onNodeWithText("TRAIN WITH\nPURPOSE.").assertExists()
    }

    @Test
    fun bottomBarSwitchesBetweenTheFourScreens() {
        cacheIdentity()
        launch()
        compose.waitFor("Ready, Ada?")
        compose.tab("Program").performClick()
        compose.onNodeWithText("Programs").assertExists()
        compose.tab("Progress").performClick()
        compose.onNodeWithText("Training trends and history").assertExists()
        compose.tab("Profile").performClick()
        compose.onNodeWithText("Preferences").assertExists()
        compose.tab("Today").performClick()
        compose.onNodeWithText("Ready, Ada?").assertExists()
    }

    @Test
    fun tutorialHighlightsItsFiveTargetsAcrossTheTabsOnce() {
        // tutorialDone = false stores the tutorial flag as not done for USER, so the tutorial
        // opens on launch.
        cacheIdentity(tutorialDone = false)
        val app = launch()
        val steps = listOf(
            "today_workout" to "This is today’s focus.",
            "today_readiness" to "Tell me how you feel.",
            "programs_header" to "Build your training plan.",
            "progress_header" to "See the work add up.",
            "profile_header" to "Make SelnoVo yours.",
        )
        steps.forEachIndexed { index, (target, title) ->
            compose.waitFor(title)
            // Each step waits until its target has registered a laid-out height above zero, so
            // Next is not tapped before the highlight has something to point at.
            compose.waitUntil(5_000) { (TutorialTargetRegistry.targets[target]?.height ?: 0f) > 0f }
            // The fifth step shows Finish in place of Next.
            compose.onNodeWithText(if (index == steps.lastIndex) "Finish" else "Next").performClick()
        }
        compose.onNodeWithText("Preferences").assertExists()
        compose.onNodeWithText("Make SelnoVo yours.").assertDoesNotExist()
        // recreate rebuilds the activity, so the step counter staying away shows that the
        // completion was stored.
        app.recreate()
        compose.waitFor("Preferences")
        compose.onNodeWithText("SELNOVO · 1/5").assertDoesNotExist()
    }

    @Test
    fun skipEndsTheTutorialForThatUser() {
        cacheIdentity(tutorialDone = false)
        val app = launch()
        compose.waitFor("SELNOVO · 1/5")
        compose.onNodeWithText("Skip").performClick()
        compose.onNodeWithText("SELNOVO · 1/5").assertDoesNotExist()
        restart(app)
        compose.waitFor("Ready, Ada?")
        compose.onNodeWithText("SELNOVO · 1/5").assertDoesNotExist()
        // Read through a view model built by the app's own factory, the flag for USER is now set.
        assertTrue(viewModel<SettingsViewModel>().hasCompletedTutorial(USER))
    }

    @Test
    fun todaySavesReadinessForTheDayAndStartsSessions() {
        cacheIdentity()
        val app = launch()
        compose.waitFor("Ready, Ada?")
        compose.onNodeWithText("Build your first week").assertExists()
        // Each readiness choice swaps the advice shown below it.
        compose.onNodeWithText("Steady").performClick()
        compose.onNodeWithText("Train with control").assertExists()
        compose.onNodeWithText("Strong").performClick()
        compose.onNodeWithText("Push with intent").assertExists()
        // Read back from the database by a new activity and view model.
        eventually { readiness() != null }
        restart(app)
        compose.waitFor("Push with intent")
        compose.onNodeWithText("Recover").performClick()
        compose.onNodeWithText("Reduce the load").assertExists()
        // The new choice is written before the session starts; settle then lets the screen's
        // pending updates land before the tap.
        eventually { readiness()?.json?.contains("sore") == true }
        settle()
        // The clickable control beside the advice starts the session it suggests, here a
        // four-exercise Recovery Session.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Reduce the load"))).performClick()
        compose.waitFor("EXERCISE 1 OF 4")
        compose.waitFor("Recovery Session")
    }

    @Test
    fun quickStartOpensItsWorkout() {
        cacheIdentity()
        launch()
        compose.waitFor("Upper Body")
        settle()
        compose.onNodeWithText("Upper Body").performClick()
        compose.waitFor("EXERCISE 1 OF 4")
        compose.onNodeWithText("Barbell Bench Press").assertExists()
    }

    @Test
    fun namesFallBackToAthleteAndInitials() {
        cacheIdentity(name = null)
        val app = launch()
        // With no name cached, the greeting falls back to Athlete and the profile to "SelnoVo
        // athlete".
        compose.waitFor("Ready, Athlete?")
        compose.tab("Profile").performClick()
        compose.onNodeWithText("RM").assertExists()
        compose.onNodeWithText("SelnoVo athlete").assertExists()
        app.pause().stop().destroy()
        // Spaces around and between words are ignored: the greeting takes the first word as typed,
        // ada, and the initials come from the first two words, AL.
        cacheIdentity(name = "  ada  lovelace byron ")
        launch()
        compose.waitFor("Ready, ada?")
        compose.tab("Profile").performClick()
        compose.onNodeWithText("AL").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun appearanceChangesTheColours() {
        cacheIdentity()
        val app = launch()
        compose.waitFor("Ready, Ada?")
        compose.tab("Profile").performClick()
        compose.onNodeWithText("Appearance").performClick()
        compose.onNodeWithText("Dark").performClick()
        compose.waitForIdle()
        assertEquals(0x0A, Color.red(background(app)))
        compose.onNodeWithText("Appearance").performClick()
        compose.onNodeWithText("Light").performClick()
        compose.waitForIdle()
        assertEquals(0xF7, Color.red(background(app)))
    }

    /**
     * Reads the readiness record straight from the database, by user, the "recovery" store and
     * today's ISO date as record id; it is null until saved.
     */
    private fun readiness() = runBlocking { SelnoVoDatabase.get(context).dao().record(USER, "recovery", LocalDate.now().toString()) }

    private fun restart(app: ActivityController<MainActivity>) {
        app.pause().stop().destroy()
        launch()
    }

    // The colour of the screen's background, just above the bottom bar's left end.
    private fun background(app: ActivityController<MainActivity>): Int {
        val view = app.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The sample is 4 px from the left edge, at half the view's height.
        return bitmap.getPixel(4, view.height / 2)
    }
}
