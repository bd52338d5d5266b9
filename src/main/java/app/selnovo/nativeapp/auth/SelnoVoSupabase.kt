/*
 * Holds one lazily built Supabase client with Auth and Postgrest installed, using the PKCE flow,
 * Custom Tabs for the external sign-in, and automatic session refresh. isConfigured reports
 * whether the build settings hold an https URL and a non-blank key.
 */
package app.selnovo.nativeapp.auth

import app.selnovo.nativeapp.BuildConfig
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.ExternalAuthAction
import io.github.jan.supabase.auth.FlowType
import io.github.jan.supabase.auth.defaultExternalAuthAction
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest

object SelnoVoSupabase {
    const val AUTH_CALLBACK_URL = "app.selnovo.nativeapp://login-callback"

    // Falls back to placeholder values so the client can still be built when unconfigured.
    val client by lazy {
        createSupabaseClient(
            BuildConfig.SUPABASE_URL.ifBlank { "https://invalid.supabase.co" },
            BuildConfig.SUPABASE_ANON_KEY.ifBlank { "not-configured" },
        ) {
            install(Auth) {
                // Scheme and host together match AUTH_CALLBACK_URL, so the redirect back into the
                // app is recognized.
                scheme = "app.selnovo.nativeapp"
                host = "login-callback"
                flowType = FlowType.PKCE
                defaultExternalAuthAction = ExternalAuthAction.CustomTabs()
                alwaysAutoRefresh = true
            }
            install(Postgrest)
        }
    }

    /**
     * The client still builds with the placeholder URL and key when this returns false, so
     * signInWithGoogle checks it before any network call.
     */
    fun isConfigured(): Boolean =
        BuildConfig.SUPABASE_URL.startsWith("https://") &&
            BuildConfig.SUPABASE_ANON_KEY.isNotBlank()
}
