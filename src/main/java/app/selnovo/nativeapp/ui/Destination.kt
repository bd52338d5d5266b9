package app.selnovo.nativeapp.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ShowChart
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Closed set, so a `when` over Destination needs no else branch. The Programs route is plural but
 * its label is singular.
 */
private sealed class Destination(
    val route: String,
    val label: String,
    val icon: ImageVector
) {
    data object Today : Destination("today", "Today", Icons.Outlined.Home)
    data object Programs : Destination("programs", "Program", Icons.Outlined.MenuBook)
    data object Progress : Destination("progress", "Progress", Icons.Outlined.ShowChart)
    data object Profile : Destination("profile", "Profile", Icons.Outlined.Person)
}
