/*
 * Immutable programs screen state; defaults describe an empty, idle, error-free screen.
 */
package app.selnovo.nativeapp.ui

import app.selnovo.nativeapp.data.Program

data class ProgramsUiState(
    val programs: List<Program> = emptyList(),
    val pending: Int = 0,
    val busy: Boolean = false,
    val error: String? = null
)
