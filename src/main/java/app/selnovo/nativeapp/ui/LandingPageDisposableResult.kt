/*
 * Restores the light status-bar and navigation-bar flags captured earlier, when a Compose
 * disposable effect ends or through the extension function. A null captured value leaves that bar
 * alone.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

class LandingPageDisposableResult(
    private val previousLightStatusBars: Boolean?,
    private val previousLightNavigationBars: Boolean?,
    private val controller: WindowInsetsControllerCompat?
) : DisposableEffectResult {
    override fun dispose() {
        // A null controller makes both restores no-ops.
        previousLightStatusBars?.let { controller?.isAppearanceLightStatusBars = it }
        previousLightNavigationBars?.let { controller?.isAppearanceLightNavigationBars = it }
    }
}

/**
 * Puts the captured bar appearance back, as LandingPageDisposableResult does on disposal.
 */
fun WindowInsetsControllerCompat?.restoreInsetsAppearance(
    previousLightStatusBars: Boolean?,
    previousLightNavigationBars: Boolean?,
) = LandingPageDisposableResult(previousLightStatusBars, previousLightNavigationBars, this).dispose()
