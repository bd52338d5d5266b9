package app.selnovo.nativeapp.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val viewModel: WorkoutViewModel,
) : DisposableEffectResult {
    /**
     * Disposal also flushes the view model's pending work, not only the observer.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        viewModel.flushPending()
    }
}
