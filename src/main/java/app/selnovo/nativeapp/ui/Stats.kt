package app.selnovo.nativeapp.ui

/**
 * Data class holding summary figures; equality compares all four fields.
 */
internal data class Stats(
    val sets: Int,
    val reps: Int,
    val volume: Double,
    val bestLoad: Double,
)
