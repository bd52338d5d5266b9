/*
 * Checks the repositories and the DAO against the real database, which FreshApp closes after each
 * test. Records are kept apart by user and by store, and saving under the same id replaces the
 * earlier row. Finished workouts move from the active slot to a newest-first history, and rows
 * that fail to decode are skipped.
 */
package app.selnovo.nativeapp.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import app.selnovo.nativeapp.FreshApp
import app.selnovo.nativeapp.context
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StorageTest {
    @get:Rule
    val fresh = FreshApp()

    /**
     * Built with the test instance, before FreshApp's before() runs; FreshApp.after closes the
     * database instance afterwards, so the next test opens a new one.
     */
    private val programs = ProgramRepository(context)
    private val workouts = WorkoutRepository(context)
    private val dao = SelnoVoDatabase.get(context).dao()

    private fun workout(name: String) = createWorkout(
        Program(name = "Plan"),
        Routine(name = name, weekday = 1, exercises = listOf(RoutineExercise("ex-1", sets = 2))),
    )

    @Test
    fun programIsStoredForItsUserOnly() = runBlocking {
        programs.save("ada", Program(name = "Push Pull"))
        assertEquals(listOf("Push Pull"), programs.programs("ada").first().map { it.name })
        assertEquals(emptyList<Program>(), programs.programs("bob").first())
    }

    @Test
    fun finishedWorkoutsStayBesideEachOtherInHistory() = runBlocking {
        val first = workout("Push")
        workouts.save("ada", first)
        // Completing takes the workout as read back from the active slot, not the one built here.
        workouts.complete("ada", workouts.active("ada").first()!!)
        assertNull(workouts.active("ada").first())
        val second = workout("Pull")
        workouts.save("ada", second)
        workouts.complete("ada", workouts.active("ada").first()!!)
        val history = workouts.history("ada").first()
        // Newest first, each under its own session id.
        assertEquals(listOf("Pull", "Push"), history.map { it.name })
        assertEquals(listOf(second.sessionId, first.sessionId), history.map { it.id })
        workouts.deleteCompleted("ada", first.sessionId)
        assertEquals(listOf("Pull"), workouts.history("ada").first().map { it.name })
    }

    @Test
    fun savingTheSameRecordReplacesIt() = runBlocking {
        val program = Program(name = "Upper Lower")
        programs.save("ada", program)
        // copy keeps the program's id, so this second save overwrites the first instead of adding
        // a row.
        programs.save("ada", program.copy(name = "Upper Lower v2"))
        assertEquals(listOf("Upper Lower v2"), programs.programs("ada").first().map { it.name })
    }

    @Test
    fun storesAndUsersDoNotSeeEachOther() = runBlocking {
        // Arguments are user, store, record id, JSON and updated time; all three rows share the
        // record id "same" but differ in user or store.
        dao.saveLocal(CacheRecordEntity("ada", "programs", "same", "{}", "2026-01-01T00:00:00Z"))
        dao.saveLocal(CacheRecordEntity("ada", "workouts", "same", "{}", "2026-01-01T00:00:00Z"))
        dao.saveLocal(CacheRecordEntity("bob", "programs", "same", "{}", "2026-01-01T00:00:00Z"))
        assertEquals(1, dao.records("ada", "programs").size)
        // Removal goes by all three keys, so only ada's programs row goes.
        dao.removeLocal("ada", "programs", "same")
        assertEquals(0, dao.records("ada", "programs").size)
        assertEquals(1, dao.records("ada", "workouts").size)
        assertEquals(1, dao.records("bob", "programs").size)
    }

    @Test
    fun undecodableRowsAreSkipped() = runBlocking {
        programs.save("ada", Program(name = "Kept"))
        // One row is not JSON at all and the other has a number where a name is expected; reading
        // skips both instead of failing, and the active workout reads as null.
        dao.saveLocal(CacheRecordEntity("ada", "programs", "broken", "not json", "2026-01-01T00:00:00Z"))
        dao.saveLocal(CacheRecordEntity("ada", "activeWorkout", "active", "{\"name\":1}", "2026-01-01T00:00:00Z"))
        assertEquals(listOf("Kept"), programs.programs("ada").first().map { it.name })
        assertNull(workouts.active("ada").first())
    }
}
