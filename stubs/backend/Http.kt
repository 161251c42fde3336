/*
 * Part of the backend replacement (see Backend.kt): HTTP plumbing over the JDK's HttpServer —
 * requests, JSON answers in the app's error-body form, multipart parsing, server-sent events.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.URLDecoder

/** A JSON value from Kotlin values; null entries of an object are left out. */
fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.filter { it.value != null }
        .associate { it.key.toString() to json(it.value) })
    is Iterable<*> -> JsonArray(value.map(::json))
    else -> JsonPrimitive(value.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = json(mapOf(*pairs)) as JsonObject

/** An answer: status, content type and bytes. */
class Reply(val code: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

fun ok(value: Any?) = Reply(200, json(value).toString().toByteArray())

/** The error body `ErrorParser` reads: status, message and the extra keys of each case. */
fun fail(code: Int, status: String, message: String, vararg extra: Pair<String, Any?>) =
    Reply(code, obj("status" to status, "message" to message, *extra).toString().toByteArray())

class ApiError(val reply: Reply) : RuntimeException(reply.code.toString())

class Part(val name: String, val fileName: String?, val type: String?, val bytes: ByteArray) {
    val text: String get() = bytes.toString(Charsets.UTF_8)
}

class Request(val exchange: HttpExchange, val path: String, val groups: List<String>) {
    val method: String = exchange.requestMethod
    val body: ByteArray = exchange.requestBody.readBytes()
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&')
        .filter { it.contains('=') }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    val bearer: String? = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    fun json(): JsonObject = if (body.isEmpty()) JsonObject(emptyMap())
    else kotlinx.serialization.json.Json.parseToJsonElement(body.toString(Charsets.UTF_8)) as JsonObject

    fun string(key: String): String? = (json()[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    fun parts(): List<Part> {
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = type.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) throw ApiError(fail(400, "bad-request", "Ожидается multipart"))
        val delimiter = "--$boundary".toByteArray()
        val result = mutableListOf<Part>()
        var at = indexOf(body, delimiter, 0)
        while (at >= 0) {
            val start = at + delimiter.size
            if (body.size >= start + 2 && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            val next = indexOf(body, delimiter, headersEnd)
            if (headersEnd < 0 || next < 0) break
            val headers = String(body, start, headersEnd - start, Charsets.UTF_8)
            val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            val contentType = headers.lines().firstOrNull { it.startsWith("Content-Type", true) }
                ?.substringAfter(':')?.trim()
            val name = Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            result += Part(name, fileName, contentType, body.copyOfRange(headersEnd + 4, next - 2))
            at = next
        }
        return result
    }

    private fun indexOf(data: ByteArray, what: ByteArray, from: Int): Int {
        if (from < 0) return -1
        outer@ for (i in from..data.size - what.size) {
            for (j in what.indices) if (data[i + j] != what[j]) continue@outer
            return i
        }
        return -1
    }
}
