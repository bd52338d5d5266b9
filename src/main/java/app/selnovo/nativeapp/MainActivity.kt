/*
 * Hosts the Compose UI. On creation it passes the launching intent to the Supabase client's
 * deep-link handling, then draws the app inside a theme driven by the settings view model's
 * appearance flow. Intents that reach the already-running activity go through the same handler in
 * onNewIntent.
 */
package app.selnovo.nativeapp

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.selnovo.nativeapp.auth.SelnoVoSupabase
import app.selnovo.nativeapp.ui.SelnoVoApp
import app.selnovo.nativeapp.ui.SettingsViewModel
import app.selnovo.nativeapp.ui.theme.SelnoVoTheme
import io.github.jan.supabase.auth.handleDeeplinks

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This also runs on recreation after a configuration change, which hands the same intent
        // over again.
        SelnoVoSupabase.client.handleDeeplinks(intent)
        enableEdgeToEdge()
        setContent {
            // viewModel() scopes this instance to the activity, so it survives recomposition and
            // recreation, and the theme and the app share one settings object.
            val settings: SettingsViewModel = viewModel()
            val appearance by settings.appearance.collectAsStateWithLifecycle()
            SelnoVoTheme(appearance) {
                SelnoVoApp(settings = settings)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Update the activity's intent so any subsequent calls use the new one
        setIntent(intent)
        // Process a deep link delivered to the already-running activity
        SelnoVoSupabase.client.handleDeeplinks(intent)
    }
}
