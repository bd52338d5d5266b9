package app.selnovo.nativeapp.ui

import app.selnovo.nativeapp.auth.AuthViewModel

/**
 * No-argument callback that calls AuthViewModel.signOut each time it is invoked.
 */
private class SignOutReference(private val viewModel: AuthViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.signOut()
    }
}
