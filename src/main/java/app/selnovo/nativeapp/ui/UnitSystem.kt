/*
 * Weight unit choices, each pairing a display label with the suffix shown after values.
 */
package app.selnovo.nativeapp.ui

enum class UnitSystem(
    val label: String,
    val suffix: String,
) {
    Kilograms("Kilograms", "kg"),
    Pounds("Pounds", "lb"),
}
