/*
 * Serializable record holding an id, a readiness level and a recordedAt string.
 */
package app.selnovo.nativeapp.ui

import kotlinx.serialization.Serializable

@Serializable
data class ReadinessRecord(val id: String, val level: String, val recordedAt: String)
