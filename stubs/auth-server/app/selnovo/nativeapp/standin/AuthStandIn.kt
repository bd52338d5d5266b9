// Stand-in for the Supabase Auth server, a sign-in service that is not rebuilt here: only what the
// app's Google sign-in uses (authorize, the PKCE token exchange, refresh, logout), served over HTTPS on
// this machine for one Google user. See README.md, "stubs/".
package app.selnovo.nativeapp.standin

import app.selnovo.nativeapp.BuildConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class AuthStandIn(
    port: Int,
    keyStore: File,
    password: CharArray,
    private val anonKey: String,
    private val user: GoogleUser,
) : AutoCloseable {
    /** The one Google account this stand-in signs in. */
    data class GoogleUser(val id: String, val email: String, val fullName: String, val avatarUrl: String)

    // Authorization code -> the PKCE code challenge it was issued for; each code is used once.
    private val challenges = ConcurrentHashMap<String, String>()
    // Refresh tokens of the sessions issued; each is used once.
    private val refreshTokens = ConcurrentHashMap.newKeySet<String>()
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.httpsConfigurator = HttpsConfigurator(sslContext(keyStore, password))
        server.createContext("/auth/v1/authorize") { serve(it, ::authorize) }
        server.createContext("/auth/v1/token") { serve(it, ::token) }
        /**
         * Supabase Auth requires a valid bearer token to log out; this stub answers 204 to any
         * request without looking at one.
         */
        server.createContext("/auth/v1/logout") { serve(it) { exchange -> exchange.sendResponseHeaders(204, -1) } }
        server.start()
    }

    override fun close() = server.stop(0)

    // The browser's visit: a code for this user, sent back to redirect_to.
    private fun authorize(it: HttpExchange) {
        val query = query(it.requestURI.rawQuery)
        val redirect = query["redirect_to"]
        val challenge = query["code_challenge"]
        // Supabase Auth accepts other providers and sign-in without PKCE; this stub refuses
        // everything but Google with an S256 challenge.
        if (query["provider"] != "google" || redirect == null || challenge == null || query["code_challenge_method"]?.lowercase() != "s256") {
            return respond(it, 400, error("bad_oauth_state", "Only Google sign-in with a PKCE S256 challenge is served."))
        }
        // Supabase Auth first sends the browser to Google's consent page and returns to
        // redirect_to only after Google's callback; this stub skips Google and redirects back at
        // once with a code.
        val code = UUID.randomUUID().toString()
        challenges[code] = challenge
        val separator = if ('?' in redirect) '&' else '?'
        it.responseHeaders.add("Location", "$redirect${separator}code=${URLEncoder.encode(code, "UTF-8")}")
        it.sendResponseHeaders(302, -1)
    }

    private fun token(it: HttpExchange) {
        val grant = query(it.requestURI.rawQuery)["grant_type"]
        if (it.requestMethod != "POST" || grant !in setOf("pkce", "refresh_token")) {
            return respond(it, 400, error("validation_failed", "Only grant_type=pkce and refresh_token are served."))
        }
        if (it.requestHeaders.getFirst("apikey") != anonKey) return respond(it, 401, error("no_authorization", "Invalid API key."))
        val body = Json.parseToJsonElement(it.requestBody.readBytes().decodeToString()).jsonObject
        if (grant == "refresh_token") {
            val known = body["refresh_token"]?.jsonPrimitive?.content?.let(refreshTokens::remove) == true
            return if (known) respond(it, 200, session().toString()) else respond(it, 400, error("refresh_token_not_found", "Invalid refresh token."))
        }
        val challenge = body["auth_code"]?.jsonPrimitive?.content?.let(challenges::remove)
        val verifier = body["code_verifier"]?.jsonPrimitive?.content
        if (challenge == null || verifier == null || s256(verifier) != challenge) {
            return respond(it, 400, error("bad_code_verifier", "Invalid auth code or code verifier."))
        }
        respond(it, 200, session().toString())
    }

    private fun session() = buildJsonObject {
        val now = Instant.now()
        // Supabase Auth issues a signed JWT access token; here it is a random UUID, not a JWT.
        put("access_token", UUID.randomUUID().toString())
        put("token_type", "bearer")
        put("expires_in", 3600)
        put("expires_at", now.epochSecond + 3600)
        put("refresh_token", UUID.randomUUID().toString().also(refreshTokens::add))
        putJsonObject("user") {
            put("id", user.id)
            put("aud", "authenticated")
            put("role", "authenticated")
            put("email", user.email)
            putJsonObject("app_metadata") {
                put("provider", "google")
                put("providers", buildJsonArray { add(JsonPrimitive("google")) })
            }
            putJsonObject("user_metadata") {
                put("full_name", user.fullName)
                put("avatar_url", user.avatarUrl)
            }
            put("created_at", now.toString())
        }
    }

    private fun error(code: String, message: String) =
        buildJsonObject { put("error_code", code); put("msg", message) }.toString()

    private fun serve(exchange: HttpExchange, handler: (HttpExchange) -> Unit) = try {
        handler(exchange)
    } finally {
        exchange.close()
    }

    private fun respond(exchange: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /**
         * Starts the stand-in where the build's SUPABASE_URL points, with the key pair the build made
         * (the app's JVM trusts it through javax.net.ssl.trustStore), for the Google user named by the
         * standin.user.* settings.
         */
        fun start(): AuthStandIn {
            val url = URI(BuildConfig.SUPABASE_URL)
            check(url.host == "127.0.0.1") { "SUPABASE_URL ${BuildConfig.SUPABASE_URL} does not point at this machine." }
            return AuthStandIn(
                port = url.port,
                keyStore = File(System.getProperty("javax.net.ssl.trustStore")),
                password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray(),
                anonKey = BuildConfig.SUPABASE_ANON_KEY,
                user = GoogleUser(
                    id = System.getProperty("standin.user.id", "a1d0c6e8-0000-4000-8000-000000000001"),
                    email = System.getProperty("standin.user.email", "ada@example.com"),
                    fullName = System.getProperty("standin.user.name", "Ada Lovelace"),
                    avatarUrl = System.getProperty("standin.user.avatar", ""),
                ),
            )
        }

        private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        private fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

        // Under Robolectric Conscrypt is the TLS provider, and the JDK's own TLS server cannot run beside it.
        private fun sslContext(keyStore: File, password: CharArray): SSLContext {
            val keys = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, password) } }
            val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
            val context = runCatching { SSLContext.getInstance("TLS", "Conscrypt") }.getOrElse { SSLContext.getInstance("TLS") }
            return context.apply { init(managers.keyManagers, null, null) }
        }
    }
}
