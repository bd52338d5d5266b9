/*
 * Serializable program of Routine days; a random UUID string becomes its id unless one is passed.
 */
package app.selnovo.nativeapp.data

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Program(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val split: String = "Custom",
    val active: Boolean = false,
    val days: List<Routine> = emptyList(),
)
