package app.selnovo.nativeapp.ui

/**
 * Callable object that forwards each chosen appearance to SettingsViewModel.setAppearance.
 */
private class SetAppearanceReference(private val viewModel: SettingsViewModel) :
    (Appearance) -> Unit {
    override fun invoke(appearance: Appearance) {
        viewModel.setAppearance(appearance)
    }
}
