package app.selnovo.nativeapp.auth

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.selnovo.nativeapp.FreshApp
import app.selnovo.nativeapp.context
import app.selnovo.nativeapp.eventually
import app.selnovo.nativeapp.inDialog
import app.selnovo.nativeapp.launch
import app.selnovo.nativeapp.shown
import app.selnovo.nativeapp.standin.AuthStandIn
import app.selnovo.nativeapp.tab
import io.github.jan.supabase.auth.auth
import app.selnovo.nativeapp.waitFor
import java.net.HttpURLConnection
import java.net.URL
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SignInTest {
    private val compose = createEmptyComposeRule()

    /**
     * The compose rule is outermost, so FreshApp's cleanup destroys the activities while that rule
     * is still in place.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(compose).around(FreshApp())

    private lateinit var standIn: AuthStandIn

    @Before
    fun startStandIn() {
        standIn = AuthStandIn.start()
    }

    @After
    fun stopStandIn() = standIn.close()

    /** CONTINUE WITH GOOGLE, then the browser's visit of the authorize URL: the callback it redirects to. */
    private fun continueWithGoogle(): String {
        compose.waitFor("Sign In")
        compose.onNodeWithText("Sign In").performClick()
        compose.onNodeWithText("CONTINUE WITH GOOGLE").performClick()
        val application = shadowOf(context as android.app.Application)
        // Robolectric records the activity the app starts for the URL instead of opening a
        // browser; the test polls for it, then takes it off the queue.
        compose.waitUntil(10_000) { application.peekNextStartedActivity() != null }
        val view = application.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        val authorize = view.data.toString()
        assertTrue(authorize, authorize.startsWith("https://127.0.0.1:54321/auth/v1/authorize?provider=google"))
        val visit = URL(authorize).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header, the app's callback, can
        // be read here.
        visit.instanceFollowRedirects = false
        assertEquals(302, visit.responseCode)
        return visit.getHeaderField("Location")
    }

    @Test
    fun callbackToTheRunningAppSignsInUntilSignOut() {
        val activity = launch()
        val callback = continueWithGoogle()
        assertTrue(callback, callback.startsWith("app.selnovo.nativeapp://login-callback?code="))
        // The callback reaches the activity that is already running, through its new-intent path.
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        compose.waitFor("Ready, Ada?")
        // No identity was cached for this user, so the tutorial opens after sign-in and is skipped
        // here.
        compose.onNodeWithText("Skip").performClick()
        compose.tab("Profile").performClick()
        compose.waitFor("Ada Lovelace")
        compose.waitFor("ada@example.com")
        // A stored session past its lifetime, as the client finds it on a later start, is renewed.
        val auth = SelnoVoSupabase.client.auth
        val issued = auth.currentSessionOrNull()!!
        // The wait below passes only when the token differs from the one issued and the email is
        // kept, so a reload without renewal fails it.
        runBlocking { auth.sessionManager.saveSession(issued.copy(expiresAt = Clock.System.now() - 1.minutes)); auth.loadFromStorage() }
        eventually { auth.currentSessionOrNull()?.let { it.accessToken != issued.accessToken && it.user?.email == "ada@example.com" } == true }
        // A new activity started afterwards shows that the renewed session still signs the user
        // in.
        activity.pause().stop().destroy()
        val restarted = launch()
        compose.waitFor("Ready, Ada?")
        // Signing out ends the Supabase session too, so the next start stays signed out.
        compose.tab("Profile").performClick()
        compose.onNodeWithText("Sign out").performClick()
        // The first Sign out opens a confirmation dialog; this one, inside it, confirms.
        compose.inDialog("Sign out").performClick()
        compose.waitFor("BEGIN TRAINING")
        // Sign-out leaves the cached identity file empty, not merely without a user id.
        assertEquals(emptyMap<String, Any>(), context.getSharedPreferences("selnovo_identity", 0).all)
        eventually { SelnoVoSupabase.client.auth.currentSessionOrNull() == null }
        restarted.pause().stop().destroy()
        launch()
        compose.waitFor("BEGIN TRAINING")
    }

    @Test
    fun callbackAsTheLaunchingIntentSignsIn() {
        val first = launch()
        val callback = continueWithGoogle()
        // The first activity is gone before the callback arrives, so the sign-in must come from
        // the intent the new activity starts with.
        first.pause().stop().destroy()
        launch(Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        compose.waitFor("Ready, Ada?")
    }

    @Test
    fun refusedCodeStaysSignedOut() {
        val activity = launch()
        // The flow is begun first, so the unknown code arrives on the sign-in screen after a real
        // authorize request; that request's redirect is dropped.
        continueWithGoogle()
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("app.selnovo.nativeapp://login-callback?code=unknown")))
        // A fixed wait gives the refused exchange time to finish before the screen is checked for
        // no change.
        Thread.sleep(1_000)
        compose.waitForIdle()
        assertFalse(compose.shown().any { it.startsWith("Ready,") })
        compose.onNodeWithText("WELCOME BACK.").assertExists()
    }

    @Test
    fun publicEntryNavigationAndLegalDialogs() {
        // Signed out, since FreshApp cleared any session and no identity is cached.
        launch()
        compose.waitFor("BEGIN TRAINING")
        compose.onNodeWithText("BEGIN TRAINING").performClick()
        compose.onNodeWithText("WELCOME BACK.").assertExists()
        compose.onNodeWithContentDescription("Back to landing page").performClick()
        compose.waitFor("TRAIN WITH\nPURPOSE.")
        compose.onNodeWithText("Sign In").performClick()
        // Each legal link opens a dialog that Done closes; a heading inside it shows which one is
        // open.
        compose.onNodeWithText("Terms of Service").performClick()
        compose.onNodeWithText("Using SelnoVo").assertExists()
        compose.onNodeWithText("Done").performClick()
        compose.onNodeWithText("Using SelnoVo").assertDoesNotExist()
        compose.onNodeWithText("Privacy Policy").performClick()
        compose.onNodeWithText("Account information").assertExists()
        compose.onNodeWithText("Done").performClick()
        compose.onNodeWithText("Account information").assertDoesNotExist()
    }
}
