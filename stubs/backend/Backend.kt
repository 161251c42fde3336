/*
 * Stand-in for GreenWay's company server (BuildConfig.BASE_URL), which can't be had here.
 * A small working replacement of the mobile API the app calls (MobileApi) and of its realtime
 * stream, serving on a loopback port with real in-memory state and rules: drivers with phone and
 * PIN, rotating tokens, /me computed from the state, the waybill lifecycle, EPL PDFs, the
 * subscription bought from the balance, notifications, service messages and support.
 * The paid gates stay: a new driver has no subscription and no money. Only the operator calls of
 * this class (topUp, reviewMedExam, answerTicket, …), made by a test or a try, change what a user
 * can't change through the app.
 *
 * Alone:  mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendKt -Dexec.args=8080
 */
package backend

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class Tier(val id: String, val name: String, val durationDays: Int, val price: BigDecimal,
           val medLimit: Int, val techLimit: Int?)

class Subscription(val tier: Tier, val startAt: Instant, var endAt: Instant) {
    var medUsed = 0
    var techUsed = 0
}

class Vehicle(val id: String, var brand: String, var model: String, var year: Int, var plate: String,
              var vin: String, var mileage: Int)

class Exam(val id: String) {
    var status = "draft"          // draft → submitted → accepted | rejected
    var submittedAt: Instant? = null
    var mileage: Int? = null
    var payload: String? = null
    val files = mutableListOf<Part>()
}

class Waybill(val id: String, val seq: Int, val createdAt: Instant, val vehicle: Vehicle?, val overagePrice: BigDecimal?) {
    var status = "awaiting_exams" // awaiting_exams → formed → closed | cancelled
    val med = Exam("med-$id")
    val photo = Exam("pc-$id")
    var formedAt: Instant? = null
    var closedAt: Instant? = null
    var closeReason: String? = null
    var eplRevision = 0
    val active get() = status == "awaiting_exams" || status == "formed"
}

class Operation(val id: String, val amount: BigDecimal, val kind: String, val description: String,
                val createdAt: Instant, val balanceAfter: BigDecimal)

class Notice(val id: String, val type: String, val title: String, val body: String, val createdAt: Instant) {
    var read = false
}

class ServiceMessage(val id: String, val title: String, val body: String, val category: String) {
    var acked = false
}

class Message(val id: String, val senderKind: String, val body: String, val createdAt: Instant,
              val attachments: List<Pair<String, Part>>, val systemEvent: String? = null)

class Ticket(val id: String, val themes: List<Pair<String, String>>, val createdAt: Instant) {
    var status = "sent"
    val messages = mutableListOf<Message>()
    var closedAt: Instant? = null
}

class ChangeRequest(val id: String, val targetType: String, val payload: String, val photos: List<Part>) {
    var status = "pending"
}

class Driver(val id: String, phone: String, var pin: String) {
    val phone = normalize(phone)
    var lastName = "Иванов"; var firstName = "Иван"; var middleName = "Петрович"
    var birthDate = "1985-04-12"; var sex = "male"; var snils = "123-456-789 01"
    var balance: BigDecimal = BigDecimal.ZERO
    var blocked = false
    var failedPins = 0
    var lockedUntil: Instant? = null
    val attempts = ArrayDeque<Instant>()
    var mustChangePin = false
    var policyAcceptedAt: Instant? = null
    var vehicle: Vehicle? = Vehicle("v-$id", "Kia", "Rio", 2021, "А123ВС777", "XWEGB41B1M0000001", 120_000)
    var subscription: Subscription? = null
    var autoRenew = false
    var outsidePointsAllowed = false
    val waybills = mutableListOf<Waybill>()
    val operations = mutableListOf<Operation>()
    val notices = mutableListOf<Notice>()
    val serviceMessages = mutableListOf<ServiceMessage>()
    val tickets = mutableListOf<Ticket>()
    val changeRequests = mutableListOf<ChangeRequest>()
    val activeWaybill get() = waybills.lastOrNull { it.active }
}

fun normalize(phone: String): String = phone.filter(Char::isDigit).takeLast(10)

class Backend(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50)
    private val lock = Any()
    private var seq = 0
    private fun nextId(prefix: String) = "$prefix-${++seq}"

    /** Moves the server's clock, so tests can reach expiry dates. */
    var clockShift: Duration = Duration.ZERO
    fun now(): Instant = Instant.now().plus(clockShift)

    val drivers = mutableListOf<Driver>()
    val tiers = listOf(
        Tier("tier-week", "Неделя", 7, BigDecimal("990"), medLimit = 7, techLimit = 7),
        Tier("tier-month", "Месяц", 30, BigDecimal("2990"), medLimit = 30, techLimit = null),
    )
    val medOveragePrice = BigDecimal("150")
    val dailyWaybillLimit = 3
    var apiDisabled = false
    /** While set, API requests get no answer: the server is out of reach. */
    @Volatile var silent = false
    var latestVersionCode = 132
    var latestVersionName = "1.4.0"
    var updateMandatory = false
    val apk: ByteArray get() = "GreenWay APK $latestVersionName ($latestVersionCode)".toByteArray()
    val medPoints = listOf(
        obj("id" to "mp-1", "name" to "Медпункт на Тверской", "address" to "Москва, Тверская ул., 1",
            "latitude" to 55.7575, "longitude" to 37.6135, "radiusM" to 200.0),
        obj("id" to "mp-2", "name" to "Медпункт у Павелецкой", "address" to "Москва, Павелецкая пл., 2",
            "latitude" to 55.7297, "longitude" to 37.6406, "radiusM" to 300.0),
    )
    val themes = listOf("th-app" to "Работа приложения", "th-waybill" to "Путевой лист", "th-pay" to "Оплата и подписка")

    private class Session(val driver: Driver, val expiresAt: Instant)
    private val access = mutableMapOf<String, Session>()
    private val refresh = mutableMapOf<String, Session>()
    private val tickets = mutableMapOf<String, Session>()
    private val streams = CopyOnWriteArrayList<Pair<Driver, LinkedBlockingQueue<String>>>()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api"

    init {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        server.createContext("/") { ex ->
            val reply = try {
                handle(ex)
            } catch (e: ApiError) {
                e.reply
            } catch (e: Exception) {
                fail(500, "internal", e.toString())
            }
            if (reply != null) {
                ex.responseHeaders.add("Content-Type", reply.type)
                ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
                if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) }
            }
            ex.close()
        }
    }

    fun start(): Backend = apply { server.start() }
    fun stop() = server.stop(0)

    // ---------------------------------------------------------------- operator calls (tests, tries)

    fun addDriver(phone: String, pin: String): Driver = synchronized(lock) {
        Driver(nextId("drv"), phone, pin).also { drivers += it }
    }

    fun driver(phone: String): Driver = synchronized(lock) { drivers.first { it.phone == normalize(phone) } }

    /** Money reaches a balance only through this operator call: the app has no top-up. */
    fun topUp(phone: String, amount: String) = synchronized(lock) {
        val d = driver(phone)
        credit(d, BigDecimal(amount), "topup", "Пополнение баланса")
        event(d, "balance.updated", "balance")
    }

    /** Ends the driver's sessions: tokens are void and open realtime streams close. */
    fun revokeSessions(phone: String) = synchronized(lock) {
        val d = driver(phone)
        access.values.removeIf { it.driver === d }
        refresh.values.removeIf { it.driver === d }
        streams.filter { it.first === d }.forEach { it.second.offer(CLOSE) }
    }

    /** How many signed-in sessions (refresh tokens) the driver has. */
    fun sessionCount(phone: String) = synchronized(lock) { refresh.values.count { it.driver === driver(phone) } }

    /** Ends every access token (the refresh tokens stay), as their expiry would. */
    fun expireAccessTokens(phone: String) = synchronized(lock) { access.values.removeIf { it.driver === driver(phone) } }

    fun reviewMedExam(phone: String, accepted: Boolean) = review(phone, accepted) { it.med }
    fun reviewPhotoControl(phone: String, accepted: Boolean) = review(phone, accepted) { it.photo }

    private fun review(phone: String, accepted: Boolean, exam: (Waybill) -> Exam) = synchronized(lock) {
        val d = driver(phone)
        val w = d.activeWaybill ?: error("no active waybill")
        val e = exam(w)
        check(e.status == "submitted") { "exam ${e.id} is ${e.status}" }
        e.status = if (accepted) "accepted" else "rejected"
        if (!accepted) e.submittedAt = null
        if (w.med.status == "accepted" && w.photo.status == "accepted") {
            w.status = "formed"
            w.formedAt = now()
            w.eplRevision++
            notify(d, "waybill_formed", "Путевой лист сформирован", "Путевой лист № ${w.seq} готов.")
        } else if (!accepted) {
            notify(d, if (e === w.med) "med_exam_rejected" else "tech_exam_rejected",
                "Осмотр не принят", "Пройдите осмотр повторно.")
        }
        event(d, "waybill.updated", "waybill", w.id, w.id)
    }

    fun answerTicket(ticketId: String, text: String) = synchronized(lock) {
        val (d, t) = ticketOf(ticketId)
        t.status = "in_progress"
        t.messages += Message(nextId("msg"), "specialist", text, now(), emptyList())
        notify(d, "support_reply", "Ответ поддержки", text)
        event(d, "support.message", "support_ticket", t.id)
    }

    fun closeTicket(ticketId: String) = synchronized(lock) {
        val (d, t) = ticketOf(ticketId)
        t.status = "closed"
        t.closedAt = now()
        t.messages += Message(nextId("msg"), "system", "", now(), emptyList(), systemEvent = "closed")
        event(d, "support.ticket", "support_ticket", t.id)
    }

    fun postServiceMessage(phone: String, title: String, body: String, category: String = "info") = synchronized(lock) {
        val d = driver(phone)
        d.serviceMessages += ServiceMessage(nextId("sm"), title, body, category)
        event(d, "service_message.created", "service_message")
    }

    fun notify(d: Driver, type: String, title: String, body: String) {
        d.notices += Notice(nextId("ntf"), type, title, body, now())
        event(d, "notification.created", "notification")
    }

    /** Sends a realtime event to the driver's open streams. */
    fun event(d: Driver, type: String, resource: String? = null, id: String? = null, waybillId: String? = null) {
        val data = obj("type" to type, "resource" to resource, "id" to id, "driverId" to d.id, "waybillId" to waybillId)
        streams.filter { it.first === d }.forEach { it.second.offer(data.toString()) }
    }

    // ---------------------------------------------------------------- routing

    private val routes = listOf<Triple<String, Regex, (Request) -> Reply?>>(
        Triple("POST", Regex("m/v1/auth/login"), ::login),
        Triple("POST", Regex("m/v1/auth/refresh"), ::refreshTokens),
        Triple("POST", Regex("m/v1/auth/logout"), ::logout),
        Triple("GET", Regex("m/v1/app/latest"), ::appLatest),
        Triple("GET", Regex("files/app-(\\d+)\\.apk"), { r -> Reply(200, apk, "application/vnd.android.package-archive") }),
        Triple("GET", Regex("m/v1/realtime/stream"), ::stream),
        Triple("GET", Regex("docs/(privacy-policy|personal-data)"), { r ->
            val title = if (r.groups[0] == "privacy-policy") "Политика конфиденциальности" else "Согласие на обработку персональных данных"
            Reply(200, "<html><body><h1>$title</h1><p>Документ сервиса GreenWay.</p></body></html>".toByteArray(), "text/html; charset=utf-8")
        }),
        Triple("POST", Regex("m/v1/realtime/ticket"), authed { d, _ ->
            val t = UUID.randomUUID().toString()
            tickets[t] = Session(d, now().plusSeconds(60))
            ok(mapOf("ticket" to t, "ttlMs" to 60_000))
        }),
        Triple("GET", Regex("m/v1/me"), authed { d, _ -> ok(me(d)) }),
        Triple("POST", Regex("m/v1/me/pin"), authed(::changePin)),
        Triple("POST", Regex("m/v1/me/accept-policy"), authed { d, _ -> d.policyAcceptedAt = now(); ok(emptyMap<String, Any>()) }),
        Triple("GET", Regex("m/v1/me/service-messages"), authed { d, _ ->
            ok(d.serviceMessages.filter { !it.acked }.map {
                mapOf("id" to it.id, "title" to it.title, "body" to it.body, "category" to it.category)
            })
        }),
        Triple("POST", Regex("m/v1/me/service-messages/([^/]+)/ack"), authed { d, r ->
            d.serviceMessages.firstOrNull { it.id == r.groups[0] }?.acked = true; ok(emptyMap<String, Any>())
        }),
        Triple("GET", Regex("m/v1/me/notifications"), authed { d, r ->
            val offset = r.query["offset"]?.toInt() ?: 0
            val limit = r.query["limit"]?.toInt() ?: 50
            ok(mapOf("items" to d.notices.reversed().drop(offset).take(limit).map(::noticeJson)))
        }),
        Triple("POST", Regex("m/v1/me/notifications/read"), authed { d, r ->
            val ids = (r.json()["ids"] as? kotlinx.serialization.json.JsonArray)?.map { (it as kotlinx.serialization.json.JsonPrimitive).content }
            val hit = d.notices.filter { !it.read && (ids == null || it.id in ids) }
            hit.forEach { it.read = true }
            ok(mapOf("updated" to hit.size))
        }),
        Triple("GET", Regex("m/v1/med-points"), authed { _, _ -> ok(mapOf("points" to medPoints)) }),
        Triple("GET", Regex("m/v1/me/mileage-policy"), authed { d, _ ->
            ok(mapOf("currentMileage" to d.vehicle?.mileage, "allowDecrease" to false, "maxMileage" to 10_000_000))
        }),
        Triple("GET", Regex("m/v1/me/vehicle"), authed { d, _ -> ok(mapOf("vehicle" to d.vehicle?.let(::vehicleJson))) }),
        Triple("GET", Regex("m/v1/me/subscription-tiers"), authed { _, _ -> ok(tiers.map(::tierJson)) }),
        Triple("POST", Regex("m/v1/me/subscription/purchase"), authed(::purchase)),
        Triple("PUT", Regex("m/v1/me/subscription/auto-renew"), authed { d, r ->
            val enabled = (r.json()["enabled"] as? kotlinx.serialization.json.JsonPrimitive)?.content?.toBooleanStrictOrNull()
                ?: throw ApiError(fail(400, "bad-request", "Нет поля enabled"))
            if (enabled && d.subscription == null) throw ApiError(fail(409, "no-subscription", "Нет подписки для автопродления"))
            d.autoRenew = enabled
            ok(autoRenewJson(d))
        }),
        Triple("GET", Regex("m/v1/me/balance/operations"), authed { d, r ->
            val from = r.query["cursor"]?.toIntOrNull() ?: 0
            val limit = r.query["limit"]?.toInt() ?: 30
            val all = d.operations.reversed()
            val page = all.drop(from).take(limit)
            ok(mapOf("items" to page.map(::operationJson),
                "nextCursor" to (from + limit).takeIf { it < all.size }?.toString()))
        }),
        Triple("GET", Regex("m/v1/me/waybill-readiness"), authed { d, _ -> ok(readiness(d)) }),
        Triple("GET", Regex("m/v1/me/waybill-outside-points"), authed { d, _ ->
            ok(mapOf("allowed" to d.outsidePointsAllowed, "globallyAllowed" to false, "whitelisted" to d.outsidePointsAllowed))
        }),
        Triple("GET", Regex("m/v1/me/waybills"), authed { d, _ -> ok(mapOf("items" to d.waybills.reversed().map(::waybillJson))) }),
        Triple("POST", Regex("m/v1/me/waybills"), authed(::initiateWaybill)),
        Triple("POST", Regex("m/v1/me/waybills/([^/]+)/close"), authed { d, r ->
            val w = d.waybills.firstOrNull { it.id == r.groups[0] } ?: throw ApiError(fail(404, "not-found", "Путевой лист не найден"))
            if (!w.active) throw ApiError(fail(409, "already-closed", "Путевой лист уже закрыт"))
            w.status = "closed"; w.closedAt = now(); w.closeReason = "driver"
            event(d, "waybill.updated", "waybill", w.id, w.id)
            ok(waybillJson(w))
        }),
        Triple("GET", Regex("m/v1/me/waybills/([^/]+)/epl/download"), authed { d, r ->
            val w = d.waybills.firstOrNull { it.id == r.groups[0] && it.eplRevision > 0 }
                ?: throw ApiError(fail(404, "epl-not-found", "ЭПЛ не найден"))
            Reply(200, eplPdf(d, w), "application/pdf")
        }),
        Triple("POST", Regex("m/v1/me/med-exams/([^/]+)/submit"), authed { d, r -> submitExam(d, r, med = true) }),
        Triple("POST", Regex("m/v1/me/photo-controls/([^/]+)/submit"), authed { d, r -> submitExam(d, r, med = false) }),
        Triple("POST", Regex("m/v1/me/change-requests"), authed(::changeRequest)),
        Triple("GET", Regex("m/v1/me/support/themes"), authed { _, _ ->
            ok(themes.mapIndexed { i, (id, label) -> mapOf("id" to id, "label" to label, "sortOrder" to i, "isActive" to true) })
        }),
        Triple("GET", Regex("m/v1/me/support/tickets"), authed { d, r ->
            val closed = r.query["scope"] == "closed"
            ok(d.tickets.filter { (it.status.startsWith("closed")) == closed }.reversed().map { ticketJson(it, withMessages = false) })
        }),
        Triple("POST", Regex("m/v1/me/support/tickets"), authed(::createTicket)),
        Triple("GET", Regex("m/v1/me/support/tickets/([^/]+)"), authed { d, r -> ok(ticketJson(ownTicket(d, r.groups[0]), true)) }),
        Triple("POST", Regex("m/v1/me/support/tickets/([^/]+)/messages"), authed { d, r ->
            val t = ownTicket(d, r.groups[0])
            val body = r.string("body")?.takeIf { it.isNotBlank() } ?: throw ApiError(fail(422, "empty-message", "Пустое сообщение"))
            if (t.status == "closed_final") throw ApiError(fail(409, "ticket-closed", "Обращение закрыто"))
            t.status = "sent"
            t.messages += Message(nextId("msg"), "user", body, now(), emptyList())
            ok(ticketJson(t, true))
        }),
        Triple("POST", Regex("m/v1/me/support/tickets/([^/]+)/attachments"), authed { d, r ->
            val t = ownTicket(d, r.groups[0])
            val parts = r.parts()
            val files = parts.filter { it.fileName != null }.map { nextId("att") to it }
            t.messages += Message(nextId("msg"), "user", parts.firstOrNull { it.name == "body" }?.text.orEmpty(), now(), files)
            ok(ticketJson(t, true))
        }),
        Triple("GET", Regex("m/v1/me/support/tickets/([^/]+)/attachments/([^/]+)"), authed { d, r ->
            val part = ownTicket(d, r.groups[0]).messages.flatMap { it.attachments }.firstOrNull { it.first == r.groups[1] }?.second
                ?: throw ApiError(fail(404, "not-found", "Вложение не найдено"))
            Reply(200, part.bytes, part.type ?: "application/octet-stream")
        }),
    )

    private fun handle(ex: com.sun.net.httpserver.HttpExchange): Reply? {
        val path = ex.requestURI.rawPath.removePrefix("/").removePrefix("api/")
        while (silent) Thread.sleep(50)
        for ((method, pattern, action) in routes) {
            val m = pattern.matchEntire(path) ?: continue
            if (method != ex.requestMethod) continue
            val request = Request(ex, path, m.groupValues.drop(1))
            if (apiDisabled && path.startsWith("m/v1/")) {
                return fail(503, "mobile-api-disabled", "Сервис временно отключён администратором.")
            }
            return if (path == "m/v1/realtime/stream") action(request) else synchronized(lock) { action(request) }
        }
        return fail(404, "not-found", "Нет такого адреса: $path")
    }

    private fun authed(action: (Driver, Request) -> Reply): (Request) -> Reply = { r ->
        val session = r.bearer?.let { access[it] }?.takeIf { it.expiresAt.isAfter(now()) }
            ?: throw ApiError(fail(401, "unauthorized", "Сессия истекла. Войдите снова."))
        if (session.driver.blocked) throw ApiError(fail(403, "driver-blocked", "Доступ заблокирован"))
        action(session.driver, r)
    }

    // ---------------------------------------------------------------- auth

    private fun issueTokens(d: Driver): Reply {
        val a = UUID.randomUUID().toString()
        val rt = UUID.randomUUID().toString()
        access[a] = Session(d, now().plus(Duration.ofMinutes(15)))
        val refreshExpires = now().plus(Duration.ofDays(30))
        refresh[rt] = Session(d, refreshExpires)
        return ok(mapOf("status" to "ok", "accessToken" to a, "refreshToken" to rt, "refreshExpiresAt" to refreshExpires.toString()))
    }

    private fun login(r: Request): Reply {
        val phone = normalize(r.string("phone").orEmpty())
        val pin = r.string("pin").orEmpty()
        val d = drivers.firstOrNull { it.phone == phone }
            ?: return fail(401, "invalid-credentials", "Неверный телефон или PIN.")
        val now = now()
        d.attempts.addLast(now)
        while (d.attempts.first().isBefore(now.minusSeconds(60))) d.attempts.removeFirst()
        if (d.attempts.size > 10) return fail(429, "too-many-requests", "Слишком много попыток.", "retryAfter" to 60)
        d.lockedUntil?.let { if (it.isAfter(now)) return fail(423, "temporarily-locked", "Вход временно заблокирован.", "until" to it.toString()) }
        if (d.blocked) return fail(403, "driver-blocked", "Доступ заблокирован")
        if (d.pin != pin) {
            d.failedPins++
            if (d.failedPins >= 5) {
                d.failedPins = 0
                d.lockedUntil = now.plus(Duration.ofMinutes(15))
                return fail(423, "temporarily-locked", "Вход временно заблокирован.", "until" to d.lockedUntil.toString())
            }
            return fail(401, "invalid-credentials", "Неверный телефон или PIN.")
        }
        d.failedPins = 0
        return issueTokens(d)
    }

    private fun refreshTokens(r: Request): Reply {
        val token = r.string("refreshToken").orEmpty()
        val session = refresh.remove(token)?.takeIf { it.expiresAt.isAfter(now()) }
            ?: return fail(401, "session-revoked", "Сессия завершена")
        if (session.driver.blocked) return fail(403, "driver-blocked", "Доступ заблокирован")
        return issueTokens(session.driver)
    }

    private fun logout(r: Request): Reply {
        refresh.remove(r.string("refreshToken").orEmpty())?.let { s -> access.values.removeIf { it.driver === s.driver } }
        return ok(emptyMap<String, Any>())
    }

    private fun changePin(d: Driver, r: Request): Reply {
        val current = r.string("currentPin").orEmpty()
        val new = r.string("newPin").orEmpty()
        if (current != d.pin) return fail(403, "invalid-pin", "Текущий PIN неверен")
        if (!Regex("\\d{4}").matches(new) || new == current) return fail(422, "invalid-new-pin", "Новый PIN: 4 цифры, не равный текущему")
        d.pin = new
        d.mustChangePin = false
        return ok(emptyMap<String, Any>())
    }

    private fun appLatest(r: Request): Reply {
        val current = r.query["currentVersionCode"]?.toIntOrNull() ?: 0
        val host = r.exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
        val apkBytes = apk
        val latest = mapOf("versionCode" to latestVersionCode, "versionName" to latestVersionName,
            "mandatory" to updateMandatory, "notes" to "Исправления и улучшения", "sizeBytes" to apkBytes.size,
            "sha256" to MessageDigest.getInstance("SHA-256").digest(apkBytes).joinToString("") { "%02x".format(it) },
            "downloadUrl" to "http://$host/api/files/app-$latestVersionCode.apk", "releasedAt" to now().toString())
        val available = latestVersionCode > current
        return ok(mapOf("latest" to latest, "updateAvailable" to available, "updateRequired" to (available && updateMandatory)))
    }

    // ---------------------------------------------------------------- realtime

    private fun stream(r: Request): Reply? {
        val session = synchronized(lock) { tickets.remove(r.query["ticket"].orEmpty()) }
            ?.takeIf { it.expiresAt.isAfter(now()) } ?: return fail(401, "invalid-ticket", "Билет недействителен")
        val queue = LinkedBlockingQueue<String>()
        val entry = session.driver to queue
        streams += entry
        val ex = r.exchange
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.responseHeaders.add("Cache-Control", "no-cache")
        ex.sendResponseHeaders(200, 0)
        try {
            val out = ex.responseBody
            out.write("data: ${obj("type" to "ping")}\n\n".toByteArray()); out.flush()
            while (true) {
                val data = queue.poll(10, TimeUnit.SECONDS) ?: obj("type" to "ping").toString()
                if (data == CLOSE) break
                out.write("event: message\ndata: $data\n\n".toByteArray())
                out.flush()
            }
        } catch (_: IOException) {
        } catch (_: InterruptedException) {
        } finally {
            streams -= entry
        }
        return null
    }

    // ---------------------------------------------------------------- /me and its parts

    private fun activeSubscription(d: Driver) = d.subscription?.takeIf { it.endAt.isAfter(now()) }

    private fun me(d: Driver): Map<String, Any?> {
        val sub = activeSubscription(d)
        val today = waybillsToday(d)
        return mapOf(
            "driver" to mapOf("id" to d.id, "branchId" to "br-1", "lastName" to d.lastName, "firstName" to d.firstName,
                "middleName" to d.middleName, "fullName" to "${d.lastName} ${d.firstName} ${d.middleName}",
                "birthDate" to d.birthDate, "sex" to d.sex, "balance" to d.balance.toPlainString(), "phone" to "+7${d.phone}",
                "snils" to d.snils, "licenseType" to "russian", "licenseSeries" to "77 00", "licenseNumber" to "123456",
                "licenseIssueDate" to "2015-06-01", "licenseExpiryDate" to "2035-06-01",
                "privacyPolicyAcceptedAt" to d.policyAcceptedAt?.toString()),
            "branch" to mapOf("id" to "br-1", "name" to "Москва, Центральный"),
            "activeVehicle" to d.vehicle?.let(::vehicleJson),
            "openChangeRequests" to d.changeRequests.filter { it.status == "pending" }
                .map { mapOf("id" to it.id, "targetType" to it.targetType, "status" to it.status) },
            "activeWaybill" to d.activeWaybill?.let(::waybillJson),
            "subscription" to sub?.let { subscriptionJson(it) },
            "eplFormation" to mapOf("enabled" to true, "reason" to "", "message" to ""),
            "waybillsToday" to mapOf("used" to today, "limit" to dailyWaybillLimit,
                "remaining" to (dailyWaybillLimit - today).coerceAtLeast(0), "resetAt" to nextMidnight().toString()),
            "waybillHistory" to mapOf("enabled" to true),
            "publicCheck" to d.activeWaybill?.takeIf { it.status == "formed" }
                ?.let { mapOf("enabled" to true, "url" to "$baseUrl/public/check/${it.id}") },
            "autoRenew" to autoRenewJson(d),
            "mustChangePin" to d.mustChangePin,
            "mustAcceptPolicy" to (d.policyAcceptedAt == null),
        )
    }

    private fun nextMidnight(): Instant = now().truncatedTo(java.time.temporal.ChronoUnit.DAYS).plus(Duration.ofDays(1))
    private fun waybillsToday(d: Driver) = d.waybills.count { it.createdAt.isAfter(nextMidnight().minus(Duration.ofDays(1))) }

    private fun vehicleJson(v: Vehicle) = mapOf("id" to v.id, "brand" to v.brand, "model" to v.model,
        "manufactureYear" to v.year, "licensePlate" to v.plate, "vin" to v.vin, "currentMileage" to v.mileage,
        "carrier" to mapOf("id" to "car-1", "name" to "ООО «Зелёный путь»", "inn" to "7700000000"))

    private fun tierJson(t: Tier) = mapOf("id" to t.id, "name" to t.name, "durationDays" to t.durationDays,
        "price" to t.price.toPlainString(), "techUnlimited" to (t.techLimit == null))

    private fun subscriptionJson(s: Subscription) = mapOf("id" to "sub-${s.tier.id}-${s.startAt.epochSecond}",
        "name" to s.tier.name, "endAt" to s.endAt.toString(), "replaceAllowed" to false,
        "limits" to mapOf("medRemaining" to (s.tier.medLimit - s.medUsed).coerceAtLeast(0),
            "techRemaining" to s.tier.techLimit?.let { (it - s.techUsed).coerceAtLeast(0) },
            "medTotalForUser" to s.tier.medLimit, "techTotalForUser" to s.tier.techLimit,
            "validUntil" to s.endAt.toString(),
            "medOverage" to mapOf("available" to true, "price" to medOveragePrice.toPlainString())))

    private fun autoRenewJson(d: Driver): Map<String, Any?> {
        val tier = d.subscription?.tier
        return mapOf("available" to (tier != null), "enabled" to d.autoRenew, "tierId" to tier?.id,
            "tierName" to tier?.name, "price" to tier?.price?.toPlainString(),
            "enough" to tier?.let { d.balance >= it.price },
            "shortBy" to tier?.let { (it.price - d.balance).takeIf { s -> s.signum() > 0 }?.toPlainString() })
    }

    private fun operationJson(o: Operation) = mapOf("id" to o.id, "kind" to o.kind, "amount" to o.amount.toPlainString(),
        "description" to o.description, "createdAt" to o.createdAt.toString(), "balanceAfter" to o.balanceAfter.toPlainString())

    private fun noticeJson(n: Notice) = mapOf("id" to n.id, "type" to n.type, "title" to n.title, "body" to n.body,
        "read" to n.read, "createdAt" to n.createdAt.toString())

    private fun waybillJson(w: Waybill) = mapOf(
        "id" to w.id, "seqNumber" to w.seq, "status" to w.status, "createdAt" to w.createdAt.toString(),
        "formedAt" to w.formedAt?.toString(), "closedAt" to w.closedAt?.toString(), "closeReason" to w.closeReason,
        "expiresAt" to (if (w.status == "formed") w.formedAt!!.plus(Duration.ofHours(12)) else w.createdAt.plus(Duration.ofHours(1))).toString(),
        "medOveragePrice" to w.overagePrice?.toPlainString(),
        "vehicle" to w.vehicle?.let(::vehicleJson),
        "med" to mapOf("id" to w.med.id, "status" to w.med.status),
        "photoControl" to mapOf("id" to w.photo.id, "submittedAt" to w.photo.submittedAt?.toString()),
        "epl" to mapOf("status" to if (w.eplRevision > 0) "ready" else "queued", "ready" to (w.eplRevision > 0),
            "revision" to w.eplRevision.takeIf { it > 0 }?.toString()),
    )

    private fun ticketJson(t: Ticket, withMessages: Boolean): Map<String, Any?> {
        val last = t.messages.lastOrNull { it.senderKind != "system" }
        return mapOf("id" to t.id, "status" to t.status, "source" to "app", "themeIds" to t.themes.map { it.first },
            "themeLabels" to t.themes.map { it.second }, "createdAt" to t.createdAt.toString(),
            "lastMessageAt" to last?.createdAt?.toString(), "lastSnippet" to last?.body?.take(80),
            "lastMessageSenderKind" to last?.senderKind, "closedAt" to t.closedAt?.toString(),
            "messages" to if (withMessages) t.messages.map { m ->
                mapOf("id" to m.id, "senderKind" to m.senderKind, "body" to m.body, "createdAt" to m.createdAt.toString(),
                    "systemEvent" to m.systemEvent?.let { mapOf("kind" to it) },
                    "attachments" to m.attachments.map { (id, p) ->
                        mapOf("id" to id, "mime" to p.type, "fileName" to p.fileName, "size" to p.bytes.size)
                    })
            } else null)
    }

    // ---------------------------------------------------------------- money

    private fun credit(d: Driver, amount: BigDecimal, kind: String, description: String) {
        d.balance += amount
        d.operations += Operation(nextId("op"), amount, kind, description, now(), d.balance)
    }

    private fun purchase(d: Driver, r: Request): Reply {
        val tier = tiers.firstOrNull { it.id == r.string("tierId") } ?: return fail(404, "tier-not-found", "Тариф не найден")
        activeSubscription(d)?.let {
            return if (it.tier.id == tier.id) fail(409, "subscription-active", "Подписка уже активна")
            else fail(409, "subscription-conflict", "Действует другая подписка")
        }
        if (d.balance < tier.price) {
            return fail(409, "insufficient-funds", "Недостаточно средств",
                "price" to tier.price.toPlainString(), "shortBy" to (tier.price - d.balance).toPlainString())
        }
        credit(d, tier.price.negate(), "subscription", "Подписка «${tier.name}»")
        val start = now()
        val sub = Subscription(tier, start, start.plus(Duration.ofDays(tier.durationDays.toLong())))
        d.subscription = sub
        notify(d, "subscription_renewed", "Подписка оформлена", "Тариф «${tier.name}» до ${sub.endAt}")
        event(d, "subscription.updated", "subscription")
        return ok(mapOf("subscription" to subscriptionJson(sub), "balance" to d.balance.toPlainString()))
    }

    // ---------------------------------------------------------------- waybills

    private fun readiness(d: Driver): Map<String, Any?> = when {
        d.vehicle == null -> mapOf("ready" to false, "status" to "vehicle-missing", "target" to "vehicle",
            "missing" to listOf("vehicle"), "message" to "Не назначен автомобиль",
            "description" to "Обратитесь в парк, чтобы за вами закрепили автомобиль.")
        else -> mapOf("ready" to true, "status" to "ready", "missing" to emptyList<String>())
    }

    private fun initiateWaybill(d: Driver, r: Request): Reply {
        val acceptOverage = (r.json()["acceptMedOverage"] as? kotlinx.serialization.json.JsonPrimitive)?.content == "true"
        if (d.activeWaybill != null) return fail(409, "waybill-exists", "Путевой лист уже оформлен")
        if (readiness(d)["ready"] != true) return fail(422, "not-ready", "Профиль не готов к путевому листу")
        val sub = activeSubscription(d) ?: return fail(403, "subscription-required", "Нужна подписка")
        if (waybillsToday(d) >= dailyWaybillLimit) {
            return fail(403, "daily-limit-reached", "Лимит путевых листов на сегодня исчерпан",
                "description" to "Не больше $dailyWaybillLimit в сутки.", "resetAt" to nextMidnight().toString())
        }
        val techLimit = sub.tier.techLimit
        if (techLimit != null && sub.techUsed >= techLimit) {
            return fail(403, "tech-limit-reached", "Лимит фотоконтролей исчерпан", "description" to "Лимит тарифа исчерпан.")
        }
        var overage: BigDecimal? = null
        if (sub.medUsed >= sub.tier.medLimit) {
            if (!acceptOverage) return fail(403, "med-overage-required", "Медосмотр сверх лимита платный", "price" to medOveragePrice.toPlainString())
            if (d.balance < medOveragePrice) {
                return fail(403, "med-overage-insufficient-funds", "Недостаточно средств",
                    "price" to medOveragePrice.toPlainString(), "shortBy" to (medOveragePrice - d.balance).toPlainString())
            }
            credit(d, medOveragePrice.negate(), "med_overage", "Медосмотр сверх лимита")
            overage = medOveragePrice
        } else {
            sub.medUsed++
        }
        sub.techUsed++
        val w = Waybill(nextId("wb"), d.waybills.size + 1, now(), d.vehicle, overage)
        d.waybills += w
        event(d, "waybill.updated", "waybill", w.id, w.id)
        return ok(mapOf("medExamId" to w.med.id, "photoControlId" to w.photo.id))
    }

    private fun submitExam(d: Driver, r: Request, med: Boolean): Reply {
        val w = d.waybills.firstOrNull { (if (med) it.med.id else it.photo.id) == r.groups[0] }
            ?: return fail(404, "exam-not-found", "Осмотр не найден")
        val exam = if (med) w.med else w.photo
        if (!w.active) return fail(409, "waybill-closed", "Путевой лист закрыт")
        if (exam.status == "submitted" || exam.status == "accepted") return fail(409, "already-submitted", "Осмотр уже отправлен")
        val parts = r.parts()
        val files = parts.filter { it.fileName != null }
        if (med && files.none { it.type?.startsWith("video/") == true }) return fail(422, "video-required", "Нет видео осмотра")
        if (!med && files.size < 5) return fail(422, "photos-required", "Нужно 5 фото")
        exam.files.clear(); exam.files += files
        exam.payload = parts.firstOrNull { it.name == "payload" }?.text
        exam.mileage = exam.payload?.let { Regex("\"mileage\"\\s*:\\s*(\\d+)").find(it)?.groupValues?.get(1)?.toInt() }
        exam.status = "submitted"
        exam.submittedAt = now()
        if (!med) exam.mileage?.let { m -> d.vehicle?.let { it.mileage = maxOf(it.mileage, m) } }
        event(d, "waybill.updated", "waybill", w.id, w.id)
        val photos = files.count { it.type?.startsWith("image/") == true }
        return if (med) ok(mapOf("id" to exam.id, "status" to exam.status, "hasVideo" to true, "photoCount" to photos,
            "submittedAt" to exam.submittedAt.toString()))
        else ok(mapOf("id" to exam.id, "mileage" to (exam.mileage ?: 0), "photoCount" to photos,
            "submittedAt" to exam.submittedAt.toString()))
    }

    /** A one-page PDF naming the waybill, laid out with its cross-reference table. */
    private fun eplPdf(d: Driver, w: Waybill): ByteArray {
        val text = "EPL No. ${w.seq}  waybill ${w.id}  rev ${w.eplRevision}  driver ${d.id}  ${w.vehicle?.plate?.filter { it.code < 128 } ?: ""}"
        val content = "BT /F1 14 Tf 40 780 Td ($text) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    // ---------------------------------------------------------------- change requests, support

    private fun changeRequest(d: Driver, r: Request): Reply {
        val parts = r.parts()
        val payload = parts.firstOrNull { it.name == "payload" }?.text ?: return fail(400, "payload-required", "Нет данных заявки")
        val target = Regex("\"targetType\"\\s*:\\s*\"(\\w+)\"").find(payload)?.groupValues?.get(1)
            ?: return fail(422, "target-required", "Не указан тип заявки")
        if (d.changeRequests.any { it.status == "pending" && it.targetType == target }) {
            return fail(409, "change-request-pending", "Заявка уже на рассмотрении")
        }
        val cr = ChangeRequest(nextId("cr"), target, payload, parts.filter { it.fileName != null })
        d.changeRequests += cr
        return ok(mapOf("id" to cr.id, "status" to cr.status, "targetType" to target))
    }

    private fun ownTicket(d: Driver, id: String) = d.tickets.firstOrNull { it.id == id }
        ?: throw ApiError(fail(404, "ticket-not-found", "Обращение не найдено"))

    private fun ticketOf(id: String): Pair<Driver, Ticket> =
        drivers.firstNotNullOf { d -> d.tickets.firstOrNull { it.id == id }?.let { d to it } }

    private fun createTicket(d: Driver, r: Request): Reply {
        val parts = r.parts()
        val ids = parts.firstOrNull { it.name == "themeIds" }?.text.orEmpty()
            .let { Regex("\"([^\"]+)\"").findAll(it).map { m -> m.groupValues[1] }.toList() }
        val chosen = themes.filter { it.first in ids }
        val body = parts.firstOrNull { it.name == "body" }?.text.orEmpty()
        if (chosen.isEmpty()) return fail(422, "theme-required", "Выберите тему обращения")
        if (body.isBlank()) return fail(422, "empty-message", "Опишите проблему")
        val t = Ticket(nextId("tk"), chosen, now())
        t.messages += Message(nextId("msg"), "user", body, now(), parts.filter { it.fileName != null }.map { nextId("att") to it })
        d.tickets += t
        return ok(ticketJson(t, true))
    }

    companion object {
        private const val CLOSE = "close"
        const val DEMO_PHONE = "+79160000001"
        const val DEMO_PIN = "1234"
    }
}

/** Starts the replacement on the loopback port given (0 = any) with one new driver. */
fun main(args: Array<String>) {
    val backend = Backend(args.firstOrNull()?.toInt() ?: 8080).start()
    backend.addDriver(Backend.DEMO_PHONE, Backend.DEMO_PIN)
    println("GreenWay backend replacement at ${backend.baseUrl} (driver ${Backend.DEMO_PHONE}, PIN ${Backend.DEMO_PIN})")
    Thread.currentThread().join()
}
