/*
 * Mirrors the Supabase session into a StateFlow of AuthUiState for the UI. It starts from an
 * identity cached in SharedPreferences, so a user who signed in before appears authenticated
 * before the session is restored. A collector on the session status rebuilds the state on each
 * change, writes the user's id, name, email and avatar to the cache, and asks the widget provider
 * to refresh. A startup timer ends the loading state if no session arrives in time, and sign-in
 * and sign-out change the state at once, leaving the collector to settle the final value.
 */
package app.selnovo.nativeapp.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selnovo.nativeapp.widget.SelnoVoWidgetProvider
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(application: Application) : AndroidViewModel(application) {
    private val auth = SelnoVoSupabase.client.auth
    private val preferences = application.getSharedPreferences("selnovo_identity", Application.MODE_PRIVATE)
    /**
     * Starts from the cached identity when one is stored, otherwise from the default state, which
     * the timer or the session collector later replaces.
     */
    private val mutableState = MutableStateFlow(cachedIdentity() ?: AuthUiState())
    val state: StateFlow<AuthUiState> = mutableState.asStateFlow()

    init {
        // Stop waiting for the session if it has not been restored in time.
        viewModelScope.launch {
            delay(AUTH_STARTUP_TIMEOUT_MS)
            // Acts only if neither the collector nor a cached identity has settled the state;
            // after 2,500 ms it retries the cache and otherwise shows a signed-out, non-loading
            // state.
            if (mutableState.value.loading && !mutableState.value.authenticated) {
                mutableState.value = cachedIdentity() ?: AuthUiState(loading = false)
            }
        }
        viewModelScope.launch {
            auth.sessionStatus.collect { status ->
                when (status) {
                    is SessionStatus.Authenticated -> {
                        val user = status.session.user
                        // trim('"') removes surrounding double quotes from the stringified
                        // metadata values; the avatar tries avatar_url first, then picture.
                        mutableState.value = AuthUiState(
                            loading = false,
                            authenticated = true,
                            userId = user?.id,
                            displayName = user?.userMetadata?.get("full_name")?.toString()?.trim('"'),
                            email = user?.email,
                            avatarUrl = user?.userMetadata?.get("avatar_url")?.toString()?.trim('"')
                                ?: user?.userMetadata?.get("picture")?.toString()?.trim('"'),
                        )
                        // The cache is written only when the user has an id, because
                        // cachedIdentity treats a missing user_id as no identity.
                        user?.id?.let { userId ->
                            preferences.edit()
                                .putString("user_id", userId)
                                .putString("display_name", mutableState.value.displayName)
                                .putString("email", mutableState.value.email)
                                .putString("avatar_url", mutableState.value.avatarUrl)
                                .apply()
                            SelnoVoWidgetProvider.requestUpdate(getApplication())
                        }
                    }
                    is SessionStatus.NotAuthenticated, is SessionStatus.RefreshFailure -> {
                        // A stored identity outlasts sign-out events and refresh failures here;
                        // only signOut, which clears the preferences first, lets this fall through
                        // to the signed-out state.
                        mutableState.value = cachedIdentity() ?: AuthUiState(loading = false)
                    }
                    SessionStatus.Initializing -> Unit
                }
            }
        }
    }

    fun signInWithGoogle() {
        if (!SelnoVoSupabase.isConfigured()) {
            mutableState.value = mutableState.value.copy(
                loading = false,
                error = "Supabase environment is not configured.",
            )
            return
        }
        viewModelScope.launch {
            mutableState.value = mutableState.value.copy(loading = true, error = null)
            // On success loading stays true until the session collector replaces the state when an
            // Authenticated status arrives.
            runCatching {
                auth.signInWith(Google, redirectUrl = SelnoVoSupabase.AUTH_CALLBACK_URL)
            }.onFailure { throwable ->
                mutableState.value = mutableState.value.copy(
                    loading = false,
                    error = throwable.message ?: "Google sign-in failed.",
                )
            }
        }
    }

    fun signOut() {
        preferences.edit().clear().apply()
        SelnoVoWidgetProvider.requestUpdate(getApplication())
        mutableState.value = AuthUiState(loading = false)
        // The remote sign-out runs after the local state is cleared, and any failure from it is
        // discarded.
        viewModelScope.launch { runCatching { auth.signOut() } }
    }

    private fun cachedIdentity(): AuthUiState? {
        val userId = preferences.getString("user_id", null) ?: return null
        return AuthUiState(
            loading = false,
            authenticated = true,
            userId = userId,
            displayName = preferences.getString("display_name", null),
            email = preferences.getString("email", null),
            avatarUrl = preferences.getString("avatar_url", null),
        )
    }

    private companion object {
        const val AUTH_STARTUP_TIMEOUT_MS = 2_500L
    }
}
