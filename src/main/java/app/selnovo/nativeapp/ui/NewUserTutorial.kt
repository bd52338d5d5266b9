/*
 * Runs a fixed-order guided tour that dims the whole screen, cuts a lit hole around one UI element
 * per step and shows a coach card with Skip and Next/Finish buttons. Screens mark elements with
 * tutorialTarget, which records each element's window bounds and a scroll requester in
 * TutorialTargetRegistry under a string id. For each step, NewUserTutorial asks the host to
 * navigate to the step's route, waits, scrolls the target into view, waits again, then reads the
 * recorded bounds to draw the highlight. Each target id in coachSteps has to match an id passed to
 * tutorialTarget on that route, or the step shows a fully dimmed screen with no hole.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.selnovo.nativeapp.R
import kotlinx.coroutines.delay

/**
 * One stop of the tour: the route to show, the tutorialTarget id to highlight, and the coach's
 * words.
 */
private data class CoachStep(
    val route: String,
    val target: String,
    val title: String,
    val message: String
)

/**
 * List order is tour order. Consecutive steps may share a route, as the two "today" steps do, and
 * onNavigate is still called again for the second one.
 */
private val coachSteps = listOf(
    CoachStep(
        route = "today",
        target = "today_workout",
        title = "This is today’s focus.",
        message = "I’ll keep your scheduled or active workout ready here."
    ),
    CoachStep(
        route = "today",
        target = "today_readiness",
        title = "Tell me how you feel.",
        message = "Your check-in gives you a practical training recommendation for today."
    ),
    CoachStep(
        route = "programs",
        target = "programs_header",
        title = "Build your training plan.",
        message = "Create reusable programs and start any training day from here."
    ),
    CoachStep(
        route = "progress",
        target = "progress_header",
        title = "See the work add up.",
        message = "I turn completed sets into session history, volume, and useful trends."
    ),
    CoachStep(
        route = "profile",
        target = "profile_header",
        title = "Make SelnoVo yours.",
        message = "Change units, appearance, offline settings, or sign out from Profile."
    )
)

// Registers this element's window bounds and scroll requester under the given id so the tutorial can highlight it.
fun Modifier.tutorialTarget(id: String): Modifier = composed {
    /**
     * Remembered so the same requester instance survives recomposition, which the identity check
     * in onDispose relies on.
     */
    val requester = remember { BringIntoViewRequester() }
    /**
     * Keyed on id, so a changed id disposes the old registration before adding the new one. Bounds
     * are not written here; they appear in targets only after the first layout pass.
     */
    DisposableEffect(id, requester) {
        TutorialTargetRegistry.requesters[id] = requester
        onDispose {
            TutorialTargetRegistry.targets.remove(id)
            // Removes the requester only if it is still this element's own, so a newer element
            // registered under the same id keeps its requester when this one leaves.
            if (TutorialTargetRegistry.requesters[id] === requester) {
                TutorialTargetRegistry.requesters.remove(id)
            }
        }
    }
    /**
     * onGloballyPositioned runs after each layout or position change, so the stored bounds follow
     * the element as it scrolls.
     */
    bringIntoViewRequester(requester)
        .onGloballyPositioned { TutorialTargetRegistry.targets[id] = it.boundsInWindow() }
}

/**
 * onNavigate receives route strings from coachSteps. onComplete is invoked by both Skip and
 * Finish, and the composable never hides itself; the caller has to stop showing it.
 */
@Composable
fun NewUserTutorial(
    onNavigate: (String) -> Unit,
    onComplete: () -> Unit
) {
    // rememberSaveable keeps the current step across configuration changes. The index stays within
    // 0..lastIndex because Next increments only below the last step.
    var stepIndex by rememberSaveable { mutableIntStateOf(0) }
    val step = coachSteps[stepIndex]
    // Keyed on stepIndex, so every new step starts with no highlight until its effect finishes.
    var targetReady by remember(stepIndex) { mutableStateOf(false) }

    // Cancelled and restarted whenever stepIndex changes. The two delays leave time for the new
    // route to lay out and register its target, and for the scroll to settle, before the bounds
    // are read. If no requester is registered under the id yet, the safe call skips scrolling.
    LaunchedEffect(stepIndex) {
        targetReady = false
        onNavigate(step.route)
        delay(280)
        TutorialTargetRegistry.requesters[step.target]?.bringIntoView()
        delay(260)
        targetReady = true
    }

    // Null while the step is still settling or when no bounds exist for the id; the overlay then
    // draws without a hole.
    val target = if (targetReady) TutorialTargetRegistry.targets[step.target] else null

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Place the coach card on the opposite half of the screen from the highlighted target.
        val textBelow = (target?.center?.y ?: 0f) < constraints.maxHeight / 2f
        // A dedicated source combined with indication = null means taps on the backdrop produce no
        // ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // Swallows touches so the screen underneath can't be used during the tutorial.
        Box(
            Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {}
                )
        )
        // Offscreen compositing makes BlendMode.Clear erase pixels only inside this layer's
        // buffer, so the hole shows the app beneath instead of turning black.
        Canvas(
            Modifier
                .fillMaxSize()
                .graphicsLayer {
                    compositingStrategy = CompositingStrategy.Offscreen
                }
        ) {
            // The dim covers the whole canvas first, and the hole is cleared out of it afterwards.
            drawRect(Color.Black.copy(alpha = 0.78f))
            if (target != null) {
                // The hole extends 10dp beyond the target on every side, clamped to the canvas.
                // For example, a target at left 4 px with a padding of 27.5 px gives -23.5, which
                // is clamped to 0. Because right and bottom are coerced to at least left and top,
                // width and height are never negative.
                val padding = 10.dp.toPx()
                val left = (target.left - padding).coerceIn(0f, size.width)
                val top = (target.top - padding).coerceIn(0f, size.height)
                val right = (target.right + padding).coerceIn(left, size.width)
                val bottom = (target.bottom + padding).coerceIn(top, size.height)
                val width = right - left
                val height = bottom - top
                // A target lying wholly off one edge clamps to a zero-size rectangle, so nothing
                // is cut or outlined.
                if (width >= 1f && height >= 1f) {
                    // Cut a hole through the dimmed overlay, then outline it.
                    drawRoundRect(
                        color = Color.Transparent,
                        topLeft = Offset(left, top),
                        size = Size(width, height),
                        cornerRadius = CornerRadius(22.dp.toPx()),
                        blendMode = BlendMode.Clear
                    )
                    // Uses the same geometry as the cleared hole. The 2dp stroke is centred on
                    // that edge.
                    drawRoundRect(
                        color = Color.White.copy(alpha = 0.9f),
                        topLeft = Offset(left, top),
                        size = Size(width, height),
                        cornerRadius = CornerRadius(22.dp.toPx()),
                        style = Stroke(width = 2.dp.toPx())
                    )
                }
            }
        }

        // With maxHeight 2000 px and a target centre at y = 600, textBelow is true and the card
        // sits at the bottom. With no target the centre defaults to 0, which also places the card
        // at the bottom.
        Row(
            Modifier
                .align(if (textBelow) Alignment.BottomCenter else Alignment.TopCenter)
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(18.dp)
                .widthIn(max = 520.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            // With Alignment.Bottom on the Row, the coach image lines up with the bottom of the
            // card.
            Image(
                painter = painterResource(id = R.drawable.selnovo_coach),
                contentDescription = "SelnoVo coach",
                modifier = Modifier.size(104.dp)
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the card all the width left after the image and spacer, within the
            // Row's 520dp cap.
            Surface(
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(22.dp),
                color = MaterialTheme.colorScheme.surface
            ) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Progress is 1-based, so the second step reads "2/5".
                        Text(
                            "SELNOVO · ${stepIndex + 1}/${coachSteps.size}",
                            Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                        // Skip ends the tour immediately from any step, with no confirmation.
                        TextButton(
                            onClick = onComplete,
                            contentPadding = PaddingValues(horizontal = 8.dp)
                        ) {
                            Text(
                                "Skip",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                    Text(step.title, style = MaterialTheme.typography.titleLarge)
                    Spacer(Modifier.height(5.dp))
                    Text(
                        step.message,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.height(12.dp))
                    // On the last step this calls onComplete and leaves stepIndex unchanged, so it
                    // never passes lastIndex.
                    Button(
                        onClick = {
                            if (stepIndex == coachSteps.lastIndex) onComplete()
                            else stepIndex += 1
                        },
                        modifier = Modifier.align(Alignment.End),
                        shape = appCardShape
                    ) {
                        // The label and the icon switch on the same last-step condition, so
                        // "Finish" is always paired with the check icon.
                        Text(if (stepIndex == coachSteps.lastIndex) "Finish" else "Next")
                        Spacer(Modifier.width(7.dp))
                        Icon(
                            if (stepIndex == coachSteps.lastIndex) {
                                Icons.Outlined.Check
                            } else {
                                Icons.Outlined.ArrowForward
                            },
                            contentDescription = null
                        )
                    }
                }
            }
        }
    }
}
