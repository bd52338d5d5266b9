/*
 * Builds the public, pre-sign-in user interface in Compose: a launch screen with the wordmark and
 * an indeterminate bar, and an entry flow that cross-fades between a landing page and a sign-in
 * page. PublicEntryScreen keeps the current page in saveable state and hands each page lambdas
 * that flip it, while busy, error and the Google sign-in callback pass straight through to the
 * sign-in page. The landing page auto-advances a three-slide pager, and its headline, caption and
 * indicator all read pagerState.currentPage. While the landing page is shown, it switches the
 * system bar icons for the dark hero and puts back the previous settings when it leaves
 * composition. The sign-in page shows the caller's error, locks its buttons while busy and opens a
 * legal dialog from its own local state.
 */
package app.selnovo.nativeapp.ui

import android.app.Activity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import app.selnovo.nativeapp.R

/**
 * Shared by the error surface and the Google button on the sign-in page, so both keep the same
 * corner shape.
 */
private val EntryCornerRadius = 18.dp

/**
 * An enum value can go into rememberSaveable's saved state with no custom Saver.
 */
private enum class PublicPage { Landing, SignIn }

/**
 * A null holder of this type on the sign-in page means that no dialog is open.
 */
private enum class LegalDocument { Terms, Privacy }

/**
 * Takes no parameters and holds no state; a LinearProgressIndicator with no progress value
 * animates without end, so it runs until the caller stops showing this screen.
 */
@Composable
fun SelnoVoLaunchScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(28.dp)
            ,
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SelnoVoWordmark(width = 196.dp, height = 58.dp)
            Spacer(Modifier.height(24.dp))
            LinearProgressIndicator(
                modifier = Modifier
                    .width(48.dp)
                    .height(2.dp),
                color = MaterialTheme.colorScheme.onBackground,
                trackColor = MaterialTheme.colorScheme.outline,
            )
        }
    }
}

/**
 * Holds no sign-in state of its own: busy and error come from the caller and reach only
 * SignInPage, so the landing page renders the same whatever their values.
 */
@Composable
fun PublicEntryScreen(
    busy: Boolean,
    error: String?,
    onGoogleSignIn: () -> Unit,
) {
    // Survives activity/configuration recreation; the saved state holds only the enum.
    var page by rememberSaveable { mutableStateOf(PublicPage.Landing) }
    // While the fade runs, both pages stay composed, so LandingPage leaves composition only after
    // its 160 ms fade-out; that is when its pager loop is cancelled and the bar appearance is put
    // back, not at the tap.
    AnimatedContent(
        targetState = page,
        transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(160)) },
        label = "public entry",
    ) { destination ->
        when (destination) {
            // This lambda only changes the page; starting sign-in is left to the Google button on
            // the next page.
            PublicPage.Landing -> LandingPage(onSignIn = { page = PublicPage.SignIn })
            // onBack returns to Landing, but SignInPage disables its back button while busy is
            // true.
            PublicPage.SignIn -> SignInPage(
                busy = busy,
                error = error,
                onGoogleSignIn = onGoogleSignIn,
                onBack = { page = PublicPage.Landing },
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Landing
// ---------------------------------------------------------------------------
@Composable
private fun LandingPage(onSignIn: () -> Unit) {
    // Fixed colours rather than theme colours, so the hero looks the same under light and dark
    // themes.
    val ink = Color(0xFF0A0A0A)
    val paper = Color(0xFFF7F7F5)
    // The lambda always returns 3, so pageCount is constant for the life of this state.
    val pagerState = rememberPagerState(pageCount = { 3 })
    // Keyed on pagerState, so one loop runs per landing composition and is cancelled when the page
    // leaves composition.
    LaunchedEffect(pagerState) {
        while (true) {
            // The wait comes before each check, so the first advance comes 3 s after the page
            // appears; animateScrollToPage suspends until it ends, so each cycle is 3 s plus the
            // scroll animation.
            delay(3_000)
            // A tick that falls during a drag is skipped and not retried early; the next attempt
            // comes a full 3 s later.
            if (!pagerState.isScrollInProgress) {
                // Wraps to the first slide: from page 2, (2 + 1) % 3 = 0. pageCount above must match
                // the three-way when blocks for image, headline and caption.
                // A drag that starts during the animation cancels only the animation, and the loop
                // goes on.
                try { pagerState.animateScrollToPage((pagerState.currentPage + 1) % pagerState.pageCount) } catch (cancelled: CancellationException) { ensureActive() }
            }
        }
    }
    val view = LocalView.current
    DisposableEffect(view) {
        // as? gives null when the view's context is not an Activity; then window, insets and both
        // saved flags are null, and every ?. step below does nothing.
        val window = (view.context as? Activity)?.window
        val insets = window?.let { WindowCompat.getInsetsController(it, view) }
        // Read before the overwrite below, so that onDispose can restore whatever appearance was
        // in place when the landing page appeared.
        val previousLightStatusBars = insets?.isAppearanceLightStatusBars
        val previousLightNavigationBars = insets?.isAppearanceLightNavigationBars
        // The hero runs under both system bars with white text, so both bar
        // icon groups are switched to light-on-dark while it is shown.
        insets?.isAppearanceLightStatusBars = false
        insets?.isAppearanceLightNavigationBars = false
        // insets is nullable here, and the call still compiles, so the extension must take a
        // nullable controller as its receiver.
        onDispose {
            insets.restoreInsetsAppearance(
                previousLightStatusBars = previousLightStatusBars,
                previousLightNavigationBars = previousLightNavigationBars,
            )
        }
    }

    // Children draw in order: pager photos first, then the two fixed shades, then the top row,
    // headline and bottom panel on top.
    Box(modifier = Modifier.fillMaxSize().background(ink), contentAlignment = Alignment.TopStart) {
        // One extra page on each side stays composed, so the next slide's image is already laid
        // out when auto-advance or a swipe reveals it.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
        ) { slide ->
            val (image, alignment, scrim) = when (slide) {
                // With Crop, the bias picks which part of the oversized photo stays in view: x
                // 0.48 puts the alignment point (0.48 + 1) / 2 = 74% of the way across, and y
                // -0.62 puts it toward the top.
                0 -> Triple(
                    R.drawable.gym_bg_v1,
                    BiasAlignment(0.48f, -0.62f),
                    Brush.verticalGradient(listOf(Color.Transparent, ink.copy(alpha = 0.44f), ink.copy(alpha = 0.94f))),
                )
                // The mirror of slide 0: x -0.48 puts the alignment point at (1 - 0.48) / 2 = 26%
                // from the left.
                1 -> Triple(
                    R.drawable.gym_bg_v4,
                    BiasAlignment(-0.48f, -0.62f),
                    Brush.verticalGradient(listOf(Color.Transparent, ink.copy(alpha = 0.44f), ink.copy(alpha = 0.94f))),
                )
                else -> Triple(
                    R.drawable.gym_bg_v6,
                    BiasAlignment(0f, 0.78f),
                    Brush.verticalGradient(listOf(ink.copy(alpha = 0.30f), ink.copy(alpha = 0.30f), ink.copy(alpha = 0.94f))),
                )
            }
            // The scrim lives inside each slide, so it moves with its photo during a swipe, unlike
            // the full-screen shades drawn after the pager.
            Box(modifier = Modifier.fillMaxSize()) {
                Image(
                    painter = painterResource(image),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alignment = alignment,
                )
                // On slides 0 and 1 this scrim is clear at the top and darkest at the bottom; the
                // else branch starts at 0.30 alpha, so slide 2 is dimmed over its whole height.
                Box(modifier = Modifier.fillMaxSize().background(scrim))
            }
        }
        // Shades over the photography keep the wordmark and headline readable.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to ink,
                        0.27f to ink.copy(alpha = 0.92f),
                        0.55f to Color.Transparent,
                        0.82f to ink.copy(alpha = 0.38f),
                        1f to ink,
                    ),
                ),
        )
        // A list of three colours is spaced evenly, so the dark tone fades from 0.72 alpha at the
        // left edge to clear by the centre, which darkens the side where the headline sits.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(ink.copy(alpha = 0.72f), Color.Transparent, Color.Transparent),
                    ),
                ),
        )

        // Top: wordmark + sign-in
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(start = 20.dp, top = 10.dp, end = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Row's height is the taller child, 48 dp here against the button's 46 dp, and the
            // headline's top offset further down depends on that.
            SelnoVoWordmark(width = 158.dp, height = 48.dp)
            // The weighted spacer takes all leftover width, which pushes the Sign In button to the
            // right end.
            Spacer(Modifier.weight(1f))
            // The same onSignIn as the bottom button, so both lead only to the sign-in page;
            // maxLines and softWrap keep the label on one line inside the 100 dp minimum width.
            TextButton(
                onClick = onSignIn,
                modifier = Modifier.widthIn(min = 100.dp).height(46.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.textButtonColors(containerColor = paper, contentColor = ink),
                contentPadding = PaddingValues(horizontal = 18.dp),
            ) {
                Text("Sign In", maxLines = 1, softWrap = false)
            }
        }
        // The headline sits 10 + 48 = 58 dp of top row below the status bar and starts 104 dp
        // down, leaving a 46 dp gap; it fades each time currentPage changes, from auto-advance or
        // a swipe.
        AnimatedContent(
            targetState = pagerState.currentPage,
            modifier = Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .padding(start = 20.dp, top = 104.dp),
            transitionSpec = {
                fadeIn(tween(260)) togetherWith fadeOut(tween(180))
            },
            label = "landing headline",
        ) { slide ->
            Text(
                text = when (slide) {
                    // The \n gives an explicit two-line break, and a 50 sp line height under a 54
                    // sp font pulls the two lines close.
                    0 -> "TRAIN WITH\nPURPOSE."
                    // Slide indexes here, in the caption and in the image when block must stay the
                    // same, or text and photo will describe different slides.
                    1 -> "FOCUS.\nEXECUTE."
                    else -> "BUILD\nSTRENGTH."
                },
                color = paper,
                style = MaterialTheme.typography.displayLarge.copy(
                    fontWeight = FontWeight.Black,
                    fontSize = 54.sp,
                    letterSpacing = (-0.6).sp,
                    lineHeight = 50.sp,
                ),
            )
        }

        // Bottom panel
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 14.dp, vertical = 14.dp)
                .border(1.dp, paper.copy(alpha = 0.22f), RoundedCornerShape(24.dp)),
            shape = RoundedCornerShape(24.dp),
            color = Color(0xFF151515).copy(alpha = 0.95f),
            tonalElevation = 0.dp,
            shadowElevation = 12.dp,
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The dots follow pageCount, but the text blocks hard-code three cases; on
                    // slide 1, the middle bar is 28 dp and fully opaque, the others 8 dp at 0.28
                    // alpha, 28 + 8 + 8 + 2 × 6 = 56 dp in all.
                    repeat(pagerState.pageCount) { index ->
                        Box(
                            modifier = Modifier
                                .width(if (pagerState.currentPage == index) 28.dp else 8.dp)
                                .height(4.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(
                                    if (pagerState.currentPage == index) paper else paper.copy(alpha = 0.28f),
                                ),
                        )
                    }
                }
                Spacer(Modifier.height(11.dp))
                // Unlike the headline, the caption switches at once when currentPage changes, with
                // no fade.
                Text(
                    when (pagerState.currentPage) {
                        0 -> "PLAN. TRACK. PROGRESS."
                        1 -> "SHOW UP. OWN EVERY REP."
                        else -> "TRAIN WITH INTENT."
                    },
                    color = paper,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontWeight = FontWeight.Bold,
                        fontSize = 19.sp,
                        letterSpacing = 0.2.sp,
                        lineHeight = 20.sp,
                    ),
                )
                Spacer(Modifier.height(12.dp))
                // Wired to onSignIn like the top button, so both only open the sign-in page.
                Button(
                    onClick = onSignIn,
                    modifier = Modifier.fillMaxWidth().height(60.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = paper,
                        contentColor = ink,
                    ),
                    contentPadding = PaddingValues(start = 20.dp, end = 10.dp),
                ) {
                    Text(
                        "BEGIN TRAINING",
                        style = MaterialTheme.typography.labelLarge.copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp,
                            letterSpacing = 0.4.sp,
                        ),
                    )
                    // The weighted spacer pushes the arrow circle to the right edge; the end
                    // padding of 10 dp keeps it close to that edge.
                    Spacer(Modifier.weight(1f))
                    // A 40 dp circle inside the 60 dp button leaves 10 dp above and below.
                    Surface(
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        color = ink,
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // contentDescription is null, so screen readers take the label from
                            // the button's text.
                            Icon(
                                imageVector = Icons.Outlined.ArrowForward,
                                contentDescription = null,
                                modifier = Modifier.size(19.dp),
                                tint = paper,
                            )
                        }
                    }
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Sign-in
// ---------------------------------------------------------------------------
@Composable
private fun SignInPage(
    busy: Boolean,
    error: String?,
    onGoogleSignIn: () -> Unit,
    onBack: () -> Unit,
) {
    // Held with remember rather than rememberSaveable, so the open document exists only while this
    // composition of the sign-in page lasts.
    var legalDocument by remember { mutableStateOf<LegalDocument?>(null) }
    // No Surface wraps this page, so the provider sets the default colour for the icons and for
    // Text without an explicit colour to the theme's onBackground.
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 22.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Leaving is blocked while busy, so the page cannot cross-fade away during a
                // sign-in request; the icon's string is its content description.
                IconButton(onClick = onBack, enabled = !busy) {
                    Icon(Icons.Outlined.ArrowBack, "Back to landing page")
                }
                Spacer(Modifier.weight(1f))
                SelnoVoWordmark(width = 144.dp, height = 42.dp)
            }

            // Free height is split 0.7 to 1 with the spacer above the legal text; with 340 dp
            // free, 140 dp goes here and 200 dp there, so the heading sits above centre.
            Spacer(Modifier.weight(0.7f))
            Text(
                "WELCOME BACK.",
                style = MaterialTheme.typography.headlineLarge,
            )
            Spacer(Modifier.height(14.dp))
            Text(
                "Sign in to continue your training.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(30.dp))

            // With a null error, neither the surface nor its 14 dp spacer is composed, and the
            // button moves up by that amount.
            if (error != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(EntryCornerRadius),
                    color = MaterialTheme.colorScheme.error.copy(alpha = 0.12f),
                ) {
                    Text(
                        error,
                        modifier = Modifier.padding(14.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Spacer(Modifier.height(14.dp))
            }

            // While busy, the disabled colours apply, so the spinner draws on the lighter disabled
            // container.
            Button(
                onClick = onGoogleSignIn,
                modifier = Modifier.fillMaxWidth().height(58.dp),
                enabled = !busy,
                shape = RoundedCornerShape(EntryCornerRadius),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = Color(0xFF202124),
                    disabledContainerColor = Color(0xFFE8EAED),
                    disabledContentColor = Color(0xFF5F6368),
                ),
            ) {
                // The spinner replaces the icon and label, but the 58 dp fixed height keeps the
                // button from changing size.
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = Color(0xFF202124),
                    )
                } else {
                    // The Google mark comes from a drawable painter, so the Icon overload that
                    // takes a painter is used.
                    Icon(
                        painter = painterResource(R.drawable.ic_google_g),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        // Unspecified tint keeps the multicolor mark intact.
                        tint = Color.Unspecified,
                    )
                    Spacer(Modifier.width(12.dp))
                    Text("CONTINUE WITH GOOGLE", fontWeight = FontWeight.SemiBold)
                }
            }

            Spacer(Modifier.height(18.dp))
            Text(
                "New here? Your SelnoVo account is created securely when you continue.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The weight 1 spacer takes the larger share of free height and pins the legal lines
            // to the bottom.
            Spacer(Modifier.weight(1f))
            Text(
                "By continuing, you agree to SelnoVo's",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The Terms button has padding only at its end, so its label lines up with the left
            // edge of the text above.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The tap only sets state; the dialog itself is composed after the Column.
                TextButton(
                    onClick = { legalDocument = LegalDocument.Terms },
                    contentPadding = PaddingValues(end = 8.dp),
                ) { Text("Terms of Service") }
                Text(
                    text = "and",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(
                    onClick = { legalDocument = LegalDocument.Privacy },
                    contentPadding = PaddingValues(horizontal = 8.dp),
                ) { Text("Privacy Policy") }
            }
        }
        // The dialog is composed inside the content-colour provider but outside the Column;
        // clearing the state to null removes it.
        legalDocument?.let { document ->
            LegalDocumentDialog(document = document, onDismiss = { legalDocument = null })
        }
    }
}

/**
 * The title and sections are chosen only by the document; with two enum values, every non-Terms
 * value falls to the Privacy branch.
 */
@Composable
private fun LegalDocumentDialog(
    document: LegalDocument,
    onDismiss: () -> Unit,
) {
    val title = if (document == LegalDocument.Terms) "Terms of Service" else "Privacy Policy"
    // Each Pair holds a heading and a body, and list order is display order.
    val sections = if (document == LegalDocument.Terms) {
        listOf(
            "Using SelnoVo" to "SelnoVo helps you plan, record, and review workouts. You must use the app lawfully and provide accurate account information.",
            "Your account" to "Google sign-in identifies your SelnoVo account. Keep access to your Google account secure and sign out before sharing your device.",
            "Training responsibility" to "Workout suggestions and readiness guidance are informational. SelnoVo is not medical advice. Choose appropriate exercises and stop if you feel pain or unwell.",
            "Your data" to "You retain ownership of the workout information you enter. SelnoVo stores training data on your device and may synchronize supported account data when internet access is available.",
            "Availability" to "We aim to keep SelnoVo reliable, but features may change and uninterrupted availability is not guaranteed. Local data can be lost if the app is uninstalled or device storage is erased.",
            "Ending use" to "You may stop using SelnoVo and sign out at any time. Uninstalling the app removes its locally stored data from that device.",
        )
    } else {
        listOf(
            "Account information" to "When you continue with Google, SelnoVo receives your account identifier, name, email address, and profile photo from the authentication provider.",
            "Workout information" to "Programs, routines, completed sessions, sets, repetitions, weights, readiness choices, and preferences are stored locally on your phone for offline use.",
            "How data is used" to "Your information is used to sign you in, restore your session, personalize the app, save workouts, show progress, and keep the home-screen widget current.",
            "Network access" to "Internet access is required for Google sign-in and supported account synchronization. Core workout tracking continues to work offline after sign-in.",
            "Storage and retention" to "SelnoVo keeps a local signed-in identity until you explicitly sign out. Cached profile images and workout data remain on the device until cleared, signed out where applicable, or the app is uninstalled.",
            "Sharing" to "SelnoVo does not sell your personal or workout data. Authentication data is processed by Google and Supabase under their respective services and policies.",
            "Your choices" to "You can sign out from Profile. You can also remove all locally stored SelnoVo data by clearing app storage or uninstalling the app.",
        )
    }
    // The Done button and any outside tap or back press all call onDismiss, so every way out
    // clears the same state.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onDismiss, shape = RoundedCornerShape(14.dp)) {
                Text("Done")
            }
        },
        title = {
            Text(
                text = title,
                style = MaterialTheme.typography.headlineSmall,
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 480.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // This label and every section sit in a Column capped at 480 dp with its own
                // scroll state, so long text scrolls inside the dialog instead of growing past
                // that height.
                Text(
                    text = "Effective August 13, 2026",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Each Pair is split into heading and body and rendered as a 4 dp spaced block,
                // with 16 dp between blocks.
                sections.forEach { (heading, body) ->
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text = heading,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            text = body,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        },
        shape = RoundedCornerShape(24.dp),
    )
}

/**
 * Each caller passes its own box; the aspect ratios differ slightly, 196/58 ≈ 3.38 and 144/42 ≈
 * 3.43, so Crop trims a little differently at each size, and the content description gives screen
 * readers a name.
 */
@Composable
private fun SelnoVoWordmark(width: Dp, height: Dp) {
    Image(
        painter = painterResource(R.drawable.selnovo_white_logo),
        contentDescription = "SelnoVo",
        modifier = Modifier.width(width).height(height),
        // Crop lets the wordmark fill its allotted box.
        contentScale = ContentScale.Crop,
    )
}
