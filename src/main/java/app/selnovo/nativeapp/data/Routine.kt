package app.selnovo.nativeapp.data

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * A routine = one saved workout day, bound to a weekday.
 */
@Serializable
data class Routine(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val muscles: List<String> = emptyList(),
    val weekday: Int,
    val exercises: List<RoutineExercise> = emptyList(),
)
