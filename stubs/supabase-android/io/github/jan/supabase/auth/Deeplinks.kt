// Stand-in for supabase-kt's Android-only SupabaseClient.handleDeeplinks(Intent), which auth-kt-jvm
// does not have. Same package and name, so MainActivity's import stays. See README.md, "stubs/".
package io.github.jan.supabase.auth

import android.content.Intent
import io.github.jan.supabase.SupabaseClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes the PKCE sign-in callback `scheme://host?code=…` of the Auth config and exchanges its code
 * for a session, which then shows in sessionStatus. Other intents are left alone; a refused code
 * leaves the session as it was.
 */
fun SupabaseClient.handleDeeplinks(intent: Intent) {
    val data = intent.data ?: return
    if (data.scheme != auth.config.scheme || data.host != auth.config.host) return
    val code = data.getQueryParameter("code") ?: return
    CoroutineScope(auth.config.coroutineDispatcher).launch {
        runCatching { auth.exchangeCodeForSession(code) }
    }
}
