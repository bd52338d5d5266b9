package app.selnovo.nativeapp.ui

/**
 * Private, so only code in this file can name these two values.
 */
private enum class PublicPage { Landing, SignIn }
