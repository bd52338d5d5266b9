/*
 * Draws the profile and settings screen from values and callbacks supplied by the caller. The
 * screen's own state is three local flags that decide whether the units sheet, the appearance
 * sheet or the sign-out dialog is showing. Tapping a row sets one flag, and the matching overlay,
 * composed after the list, appears. Picking an option calls the caller's callback and clears the
 * flag. The new choice only shows once the caller passes the updated value back in. SettingsGroup
 * and SettingsRow build the card-styled rows shared by the preference and account sections.
 */
package app.selnovo.nativeapp.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Contrast
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.SettingsBrightness
import androidx.compose.material.icons.outlined.Straighten
import androidx.compose.material.icons.outlined.Widgets
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import java.util.Locale

/**
 * Stateless apart from the overlay flags: units, appearance and account details are read-only
 * inputs here, and every change leaves through onUnits, onAppearance or onSignOut.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    displayName: String?,
    email: String?,
    avatarUrl: String?,
    units: UnitSystem,
    appearance: Appearance,
    pendingChanges: Int,
    onUnits: (UnitSystem) -> Unit,
    onAppearance: (Appearance) -> Unit,
    onSignOut: () -> Unit,
) {
    // These flags use remember, not rememberSaveable, so they return to false whenever this
    // composable leaves the composition. Each flag is set by a tap in the list and cleared by its
    // own overlay.
    var unitSheet by remember { mutableStateOf(false) }
    var appearanceSheet by remember { mutableStateOf(false) }
    var signOutDialog by remember { mutableStateOf(false) }
    // Up to two initials from the display name, "RM" when none can be derived.
    val initials = displayName
        ?.trim()
        ?.split(Regex("\\s+"))
        ?.take(2)
        ?.mapNotNull { it.firstOrNull()?.uppercase() }
        ?.joinToString("")
        ?.ifBlank { null }
        ?: "RM"
    // The list scrolls on its own, while the sheets and the dialog below sit outside it as
    // separate overlays, so opening one does not move the list.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            Text("Training", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        item {
            // The tutorialTarget tag marks this header card so another part of the app can find it
            // by the key "profile_header".
            Surface(
                modifier = Modifier.fillMaxWidth().tutorialTarget("profile_header"),
                shape = appCardShape,
                color = MaterialTheme.colorScheme.surface,
            ) {
                Row(
                    modifier = Modifier.padding(18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Surface(
                        modifier = Modifier.size(64.dp),
                        shape = appCardShape,
                        color = MaterialTheme.colorScheme.primary,
                    ) {
                        // Box stacks its children in order, so the photo, once drawn, covers the
                        // initials underneath; until then the initials stay visible.
                        Box(contentAlignment = Alignment.Center) {
                            // Worked example: "  ana maria lopez " is trimmed, split on whitespace
                            // into three words, cut to the first two, and gives "AM". A blank name
                            // yields an empty string and so falls back to the default.
                            Text(
                                initials,
                                color = MaterialTheme.colorScheme.onPrimary,
                                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                            )
                            // The photo is requested only for a non-blank URL; a null or blank one
                            // leaves only the initials.
                            if (!avatarUrl.isNullOrBlank()) {
                                AsyncImage(
                                    model = avatarUrl,
                                    contentDescription = "Google profile photo",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            }
                        }
                    }
                    Spacer(Modifier.width(15.dp))
                    // weight(1f) gives the text column all the width left after the 64 dp avatar
                    // and the spacer.
                    Column(Modifier.weight(1f)) {
                        // The fallback applies only to null: an empty display name shows an empty
                        // title. The email line below is likewise shown for any non-null value,
                        // even an empty one.
                        Text(displayName ?: "SelnoVo athlete", style = MaterialTheme.typography.titleLarge)
                        if (email != null) Text(email, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
        item {
            Text("Preferences", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))
            SettingsGroup {
                // Tapping only opens the units sheet; the value shown comes from units.label, so
                // it changes once the caller supplies a new UnitSystem.
                SettingsRow(
                    icon = Icons.Outlined.Straighten,
                    title = "Units",
                    value = units.label,
                    onClick = { unitSheet = true },
                )
                HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                SettingsRow(
                    icon = Icons.Outlined.Contrast,
                    title = "Appearance",
                    value = appearance.label,
                    onClick = { appearanceSheet = true },
                )
            }
        }
        item {
            Text("Account & device", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))
            SettingsGroup {
                // These rows pass no onClick, so SettingsRow makes them neither clickable nor adds
                // a chevron.
                SettingsRow(Icons.Outlined.AccountCircle, "Google account", email ?: "Connected account")
                HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                SettingsRow(Icons.Outlined.Widgets, "Home-screen widget", "Long-press your home screen to add SelnoVo")
            }
        }
        item {
            Text("Storage", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        item {
            // Sign-out always goes through the confirmation dialog first; this button only raises
            // the flag.
            OutlinedButton(
                onClick = { signOutDialog = true },
                Modifier.fillMaxWidth().height(54.dp),
                shape = appCardShape,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) { Text("Sign out") }
        }
    }
    // onDismissRequest runs when the sheet is swiped away or closed from outside, and clears the
    // flag so the sheet is no longer composed.
    if (unitSheet) ModalBottomSheet(onDismissRequest = { unitSheet = false }) {
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 22.dp).padding(bottom = 24.dp)) {
            Text("Training units", style = MaterialTheme.typography.headlineSmall)
            Text("Weights and volume will be displayed in this unit.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(16.dp))
            // One option per UnitSystem value, in declaration order; the one equal to the current
            // units is tinted surfaceVariant.
            UnitSystem.entries.forEach { system ->
                Surface(
                    onClick = { onUnits(system); unitSheet = false },
                    Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    shape = appCardShape,
                    color = if (units == system) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface,
                ) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // With onClick = null the radio button only shows the selection, and the
                        // whole Surface takes the tap.
                        RadioButton(selected = units == system, onClick = null)
                        Spacer(Modifier.width(10.dp))
                        Text(system.label, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        Text(system.suffix, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
    if (appearanceSheet) ModalBottomSheet(onDismissRequest = { appearanceSheet = false }) {
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 22.dp).padding(bottom = 24.dp)) {
            Text("Appearance", style = MaterialTheme.typography.headlineSmall)
            Text("Choose how SelnoVo looks on this device.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(16.dp))
            // Same pattern as the units sheet: one option per Appearance value, the current one
            // highlighted, and a tap reports it and closes the sheet.
            Appearance.entries.forEach { mode ->
                Surface(
                    onClick = { onAppearance(mode); appearanceSheet = false },
                    Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    shape = appCardShape,
                    color = if (appearance == mode) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface,
                ) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = appearance == mode, onClick = null)
                        Spacer(Modifier.width(10.dp))
                        Text(mode.label, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        Icon(
                            when (mode) {
                                Appearance.System -> Icons.Outlined.SettingsBrightness
                                Appearance.Dark -> Icons.Outlined.DarkMode
                                Appearance.Light -> Icons.Outlined.LightMode
                            },
                            null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
    // Dismissing the dialog, by tapping outside or by Cancel, only clears the flag; nothing is
    // signed out.
    if (signOutDialog) AlertDialog(
        onDismissRequest = { signOutDialog = false },
        icon = { Icon(Icons.Outlined.Logout, null) },
        title = { Text("Sign out?") },
        text = {
            Text("On-device data and pending-sync queue for this account are cleared from this phone.")
        },
        confirmButton = {
            Button(onClick = { signOutDialog = false; onSignOut() }) { Text("Sign out") }
        },
        dismissButton = { TextButton(onClick = { signOutDialog = false }) { Text("Cancel") } },
    )
}

/**
 * Shared card wrapper: the rows are stacked in a Column with the ColumnScope receiver, and any
 * dividers between them come from the caller.
 */
@Composable
private fun SettingsGroup(content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = appCardShape, color = MaterialTheme.colorScheme.surface) {
        Column(content = content)
    }
}

@Composable
private fun SettingsRow(icon: ImageVector, title: String, value: String, onClick: (() -> Unit)? = null) {
    // clickable is applied before padding, so the touch and ripple area spans the full padded row.
    // With no onClick, an empty Modifier is chained instead and the row ignores taps.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the title and value take the space between the leading icon and the
        // optional chevron, so long values wrap instead of pushing the chevron off the row.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(value, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The chevron appears only on clickable rows, so it marks exactly the rows that react to a
        // tap.
        if (onClick != null) Icon(Icons.Outlined.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
