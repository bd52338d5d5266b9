/*
 * Picks one of two fixed Material colour schemes from the Appearance setting, and exposes two
 * named colours taken from whichever scheme is current. Roles not listed in a scheme keep the
 * defaults of lightColorScheme or darkColorScheme.
 */
package app.selnovo.nativeapp.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.selnovo.nativeapp.ui.Appearance

// Ink and paper, the landing page's two colours, carry both schemes.
private val LightColors = lightColorScheme(
    primary = Color(0xFF0A0A0A),
    onPrimary = Color(0xFFF7F7F5),
    background = Color(0xFFF7F7F5),
    onBackground = Color(0xFF0A0A0A),
    surface = Color.White,
    onSurface = Color(0xFF0A0A0A),
    surfaceVariant = Color(0xFFEAEAE6),
    onSurfaceVariant = Color(0xFF5C5C60),
    outline = Color(0xFFD4D4CE),
    secondaryContainer = Color(0xFFE0E0DA),
    onSecondaryContainer = Color(0xFF0A0A0A),
    surfaceContainer = Color(0xFFEDEDE8),
    surfaceContainerHighest = Color(0xFFE3E3DE),
)

/**
 * Mirrors the light scheme: the ink and paper colours swap between primary and background.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFF7F7F5),
    onPrimary = Color(0xFF0A0A0A),
    background = Color(0xFF0A0A0A),
    onBackground = Color(0xFFF7F7F5),
    surface = Color(0xFF161616),
    onSurface = Color(0xFFF7F7F5),
    surfaceVariant = Color(0xFF26262A),
    onSurfaceVariant = Color(0xFFA8A8AE),
    outline = Color(0xFF34343A),
    secondaryContainer = Color(0xFF303036),
    onSecondaryContainer = Color(0xFFF7F7F5),
    surfaceContainer = Color(0xFF1E1E22),
    surfaceContainerHighest = Color(0xFF2C2C31),
)

/** Secondary text. */
val AppMuted: Color
    /**
     * Read from MaterialTheme at call time, so the value follows the scheme that SelnoVoTheme
     * provided. That is why it can only be read inside a composable.
     */
    @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

/** A panel that stands out from the cards around it. */
val AppPanelRaised: Color
    @Composable get() = MaterialTheme.colorScheme.surfaceVariant

@Composable
fun SelnoVoTheme(appearance: Appearance, content: @Composable () -> Unit) {
    // With System the choice is left to isSystemInDarkTheme each time this composes; Dark and
    // Light ignore the device.
    val dark = when (appearance) {
        Appearance.System -> isSystemInDarkTheme()
        Appearance.Dark -> true
        Appearance.Light -> false
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}
