/*
 * Holds today's readiness level for one user: bind loads it from the local cache record stored
 * under that user, the "recovery" store and today's date, and choose shows a new level at once and
 * writes it back under the same key. choose does nothing until bind has set a user. The two
 * methods share job, the pending load, so a choice can cancel a load that would otherwise
 * overwrite it.
 */
package app.selnovo.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selnovo.nativeapp.data.CacheRecordEntity
import app.selnovo.nativeapp.data.SelnoVoDatabase
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TodayViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val dao = SelnoVoDatabase.get(application).dao()
    private var userId: String? = null
    /**
     * Only bind's load is kept here; the save coroutines started by choose are not tracked and so
     * are never cancelled.
     */
    private var job: Job? = null

    private val mutableReadiness = MutableStateFlow<String?>(null)
    val readiness: StateFlow<String?> = mutableReadiness.asStateFlow()

    fun bind(userId: String) {
        // Binding the same user again keeps the current value and load; a new user clears the
        // value to null until its own record is read.
        if (this.userId == userId) return
        this.userId = userId
        job?.cancel()
        mutableReadiness.value = null
        job = viewModelScope.launch {
            // LocalDate.toString gives the ISO year-month-day form, which choose also uses as the
            // record id, so both address the same day's record.
            val date = LocalDate.now().toString()
            // A cached record that cannot be decoded counts as no choice made.
            mutableReadiness.value = dao.record(userId, "recovery", date)
                ?.let { runCatching { Json.decodeFromString<ReadinessRecord>(it.json).level }.getOrNull() }
        }
    }

    fun choose(level: String) {
        val userId = userId ?: return
        // A level picked before the stored record has loaded wins over it.
        job?.cancel()
        mutableReadiness.value = level
        // The state is already set before this write starts, so the UI shows the level without
        // waiting for the save.
        viewModelScope.launch {
            val date = LocalDate.now().toString()
            val now = Instant.now().toString()
            // The record id is the date, so every choice on one day targets the single record bind
            // reads.
            val mutation = ReadinessRecord(id = date, level = level, recordedAt = now)
            dao.saveLocal(
                CacheRecordEntity(
                    userId = userId,
                    store = "recovery",
                    recordId = date,
                    json = Json.encodeToString(mutation),
                    updatedAt = now,
                ),
            )
        }
    }
}
