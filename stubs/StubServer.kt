// A small stand-in of the app's server, for tests and local runs; not the real server.
// All state is in memory, per instance, seeded from stubs/seed.json.
package com.branetra.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private class HttpError(val code: Int, msg: String) : Exception(msg)
private class Resp(val code: Int, val body: String?, val type: String = "application/json")
private class EnvVar(val key: String, var value: String)
private class Deploy(val id: Int, val at: String, val commit: String, val url: String, val download: String?)
private class Session(val id: String) {
    var open = true
    val messages = mutableListOf<Pair<String, String>>() // role to content
}
private class Project(val id: Int, val name: String, val slug: String, val description: String, val framework: String) {
    val env = mutableListOf<EnvVar>()
    val deploys = mutableListOf<Deploy>()
    var session: Session? = null
    val android get() = framework.equals("android", ignoreCase = true)
}
private class Key(val id: String, var provider: String, var apiKey: String, var model: String)
private class User(val email: String, val password: String, val name: String, val social: List<Map<String, String>>) {
    val projects = mutableListOf<Project>()
    val keys = mutableListOf<Key>()
}

private fun JsonObject.s(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull ?: ""
private fun String.dec() = URLDecoder.decode(this, Charsets.UTF_8)
private fun bad(msg: String): Nothing = throw HttpError(400, msg)
private fun token() = UUID.randomUUID().toString().replace("-", "")
private fun plural(n: Int, word: String) = "$n $word" + if (n == 1) "" else "s"

private fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is List<*> -> JsonArray(v.map(::j))
    else -> JsonPrimitive(v.toString())
}

private fun ok(v: Any?, code: Int = 200) = Resp(code, j(v).toString())

class StubServer(private val port: Int, seed: File = File("stubs/seed.json")) {
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private var projectIds = 0
    private var deployIds = 0
    private var keyIds = 0
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    init {
        for (u in Json.parseToJsonElement(seed.readText()).jsonObject["users"]!!.jsonArray.map { it.jsonObject }) {
            val social = u["social_accounts"]?.jsonArray.orEmpty().map { it.jsonObject }
                .map { mapOf("provider" to it.s("provider"), "email" to it.s("email"), "name" to it.s("name")) }
            val user = User(u.s("email"), u.s("password"), u.s("name"), social)
            for (p in u["projects"]?.jsonArray.orEmpty().map { it.jsonObject }) {
                val id = p["id"]?.jsonPrimitive?.int ?: (projectIds + 1)
                projectIds = maxOf(projectIds, id)
                val proj = Project(id, p.s("name"), p.s("slug"), p.s("description"), p.s("framework"))
                p["env"]?.jsonArray.orEmpty().map { it.jsonObject }.forEach { proj.env += EnvVar(it.s("key"), it.s("value")) }
                user.projects += proj
            }
            users += user
        }
    }

    fun start(): StubServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        pool = Executors.newFixedThreadPool(8).also { s.executor = it }
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    private fun serve(ex: HttpExchange) {
        val r = try {
            val body = ex.requestBody.readBytes().decodeToString()
            synchronized(this) { handle(ex, body) }
        } catch (e: HttpError) {
            ok(mapOf("detail" to e.message), e.code)
        } catch (e: IllegalArgumentException) {
            ok(mapOf("detail" to "Invalid request body"), 400)
        } catch (e: Exception) {
            ok(mapOf("detail" to "Server error: $e"), 500)
        }
        if (r.body == null) {
            ex.sendResponseHeaders(r.code, -1)
        } else {
            val bytes = r.body.toByteArray()
            ex.responseHeaders.set("Content-Type", r.type)
            ex.sendResponseHeaders(r.code, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
        ex.close()
    }

    private fun handle(ex: HttpExchange, body: String): Resp {
        val path = ex.requestURI.rawPath
        if (!path.startsWith("/api/v1/") || !path.endsWith("/")) throw HttpError(404, "Not found")
        // '+' is literal in a path segment
        val s = path.removePrefix("/api/v1/").removeSuffix("/").split("/").map { it.replace("+", "%2B").dec() }
        val m = ex.requestMethod
        fun r(method: String, vararg pat: String) =
            m == method && s.size == pat.size && pat.indices.all { pat[it] == "*" || pat[it] == s[it] }
        val u by lazy {
            tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()]
                ?: throw HttpError(401, "Authentication credentials were not provided or are invalid")
        }
        val p by lazy { u.projects.find { it.slug == s[1] } ?: throw HttpError(404, "Project not found") }
        val b by lazy { Json.parseToJsonElement(body).jsonObject }
        return when {
            r("POST", "auth", "login") -> {
                val user = users.find { it.email.equals(b.s("email").trim(), true) && it.password == b.s("password") }
                    ?: throw HttpError(401, "Invalid email or password")
                val access = token()
                tokens[access] = user
                ok(mapOf("access" to access, "refresh" to token()))
            }
            r("GET", "projects") -> ok(u.projects.map(::projectJson))
            r("POST", "projects") -> ok(projectJson(createProject(u, b)), 201)
            r("POST", "projects", "*", "deploy") -> ok(status(p, deploy(p)))
            r("GET", "projects", "*", "deploy", "status") -> ok(status(p, p.deploys.lastOrNull()))
            r("GET", "projects", "*", "deploy", "history") -> ok(p.deploys.reversed().map {
                mapOf("id" to it.id, "status" to "success", "created_at" to it.at, "git_commit_sha" to it.commit, "error_message" to null)
            })
            r("GET", "projects", "*", "env") -> ok(p.env.map(::envJson))
            r("POST", "projects", "*", "env") -> {
                val key = b.s("key").trim()
                if (key.isEmpty()) bad("Key is required")
                val v = p.env.find { it.key == key }?.also { it.value = b.s("value") } ?: EnvVar(key, b.s("value")).also { p.env += it }
                ok(envJson(v), 201)
            }
            r("DELETE", "projects", "*", "env", "*") -> {
                if (!p.env.removeIf { it.key == s[3] }) throw HttpError(404, "Variable not found")
                Resp(204, null)
            }
            r("GET", "projects", "*", "sessions", "status") -> ok(sessionJson(p.session ?: throw HttpError(404, "No session")))
            r("POST", "projects", "*", "sessions", "start") ->
                ok(sessionJson(p.session?.takeIf { it.open } ?: Session(token()).also { p.session = it }))
            r("POST", "projects", "*", "sessions", "deploy") -> {
                val d = deploy(p)
                p.session?.open = false
                ok(mapOf("deployment" to mapOf("display_name" to "${p.name} #${d.id}", "url" to d.url)))
            }
            r("POST", "projects", "*", "sessions", "*", "send") -> chat(p, session(p, s[3]), body)
            r("POST", "projects", "*", "sessions", "*", "reset") -> {
                val ss = session(p, s[3])
                ss.open = true
                ss.messages.clear()
                ok(sessionJson(ss))
            }
            r("GET", "account") -> ok(mapOf(
                "email" to u.email, "name" to u.name,
                "stats" to mapOf("projects" to u.projects.size, "deploys" to u.projects.sumOf { it.deploys.size }, "api_keys" to u.keys.size),
                "social_accounts" to u.social,
            ))
            r("GET", "account", "provider-keys") -> ok(mapOf("keys" to u.keys.map(::keyJson)))
            r("POST", "account", "provider-keys") -> {
                if (b.s("api_key").isBlank()) bad("API key is required")
                if (b.s("provider").isBlank()) bad("Provider is required")
                val k = Key((++keyIds).toString(), b.s("provider").trim(), b.s("api_key").trim(), b.s("default_model").trim())
                u.keys += k
                ok(keyJson(k), 201)
            }
            r("PUT", "account", "provider-keys", "*") -> {
                val k = u.keys.find { it.id == s[2] } ?: throw HttpError(404, "Key not found")
                if (b.s("provider").isBlank()) bad("Provider is required")
                k.provider = b.s("provider").trim()
                k.model = b.s("default_model").trim()
                if (b.s("api_key").isNotBlank()) k.apiKey = b.s("api_key").trim()
                ok(keyJson(k))
            }
            r("DELETE", "account", "provider-keys", "*") -> {
                if (!u.keys.removeIf { it.id == s[2] }) throw HttpError(404, "Key not found")
                Resp(204, null)
            }
            else -> throw HttpError(404, "Not found")
        }
    }

    private fun createProject(u: User, b: JsonObject): Project {
        val name = b.s("name").trim()
        if (name.isEmpty()) bad("Project name is required")
        val slug = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
        if (slug.isEmpty()) bad("Project name needs a letter or digit")
        if (users.any { it.projects.any { q -> q.slug == slug } }) bad("A project with this name already exists")
        return Project(++projectIds, name, slug, b.s("description"), b.s("framework")).also { u.projects += it }
    }

    private fun deploy(p: Project): Deploy {
        val id = ++deployIds
        val at = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val sha = MessageDigest.getInstance("SHA-1").digest("${p.slug}:$id:$at".toByteArray()).joinToString("") { "%02x".format(it) }
        val url = "https://${p.slug}.apps.test"
        return Deploy(id, at, sha, url, if (p.android) "$url/app-release.apk" else null).also { p.deploys += it }
    }

    private fun session(p: Project, id: String) = p.session?.takeIf { it.id == id } ?: throw HttpError(404, "Session not found")

    private fun chat(p: Project, ss: Session, body: String): Resp {
        if (!ss.open) throw HttpError(409, "Session is closed")
        val form = body.split("&").filter { "=" in it }.associate { it.substringBefore("=").dec() to it.substringAfter("=").dec() }
        val msg = form["message"] ?: ""
        val model = form["model"]?.takeIf { it.isNotBlank() } ?: "glm-5.1"
        val events = mutableListOf<Map<String, String>>()
        val tail = if (msg.contains("env", true) || msg.contains("variable", true)) {
            events += mapOf("type" to "tool_call", "name" to "list_env_vars")
            events += mapOf("type" to "tool_result", "name" to "list_env_vars", "content" to p.env.joinToString(", ") { it.key }.ifEmpty { "none" })
            "The project has ${plural(p.env.size, "environment variable")}."
        } else {
            "Your message has ${plural(msg.split(Regex("\\s+")).count { it.isNotEmpty() }, "word")}."
        }
        val text = "[$model] You asked: \"$msg\". $tail"
        Regex("\\S+\\s*|\\s+").findAll(text).forEach { events += mapOf("type" to "content", "content" to it.value) }
        ss.messages += "user" to msg
        ss.messages += "assistant" to text
        return Resp(200, events.joinToString("") { "data: ${j(it)}\n\n" } + "data: [DONE]\n\n", "text/event-stream")
    }

    private fun projectJson(p: Project) = mapOf(
        "id" to p.id, "name" to p.name, "slug" to p.slug, "description" to p.description, "framework" to p.framework, "status" to "active",
    )

    private fun status(p: Project, d: Deploy?): Map<String, Any?> {
        val base = mapOf("framework" to p.framework, "is_android" to p.android)
        if (d == null) return mapOf("status" to "not_deployed") + base
        return mapOf("status" to "success", "url" to d.url, "production_url" to d.url, "commit" to d.commit, "deployed_at" to d.at) +
            base + listOfNotNull(d.download?.let { "download_url" to it })
    }

    private fun envJson(e: EnvVar) = mapOf(
        "key" to e.key, "value" to e.value,
        "is_secret" to listOf("SECRET", "TOKEN", "PASSWORD", "KEY").any { it in e.key.uppercase() },
    )

    private fun sessionJson(ss: Session) = mapOf("session_id" to ss.id, "status" to if (ss.open) "running" else "closed")

    private fun keyJson(k: Key) = mapOf(
        "id" to k.id, "provider" to k.provider,
        "masked_key" to if (k.apiKey.length > 8) k.apiKey.take(3) + "…" + k.apiKey.takeLast(4) else "…" + k.apiKey.takeLast(2),
        "default_model" to k.model,
    )
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8000
    StubServer(port).start()
    println("Stub server listening on http://127.0.0.1:$port/")
    Thread.currentThread().join()
}
