package app.selnovo.nativeapp.ui

/**
 * Callable object that forwards each chosen unit system to SettingsViewModel.setUnits.
 */
private class SetUnitsReference(private val viewModel: SettingsViewModel) :
    (UnitSystem) -> Unit {
    override fun invoke(units: UnitSystem) {
        viewModel.setUnits(units)
    }
}
