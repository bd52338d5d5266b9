package app.selnovo.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("unused")
object `ComposableSingletons$ProgressScreenKt` {
    /**
     * Empty-state body: icon, title and hint stacked and centered inside the card below.
     */
    internal val `lambda$840592916`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // No content description, since the text beside it already says the same thing.
            Icon(
                imageVector = Icons.Outlined.BarChart,
                contentDescription = null,
                modifier = Modifier.size(34.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = "No matching workouts",
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "Try another range or category.",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
    /**
     * Runs as a lazy-list item, so the empty message sits within the list and uses the same card
     * shape as the other rows.
     */
    internal val `lambda$-1056707697`: @Composable LazyItemScope.() -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = appCardShape,
            color = MaterialTheme.colorScheme.surface,
            content = `lambda$840592916`
        )
    }
    /**
     * RowScope receiver lets these labels serve directly as row-based content, such as a button's.
     */
    internal val `lambda$167682664`: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }
    internal val `lambda$628054071`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    internal val `lambda$-235997379`: @Composable () -> Unit = {
        Text("This completed session and its recorded sets will be removed.")
    }
    internal val `lambda$-736293565`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FitnessCenter,
            contentDescription = null,
            modifier = Modifier.padding(13.dp)
        )
    }
    /**
     * The 8 dp spacer keeps the icon from touching the label.
     */
    internal val `lambda$1985196359`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.DeleteOutline,
            contentDescription = null
        )
        Spacer(Modifier.width(8.dp))
        Text("Delete workout")
    }
}
