/*
 * Immutable description of one exercise: id, name, primary muscle, equipment, type and rest
 * length.
 */
package app.selnovo.nativeapp.data

data class Exercise(
    val id: String,
    val name: String,
    val primaryMuscle: String,
    val equipment: String,
    val type: String,
    val restSeconds: Int
)
