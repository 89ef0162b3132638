// Stand-in for the CRM backend, which can't be had here. Written from the app's CrmApi calls, not
// from the real server: it answers the same methods, paths, queries and bodies with JSON built
// from the app's own model classes, from in-memory data seeded from stubs/crm-seed.json.
package net.zenmelor.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import net.zenmelor.core.common.DataEnvelope
import net.zenmelor.core.common.ErrorBody
import net.zenmelor.core.common.Page
import net.zenmelor.core.common.PageMeta
import net.zenmelor.core.crm.AuthResponse
import net.zenmelor.core.crm.Company
import net.zenmelor.core.crm.Contact
import net.zenmelor.core.crm.ContactDeal
import net.zenmelor.core.crm.ContactDetail
import net.zenmelor.core.crm.CountedMoney
import net.zenmelor.core.crm.Dashboard
import net.zenmelor.core.crm.Deal
import net.zenmelor.core.crm.DealDetail
import net.zenmelor.core.crm.DealRef
import net.zenmelor.core.crm.Forecast
import net.zenmelor.core.crm.IdName
import net.zenmelor.core.crm.Me
import net.zenmelor.core.crm.Money
import net.zenmelor.core.crm.OwnerRef
import net.zenmelor.core.crm.Stage
import net.zenmelor.core.crm.StageMoveResponse
import net.zenmelor.core.crm.Staff
import net.zenmelor.core.crm.Tag
import net.zenmelor.core.crm.Task
import net.zenmelor.core.crm.TaskGroup
import net.zenmelor.core.crm.TaskGroups
import net.zenmelor.core.crm.TimelineEntry
import net.zenmelor.core.crm.WinRate
import net.zenmelor.core.net.ApiJson

/** Days in the seed are offsets from today and times are hours before now, so figures stay current. */
private fun day(offset: Int?): LocalDate? = offset?.let { LocalDate.now().plusDays(it.toLong()) }

private fun stamp(t: OffsetDateTime): String =
    DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(t.truncatedTo(ChronoUnit.SECONDS))

@Serializable
private class SeedStaff(
    val id: Long, val name: String, val email: String, val password: String, val role: String,
    @SerialName("role_label") val roleLabel: String, val initials: String,
    @SerialName("sees_all") val seesAll: Boolean,
) {
    fun staff() = Staff(id, name, email, role, roleLabel, initials, seesAll)
}

@Serializable
private class SeedDeal(
    val id: Long, val title: String, val value: Long, var stage: Long,
    val company: Long? = null, val contact: Long? = null, val owner: Long? = null, val close: Int? = null,
    @SerialName("lost_reason") var lostReason: String? = null, val tags: List<Long> = emptyList(),
) {
    @Transient var closeOn: LocalDate? = day(close)
}

@Serializable
private class SeedContact(
    val id: Long, val name: String, val title: String? = null, val company: Long? = null,
    val status: String = "lead", val tags: List<Long> = emptyList(), val phone: String? = null,
    val email: String? = null, val address: String? = null, val city: String? = null,
    val owner: Long? = null, val source: String? = null, val notes: String? = null,
)

@Serializable
private class SeedTask(
    val id: Long, val title: String, val due: Int? = null, val priority: String = "normal",
    val owner: Long? = null, val deal: Long? = null, val contact: Long? = null,
    @SerialName("created_by") val createdBy: Long? = null, var done: Boolean = false,
) {
    @Transient val dueOn: LocalDate? = day(due)
    @Transient var doneAt: String? = if (done) stamp(OffsetDateTime.now().minusDays(1)) else null
}

@Serializable
private class SeedEntry(
    val id: Long, val type: String, val body: String?, val staff: Long? = null,
    val deal: Long? = null, val contact: Long? = null, val hours: Long = 0,
) {
    @Transient val at: OffsetDateTime = OffsetDateTime.now().minusHours(hours)
}

@Serializable
private class Seed(
    val company: Company, val staff: List<SeedStaff>, val companies: List<IdName>, val stages: List<Stage>,
    val tags: List<Tag>, val deals: List<SeedDeal>, val contacts: List<SeedContact>,
    val tasks: List<SeedTask>, val timeline: List<SeedEntry>,
)

private class Session(val staffId: Long, val demo: Boolean)

/** Thrown by a handler to answer with [status] and an error body instead. */
private class Fail(val status: Int, val body: JsonElement) : Exception()

/** A stand-in CRM server on 127.0.0.1; each instance has its own fresh copy of the seed. */
class CrmStub private constructor(port: Int) {
    private val db = ApiJson.lenient.decodeFromString(Seed.serializer(), File(SEED).readText())
    private val timeline = db.timeline.toMutableList()
    private val tokens = ConcurrentHashMap<String, Session>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Written with explicit nulls (the app's nullable fields have no defaults) but no defaults, so a plain Stage leaves out its counts. */
    private val out = Json { explicitNulls = true; encodeDefaults = false }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}$BASE"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    companion object {
        const val BASE = "/crm/api/v1"
        const val SEED = "stubs/crm-seed.json"
        private val TYPES = listOf("call", "note", "email", "meeting")

        fun start(port: Int = 0): CrmStub = CrmStub(port)
    }

    // ── Transport ─────────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            synchronized(this) { route(ex) }
        } catch (f: Fail) {
            f.status to f.body
        } catch (e: Exception) {
            500 to enc(ErrorBody("Stub failure: $e"))
        }
        val bytes = out.encodeToString(JsonElement.serializer(), body).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private inline fun <reified T> enc(value: T): JsonElement = out.encodeToJsonElement(value)

    private fun fail(status: Int, message: String, errors: Map<String, List<String>>? = null): Nothing =
        throw Fail(status, enc(ErrorBody(message, errors = errors)))

    private fun invalid(errors: Map<String, List<String>>): Nothing = fail(422, errors.values.first().first(), errors)

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.long(key: String) = (this[key] as? JsonPrimitive)?.longOrNull

    private fun route(ex: HttpExchange): Pair<Int, JsonElement> {
        val path = ex.requestURI.path
        if (!path.startsWith("$BASE/")) fail(404, "Not found.")
        val p = path.removePrefix("$BASE/").trim('/').split('/')
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject(emptyMap())
        else runCatching { out.parseToJsonElement(text).jsonObject }.getOrElse { fail(400, "Send a JSON object.") }
        val m = ex.requestMethod

        if (m == "POST" && p == listOf("login")) return 200 to login(body)
        if (m == "POST" && p == listOf("demo")) return 200 to issue(db.staff.first(), demo = true)
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val session = token?.let { tokens[it] } ?: fail(401, "Unauthenticated.")
        val me = db.staff.first { it.id == session.staffId }
        val id = p.getOrNull(1)?.toLongOrNull()
        return 200 to when {
            m == "POST" && p == listOf("logout") -> { tokens.remove(token); buildJsonObject { put("ok", true) } }
            m == "GET" && p == listOf("me") -> enc(DataEnvelope(Me(me.staff(), db.company, session.demo)))
            m == "GET" && p == listOf("dashboard") -> enc(DataEnvelope(dashboard(me.id)))
            m == "GET" && p == listOf("stages") -> enc(DataEnvelope(stages()))
            m == "GET" && p == listOf("deals") -> deals(q, me.id)
            m == "GET" && p.size == 2 && p[0] == "deals" && id != null -> enc(DataEnvelope(dealDetail(deal(id))))
            m == "POST" && p.size == 3 && p[0] == "deals" && p[2] == "stage" && id != null -> move(deal(id), body)
            m == "GET" && p == listOf("contacts") -> contacts(q)
            m == "GET" && p.size == 2 && p[0] == "contacts" && id != null -> enc(DataEnvelope(contactDetail(id)))
            m == "POST" && p == listOf("activities") -> enc(DataEnvelope(log(body, me)))
            m == "GET" && p == listOf("tasks") -> enc(DataEnvelope(taskGroups(q["scope"], me.id)))
            m == "POST" && p.size == 3 && p[0] == "tasks" && p[2] == "complete" && id != null -> enc(DataEnvelope(complete(id, body)))
            else -> fail(404, "Not found.")
        }
    }

    // ── Auth ──────────────────────────────────────────────────────────────

    private fun login(b: JsonObject): JsonElement {
        val email = b.str("email")?.trim().orEmpty()
        val password = b.str("password").orEmpty()
        val errors = buildMap {
            if (email.isEmpty()) put("email", listOf("Enter your email."))
            if (password.isBlank()) put("password", listOf("Enter your password."))
        }
        if (errors.isNotEmpty()) invalid(errors)
        val staff = db.staff.firstOrNull { it.email.equals(email, ignoreCase = true) && it.password == password }
            ?: invalid(mapOf("password" to listOf("That email and password don't match.")))
        return issue(staff, demo = false)
    }

    private fun issue(staff: SeedStaff, demo: Boolean): JsonElement {
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also { SecureRandom().nextBytes(it) })
        tokens[token] = Session(staff.id, demo)
        return enc(AuthResponse(token, staff.staff()))
    }

    // ── Lookups and mapping to the app's models ───────────────────────────

    private fun money(cents: Long) = Money(cents, format(cents))

    private fun format(cents: Long): String = db.company.currencySymbol +
        if (cents % 100 == 0L) "%,d".format(Locale.US, cents / 100) else "%,.2f".format(Locale.US, cents / 100.0)

    private fun stage(id: Long) = db.stages.first { it.id == id }
    private fun company(id: Long?) = db.companies.firstOrNull { it.id == id }
    private fun owner(id: Long?) = db.staff.firstOrNull { it.id == id }?.let { OwnerRef(it.id, it.name, it.initials) }
    private fun contactRef(id: Long?) = db.contacts.firstOrNull { it.id == id }?.let { IdName(it.id, it.name) }
    private fun dealRef(id: Long?) = db.deals.firstOrNull { it.id == id }?.let { DealRef(it.id, it.title) }
    private fun tags(ids: List<Long>) = ids.mapNotNull { id -> db.tags.firstOrNull { it.id == id } }
    private fun initials(name: String) = name.split(' ').filter { it.isNotBlank() }
        .let { listOfNotNull(it.firstOrNull(), it.drop(1).lastOrNull()) }.joinToString("") { it.take(1).uppercase() }

    private fun deal(id: Long) = db.deals.firstOrNull { it.id == id } ?: fail(404, "Deal not found.")

    private fun toDeal(d: SeedDeal) = Deal(d.id, d.title, money(d.value), stage(d.stage), company(d.company), owner(d.owner))

    private fun toTask(t: SeedTask) = Task(
        t.id, t.title, t.dueOn?.toString(), t.priority,
        overdue = !t.done && t.dueOn != null && t.dueOn < LocalDate.now(),
        done = t.done, doneAt = t.doneAt, owner = owner(t.owner), deal = dealRef(t.deal),
        contact = contactRef(t.contact), createdBy = db.staff.firstOrNull { it.id == t.createdBy }?.name,
    )

    private fun toEntry(e: SeedEntry) = TimelineEntry(
        e.id, e.type, e.type.replaceFirstChar { it.uppercase() }, e.body,
        db.staff.firstOrNull { it.id == e.staff }?.let { IdName(it.id, it.name) },
        dealRef(e.deal), contactRef(e.contact), stamp(e.at),
    )

    /** Open tasks first, then by due date (undated last). */
    private fun taskList(filter: (SeedTask) -> Boolean) = db.tasks.filter(filter)
        .sortedWith(compareBy<SeedTask> { it.done }.thenBy(nullsLast()) { it.dueOn }.thenBy { it.id }).map(::toTask)

    private fun entries(filter: (SeedEntry) -> Boolean) =
        timeline.filter(filter).sortedWith(compareByDescending<SeedEntry> { it.at }.thenByDescending { it.id }).map(::toEntry)

    // ── Dashboard, stages and deals ───────────────────────────────────────

    private fun counted(deals: List<SeedDeal>) = CountedMoney(deals.sumOf { it.value }, format(deals.sumOf { it.value }), deals.size)

    private fun dashboard(me: Long): Dashboard {
        val today = LocalDate.now()
        val month = YearMonth.now()
        fun kind(d: SeedDeal) = stage(d.stage).kind
        val open = db.deals.filter { kind(it) == Stage.KIND_OPEN }
        val closing = open.filter { it.closeOn?.let(YearMonth::from) == month }
        val forecast = closing.sumOf { it.value * stage(it.stage).probability / 100 }
        val won = db.deals.filter { kind(it) == Stage.KIND_WON && it.closeOn?.let(YearMonth::from) == month }
        val closed = db.deals.filter { kind(it) != Stage.KIND_OPEN && it.closeOn?.let { c -> c > today.minusDays(90) && c <= today } == true }
        val wonRecent = closed.count { kind(it) == Stage.KIND_WON }
        val mine = db.tasks.filter { !it.done && it.owner == me && it.dueOn != null && it.dueOn <= today }
        return Dashboard(
            currencySymbol = db.company.currencySymbol,
            openPipeline = counted(open),
            forecastThisMonth = Forecast(forecast, format(forecast), closing.size, closing.sumOf { it.value }),
            wonThisMonth = counted(won),
            winRate90Days = WinRate(
                if (closed.isEmpty()) null else Math.round(wonRecent * 100.0 / closed.size).toInt(), wonRecent, closed.size,
            ),
            tasksDueToday = mine.count { it.dueOn == today },
            tasksOverdue = mine.count { it.dueOn!! < today },
            tasks = taskList { it in mine },
        )
    }

    private fun stages() = db.stages.sortedBy { it.sort }.map { s ->
        val deals = db.deals.filter { it.stage == s.id }
        s.copy(dealsCount = deals.size, dealsValue = money(deals.sumOf { it.value }))
    }

    private inline fun <reified T> page(all: List<T>, q: Map<String, String>): JsonElement {
        val perPage = q["per_page"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val rows = all.drop((page - 1) * perPage).take(perPage)
        return enc(Page(rows, PageMeta(page, perPage, all.size, maxOf(1, (all.size + perPage - 1) / perPage))))
    }

    private fun deals(q: Map<String, String>, me: Long): JsonElement {
        val stageId = q["stage_id"]?.let { it.toLongOrNull() ?: -1 }
        val owner = q["owner"]?.let { if (it == "me") me else it.toLongOrNull() ?: -1 }
        val text = q["q"]?.trim().orEmpty()
        val rows = db.deals.filter { d ->
            (stageId == null || d.stage == stageId) && (owner == null || d.owner == owner) &&
                (text.isEmpty() || d.title.contains(text, true) || company(d.company)?.name?.contains(text, true) == true)
        }
        return page(rows.map(::toDeal), q)
    }

    private fun dealDetail(d: SeedDeal) = DealDetail(
        d.id, d.title, money(d.value), stage(d.stage), company(d.company), contactRef(d.contact), owner(d.owner),
        d.closeOn?.toString(), d.lostReason, tags(d.tags), taskList { it.deal == d.id }, entries { it.deal == d.id },
    )

    private fun move(d: SeedDeal, b: JsonObject): JsonElement {
        val target = b.long("stage_id")?.let { id -> db.stages.firstOrNull { it.id == id } }
            ?: invalid(mapOf("stage_id" to listOf("Pick a stage that exists.")))
        if (target.id == d.stage) return enc(StageMoveResponse(false, toDeal(d)))
        val reason = b.str("lost_reason")?.trim()
        if (target.isLost && reason.isNullOrEmpty()) invalid(mapOf("lost_reason" to listOf("Add a reason when you mark a deal lost.")))
        d.stage = target.id
        d.lostReason = if (target.isLost) reason else null
        if (!target.isOpen) d.closeOn = LocalDate.now()
        return enc(StageMoveResponse(true, toDeal(d)))
    }

    // ── Contacts and activities ───────────────────────────────────────────

    private fun contacts(q: Map<String, String>): JsonElement {
        val text = q["q"]?.trim().orEmpty()
        val rows = db.contacts.filter { c ->
            text.isEmpty() || c.name.contains(text, true) || c.email?.contains(text, true) == true ||
                company(c.company)?.name?.contains(text, true) == true
        }.sortedBy { it.name.lowercase() }
        return page(rows.map { Contact(it.id, it.name, initials(it.name), company(it.company), it.status, tags(it.tags)) }, q)
    }

    private fun contactDetail(id: Long): ContactDetail {
        val c = db.contacts.firstOrNull { it.id == id } ?: fail(404, "Contact not found.")
        val deals = db.deals.filter { it.contact == id }.map { d ->
            val s = stage(d.stage)
            ContactDeal(d.id, company(d.company)?.name ?: d.title, s.name.lowercase().replace(' ', '-'), s.name, format(d.value))
        }
        return ContactDetail(
            c.id, c.name, initials(c.name), c.title, company(c.company), c.status, tags(c.tags), c.phone, c.email,
            c.address, c.city, owner(c.owner), c.source, c.notes, deals, taskList { it.contact == id }, entries { it.contact == id },
        )
    }

    private fun log(b: JsonObject, me: SeedStaff): TimelineEntry {
        val type = b.str("type")?.trim()?.lowercase().orEmpty()
        val text = b.str("body")?.trim().orEmpty()
        val dealId = b.long("deal_id")
        val contactId = b.long("contact_id")
        val errors = buildMap {
            if (type !in TYPES) put("type", listOf("Pick call, note, email or meeting."))
            if (text.isEmpty()) put("body", listOf("Write a line about what happened."))
            if (dealId != null && dealRef(dealId) == null) put("deal_id", listOf("That deal doesn't exist."))
            if (contactId != null && contactRef(contactId) == null) put("contact_id", listOf("That contact doesn't exist."))
        }
        if (errors.isNotEmpty()) invalid(errors)
        val entry = SeedEntry((timeline.maxOfOrNull { it.id } ?: 0) + 1, type, text, me.id, dealId, contactId)
        timeline += entry
        return toEntry(entry)
    }

    // ── Tasks ─────────────────────────────────────────────────────────────

    private fun taskGroups(scope: String?, me: Long): TaskGroups {
        val all = scope == "all"
        val today = LocalDate.now()
        val open = db.tasks.filter { !it.done && (all || it.owner == me) }
        fun key(t: SeedTask) = when {
            t.dueOn == null -> "later"
            t.dueOn < today -> "overdue"
            t.dueOn == today -> "today"
            t.dueOn <= today.plusDays(7) -> "upcoming"
            else -> "later"
        }
        val groups = listOf("overdue" to "Overdue", "today" to "Today", "upcoming" to "Upcoming", "later" to "Later").mapNotNull { (k, label) ->
            val tasks = taskList { it in open && key(it) == k }
            if (tasks.isEmpty()) null else TaskGroup(k, label, tasks.size, tasks)
        }
        return TaskGroups(if (all) "all" else "mine", open.size, groups)
    }

    private fun complete(id: Long, b: JsonObject): Task {
        val t = db.tasks.firstOrNull { it.id == id } ?: fail(404, "Task not found.")
        val undo = (b["undo"] as? JsonPrimitive)?.booleanOrNull == true
        t.done = !undo
        t.doneAt = if (undo) null else stamp(OffsetDateTime.now())
        return toTask(t)
    }
}
