// Stand-in for supabase-kt's URL opener on Android. auth-kt-jvm's own Utils_jvmKt hands the
// authorize URL to the desktop browser, which cannot work in an Android process; this class takes
// its place on the class path (same JVM name) and hands the URL to Android as a VIEW intent, which
// is what a Custom Tab is. See README.md, "stubs/".
@file:JvmName("Utils_jvmKt")

package io.github.jan.supabase.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.github.jan.supabase.SupabaseClient

suspend fun SupabaseClient.openExternalUrl(url: String) {
    when (auth.config.defaultExternalAuthAction) {
        is ExternalAuthAction.CustomTabs -> applicationContext().startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

// The library's Android variant learns the context from an androidx.startup initializer; the
// running application is the same object.
private fun applicationContext(): Context =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
