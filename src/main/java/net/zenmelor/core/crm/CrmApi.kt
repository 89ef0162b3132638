/*
 * Declares CRM endpoints as suspend functions that hand a method, a relative path, an optional
 * query map and an optional JSON body to ApiClient.request, which returns the type given as its
 * type parameter. Single records, lists and created entries come back wrapped in a DataEnvelope
 * and are unwrapped through .data. The auth calls, the paged lists and the stage move return the
 * decoded response type as is. Optional arguments are left out of JSON bodies when they are null
 * or false, and the class keeps no state besides the client.
 */
package net.zenmelor.core.crm

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.zenmelor.core.common.DataEnvelope
import net.zenmelor.core.common.OkResponse
import net.zenmelor.core.common.Page
import net.zenmelor.core.net.ApiClient

/**
 * Typed CRM API surface. Every call goes through [ApiClient.request]; these
 * methods only declare the method, path, query, body and the response shape.
 */
class CrmApi(private val client: ApiClient) {

    companion object {
        /** Base URL of the CRM v1 API. */
        const val BASE_URL = "https://crm.example/crm/api/v1"
    }

    // ── Auth ──────────────────────────────────────────────────────────────
    suspend fun login(email: String, password: String, deviceName: String): AuthResponse =
        client.request("POST", "login", body = buildJsonObject {
            // JSON keys are snake_case, so deviceName goes out as device_name.
            put("email", email); put("password", password); put("device_name", deviceName)
        })

    /** Requests a demo session for [deviceName]. */
    suspend fun demo(deviceName: String): AuthResponse =
        client.request("POST", "demo", body = buildJsonObject { put("device_name", deviceName) })

    /**
     * Returns the decoded OkResponse directly, with no envelope to unwrap.
     */
    suspend fun logout(): OkResponse = client.request("POST", "logout")

    /**
     * The type parameter is written out because .data unwraps the envelope, so the return type
     * alone cannot fix the decoded type.
     */
    suspend fun me(): Me = client.request<DataEnvelope<Me>>("GET", "me").data

    // ── Dashboard / pipeline ──────────────────────────────────────────────
    suspend fun dashboard(): Dashboard =
        client.request<DataEnvelope<Dashboard>>("GET", "dashboard").data

    suspend fun stages(): List<Stage> =
        client.request<DataEnvelope<List<Stage>>>("GET", "stages").data

    /**
     * A blank q such as "  " becomes null, just as an omitted one does; null stageId and owner
     * also stay in the map as null. deals(page = 2) sends page=2 and per_page=20, and the result
     * is the Page itself, not an envelope.
     */
    suspend fun deals(
        stageId: Long? = null,
        owner: String? = null,
        q: String? = null,
        page: Int = 1,
        perPage: Int = 20,
    ): Page<Deal> = client.request("GET", "deals", query = mapOf(
        "stage_id" to stageId,
        "owner" to owner,
        "q" to q?.takeIf { it.isNotBlank() },
        "page" to page,
        "per_page" to perPage,
    ))

    /**
     * The id is placed in the path, so deal(42) requests "deals/42".
     */
    suspend fun deal(id: Long): DealDetail =
        client.request<DataEnvelope<DealDetail>>("GET", "deals/$id").data

    /** [lostReason] is only sent when it is non-null. */
    suspend fun moveStage(id: Long, stageId: Long, lostReason: String? = null): StageMoveResponse =
        client.request("POST", "deals/$id/stage",
            body = buildJsonObject {
                put("stage_id", stageId)
                // With a null lostReason the body holds only stage_id.
                if (lostReason != null) put("lost_reason", lostReason)
            })

    // ── Contacts ──────────────────────────────────────────────────────────
    suspend fun contacts(q: String? = null, page: Int = 1, perPage: Int = 20): Page<Contact> =
        client.request("GET", "contacts", query = mapOf(
            "q" to q?.takeIf { it.isNotBlank() },
            "page" to page,
            "per_page" to perPage,
        ))

    suspend fun contact(id: Long): ContactDetail =
        client.request<DataEnvelope<ContactDetail>>("GET", "contacts/$id").data

    // ── Activities ────────────────────────────────────────────────────────
    suspend fun logActivity(
        type: String,
        body: String,
        dealId: Long? = null,
        contactId: Long? = null,
    ): TimelineEntry = client.request<DataEnvelope<TimelineEntry>>("POST", "activities",
        body = buildJsonObject {
            put("type", type)
            put("body", body)
            // Either id, both or neither may be sent, since each is added only when it is
            // non-null.
            if (dealId != null) put("deal_id", dealId)
            if (contactId != null) put("contact_id", contactId)
        }).data

    // ── Tasks ─────────────────────────────────────────────────────────────
    /** [scope] defaults to `mine`. */
    suspend fun tasks(scope: String = "mine"): TaskGroups =
        client.request<DataEnvelope<TaskGroups>>("GET", "tasks",
            query = mapOf("scope" to scope)).data

    /** Completes the task; with [undo] = true an `undo` flag is sent as well. */
    suspend fun completeTask(id: Long, undo: Boolean = false): Task =
        client.request<DataEnvelope<Task>>("POST", "tasks/$id/complete",
            body = buildJsonObject { if (undo) put("undo", true) }).data
}
