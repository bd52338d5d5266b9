/*
 * Immutable snapshot of auth state. Its defaults mean still loading and signed out, with no user
 * details or error.
 */
package app.selnovo.nativeapp.auth

data class AuthUiState(
    val loading: Boolean = true,
    val authenticated: Boolean = false,
    val userId: String? = null,
    val displayName: String? = null,
    val email: String? = null,
    val avatarUrl: String? = null,
    val error: String? = null,
)
