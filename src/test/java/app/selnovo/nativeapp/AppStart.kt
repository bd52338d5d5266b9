package app.selnovo.nativeapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.selnovo.nativeapp.standin.AuthStandIn
import java.net.URI
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the stand-in Supabase Auth of
 * stubs/auth-server, launches MainActivity under Robolectric, its host here, and prints what each
 * screen shows until the first screen a user works with (the landing page when signed out).
 * Its name ends in neither Test nor Tests, so the normal test run leaves it out.
 */
@RunWith(AndroidJUnit4::class)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // The stand-in serves only a SUPABASE_URL on this machine; a blank one builds the unconfigured app.
        val standIn = if (URI(BuildConfig.SUPABASE_URL).host == "127.0.0.1") AuthStandIn.start() else null
        standIn.use {
            compose.mainClock.autoAdvance = false
            ActivityScenario.launch(MainActivity::class.java).use {
                println("SCREEN: " + shown().joinToString(" | ").replace("\n", " "))
                compose.mainClock.autoAdvance = true
                compose.waitUntil(10_000) { "BEGIN TRAINING" in shown() || shown().any { it.startsWith("Ready,") } }
                println("SCREEN: " + shown().joinToString(" | ").replace("\n", " "))
            }
        }
    }

    private fun shown(): List<String> =
        compose.onAllNodes(SemanticsMatcher("shown") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
}
