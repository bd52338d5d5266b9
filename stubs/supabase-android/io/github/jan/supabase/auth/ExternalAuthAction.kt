// Stand-in for supabase-kt's Android-only auth members, which auth-kt-jvm (the variant served here)
// does not have: ExternalAuthAction.CustomTabs and AuthConfig.defaultExternalAuthAction. Same
// package and names as the library's, so the app's imports stay. See README.md, "stubs/".
package io.github.jan.supabase.auth

import java.util.WeakHashMap

/** How the provider's sign-in page is shown outside the app. */
sealed interface ExternalAuthAction {
    /** A Custom Tab: the authorize URL goes to Android as a VIEW intent. */
    class CustomTabs : ExternalAuthAction
}

private val externalAuthActions = WeakHashMap<AuthConfig, ExternalAuthAction>()

var AuthConfig.defaultExternalAuthAction: ExternalAuthAction
    get() = externalAuthActions[this] ?: ExternalAuthAction.CustomTabs()
    set(value) {
        externalAuthActions[this] = value
    }
