/*
 * Renders a home-screen widget that reports whether the signed-in user has an unfinished workout
 * and opens the main activity on tap. The system update broadcast reaches onUpdate, which rebuilds
 * every widget id on an IO coroutine. requestUpdate sends that same broadcast, so other app code
 * can refresh placed widgets. The user id comes from shared preferences, and the workout comes
 * from the local database.
 */
package app.selnovo.nativeapp.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.selnovo.nativeapp.MainActivity
import app.selnovo.nativeapp.R
import app.selnovo.nativeapp.data.SelnoVoDatabase
import app.selnovo.nativeapp.data.Workout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class SelnoVoWidgetProvider : AppWidgetProvider() {
  override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
    // goAsync keeps the broadcast alive past onUpdate's return, and the finally block releases it
    // even when a read throws.
    val pending = goAsync()
    CoroutineScope(Dispatchers.IO).launch {
      try { ids.forEach { update(context, manager, it) } } finally { pending.finish() }
    }
  }

  suspend fun update(context: Context, manager: AppWidgetManager, widgetId: Int) {
    val identity = context.getSharedPreferences("selnovo_identity", Context.MODE_PRIVATE)
    val owner = identity.getString("user_id", null)
    // A cached workout that fails to parse is treated as no active workout.
    val active = owner?.let {
      // The lookup runs only when a user id is stored, and a missing row yields null.
      SelnoVoDatabase.get(context).dao().record(it, "activeWorkout", "active")?.let { entity ->
        runCatching { json.decodeFromString<Workout>(entity.json) }.getOrNull()
      }
    }
    val views = RemoteViews(context.packageName, R.layout.selnovo_widget)
    views.setTextViewText(R.id.widget_status, when {
      owner == null -> "Sign in to begin training."
      active != null -> "${active.name} is ready to continue."
      else -> "Ready for your next rep?"
    })
    views.setTextViewText(R.id.widget_action, if (active != null) "RESUME WORKOUT" else "OPEN SELNOVO")
    // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent, which
    // both the root and the button use.
    val launch = PendingIntent.getActivity(
      context, 0,
      Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )
    views.setOnClickPendingIntent(R.id.widget_root, launch)
    views.setOnClickPendingIntent(R.id.widget_action, launch)
    manager.updateAppWidget(widgetId, views)
  }

  companion object {
    /**
     * ignoreUnknownKeys lets stored workouts with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun requestUpdate(context: Context) {
      val manager = AppWidgetManager.getInstance(context)
      val component = ComponentName(context, SelnoVoWidgetProvider::class.java)
      val ids = manager.getAppWidgetIds(component)
      // When no widget is placed, no broadcast is sent.
      if (ids.isEmpty()) return
      context.sendBroadcast(Intent(context, SelnoVoWidgetProvider::class.java).apply { action = AppWidgetManager.ACTION_APPWIDGET_UPDATE; putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids) })
    }
  }
}
