package app.selnovo.nativeapp.ui

/**
 * A null `days` for All means the range has no day limit.
 */
private enum class ProgressRange(val label: String, val days: Long?) {
    Week("7D", 7),
    Month("30D", 30),
    All("All", null)
}
