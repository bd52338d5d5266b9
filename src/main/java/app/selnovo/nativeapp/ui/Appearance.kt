package app.selnovo.nativeapp.ui

/**
 * label is the display name; System follows the device's dark mode.
 */
enum class Appearance(val label: String) {
    System("System"),
    Dark("Dark"),
    Light("Light"),
}
