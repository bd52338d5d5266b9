package app.selnovo.nativeapp;

/** Build settings, filled from the Maven properties supabase.url and supabase.anonKey (see README). */
public final class BuildConfig {
    public static final String SUPABASE_URL = "${supabase.url}";
    public static final String SUPABASE_ANON_KEY = "${supabase.anonKey}";

    private BuildConfig() {
    }
}
