/*
 * Checks the home-screen widget under Robolectric: one widget is placed through the shadow
 * AppWidgetManager, and each test polls the widget's inflated view until its status and action
 * texts match. The first test changes app state through the cached identity and WorkoutRepository
 * saves and completes, so it passes only if the widget refreshes on those writes. The second test
 * clicks the root and the action views and reads each started activity from the shadow
 * application.
 */
package app.selnovo.nativeapp.widget

import android.appwidget.AppWidgetManager
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.selnovo.nativeapp.FreshApp
import app.selnovo.nativeapp.MainActivity
import app.selnovo.nativeapp.R
import app.selnovo.nativeapp.USER
import app.selnovo.nativeapp.cacheIdentity
import app.selnovo.nativeapp.context
import app.selnovo.nativeapp.data.Program
import app.selnovo.nativeapp.data.Routine
import app.selnovo.nativeapp.data.RoutineExercise
import app.selnovo.nativeapp.data.WorkoutRepository
import app.selnovo.nativeapp.data.createWorkout
import app.selnovo.nativeapp.eventually
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WidgetTest {
    @get:Rule
    val fresh = FreshApp()

    /**
     * The Robolectric shadow, which can place a widget and return the view its RemoteViews
     * produce.
     */
    private val manager = shadowOf(AppWidgetManager.getInstance(context))

    // Robolectric places the widget by calling onReceive itself, outside a broadcast, so goAsync()
    // has no PendingResult and that first update ends in a NullPointerException on its worker
    // thread. Updates the app sends are broadcasts and finish normally.
    private val widget = Thread.getDefaultUncaughtExceptionHandler().let { handler ->
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            if (error !is NullPointerException || "PendingResult" !in error.message.orEmpty()) handler?.uncaughtException(thread, error)
        }
        // createWidget returns the new widget's id; the handler is already swapped, so the failure
        // from this first update is filtered.
        manager.createWidget(SelnoVoWidgetProvider::class.java, R.layout.selnovo_widget)
    }

    private fun shows(status: String, action: String) = eventually {
        val view = manager.getViewFor(widget)
        // A missing TextView gives the text "null" through toString, which fails the match instead
        // of throwing, and eventually keeps retrying.
        view.findViewById<TextView>(R.id.widget_status)?.text.toString() == status &&
            view.findViewById<TextView>(R.id.widget_action)?.text.toString() == action
    }

    @Test
    fun followsSignInAndTheActiveWorkoutAsTheAppSaves() = runBlocking {
        // Nothing has cached an identity yet, so the widget shows its signed-out text.
        shows("Sign in to begin training.", "OPEN SELNOVO")
        cacheIdentity()
        val workouts = WorkoutRepository(context)
        val workout = createWorkout(Program(name = "Plan"), Routine(name = "Push", weekday = 1, exercises = listOf(RoutineExercise("ex-1"))))
        workouts.save(USER, workout)
        shows("Push is ready to continue.", "RESUME WORKOUT")
        workouts.complete(USER, workout)
        shows("Ready for your next rep?", "OPEN SELNOVO")
    }

    @Test
    fun aTapOpensTheApp() {
        shows("Sign in to begin training.", "OPEN SELNOVO")
        val application = shadowOf(context as android.app.Application)
        for (id in listOf(R.id.widget_root, R.id.widget_action)) {
            // nextStartedActivity removes the intent it returns, so each pass checks only the
            // start its own click caused.
            manager.getViewFor(widget).findViewById<android.view.View>(id)!!.performClick()
            assertEquals(MainActivity::class.java.name, application.nextStartedActivity.component?.className)
        }
    }
}
