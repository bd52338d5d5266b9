package app.selnovo.nativeapp

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import app.selnovo.nativeapp.auth.SelnoVoSupabase
import app.selnovo.nativeapp.data.SelnoVoDatabase
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

const val USER = "user-ada"

/**
 * Each test starts from a fresh app: no Supabase session, no database left open by an earlier test
 * and no view model factory holding an earlier test's Application (all process-wide singletons,
 * and Robolectric keeps the process between tests). It ends with its activities destroyed, so none
 * of them still works on the singletons during the next test, and with no session stored for the
 * next run. View models that a test makes itself are cleared with it.
 */
class FreshApp : ExternalResource() {
    override fun before() {
        // After the client's own start, which restores any session an earlier run stored.
        runBlocking { SelnoVoSupabase.client.auth.run { awaitInitialization(); clearSession() } }
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    override fun after() {
        launched.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        launched.clear()
        viewModels.clear()
        // A cleared workout view model still saves its last edit.
        settle()
        runBlocking { SelnoVoSupabase.client.auth.clearSession() }
        val field = SelnoVoDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as SelnoVoDatabase?)?.close()
        field.set(null, null)
    }
}

val context: Context get() = ApplicationProvider.getApplicationContext()

val viewModels = ViewModelStore()

/** A view model made as the app makes it, and cleared when the test ends. */
inline fun <reified T : ViewModel> viewModel(): T =
    ViewModelProvider(viewModels, ViewModelProvider.AndroidViewModelFactory.getInstance(context as Application))[T::class.java]

/** The identity the app caches after a sign-in, so the app starts signed in as this user. */
fun cacheIdentity(userId: String = USER, name: String? = "Ada Lovelace", email: String? = "ada@example.com", tutorialDone: Boolean = true) {
    context.getSharedPreferences("selnovo_identity", Context.MODE_PRIVATE).edit()
        .putString("user_id", userId).putString("display_name", name).putString("email", email).commit()
    context.getSharedPreferences("selnovo_settings", 0).edit().putBoolean("tutorial_$userId", tutorialDone).commit()
}

private val launched = mutableListOf<ActivityController<MainActivity>>()

/** Starts MainActivity and gives its start-up reads time to land, as a user's first look would. */
fun launch(intent: Intent? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { launched += it; settle() }

/** Runs the main looper until the condition holds, for work that ends on another thread. */
fun eventually(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Condition not met in $timeoutMillis ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Lets database work in flight finish and reach the main looper, as the time between a user's taps
 * would. Robolectric runs the main looper only when a test idles it, so a result queued before a tap
 * would otherwise be handled after it.
 */
fun settle() = repeat(10) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(20)
}

/** Every text and content description on screen. */
fun ComposeTestRule.shown(): List<String> =
    onAllNodes(SemanticsMatcher("shown") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

/** A bottom-bar tab by its label. */
fun ComposeTestRule.tab(label: String) =
    onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

/** Scrolls the topmost vertical list until the text is in view. */
fun ComposeTestRule.scrollTo(text: String) =
    onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        .onLast().performScrollToNode(hasText(text))

/** A node inside a dialog window. */
fun ComposeTestRule.inDialog(text: String) = onNode(hasText(text) and hasAnyAncestor(isDialog()))

fun ComposeTestRule.waitFor(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) = try {
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    throw AssertionError("\"$text\" not shown; shown: ${shown()}", e)
}
