/*
 * A process-wide registry where UI elements store their on-screen bounds and bring-into-view
 * requesters under a string key.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

object TutorialTargetRegistry {
    /**
     * Snapshot state, so composables that read a bound recompose when it changes.
     */
    val targets: SnapshotStateMap<String, Rect> = mutableStateMapOf<String, Rect>()
    /**
     * A plain map, so adding or removing a requester triggers no recomposition.
     */
    val requesters = mutableMapOf<String, BringIntoViewRequester>()
}
