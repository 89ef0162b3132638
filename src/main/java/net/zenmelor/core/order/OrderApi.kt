package net.zenmelor.core.order

import net.zenmelor.core.common.DataEnvelope
import net.zenmelor.core.net.ApiClient
import net.zenmelor.core.net.pathSegment

/**
 * Platform-independent client for the store's ordering API (`…/api/v1`).
 * Built on [ApiClient]; all calls are suspending.
 */
class OrderApi(private val client: ApiClient) {

    /**
     * BASE_URL is a default only; every call passes a relative path such as "menu" or "track/…" to
     * the client, so the base is whatever the client was configured with.
     */
    companion object {
        /** Default store base URL. */
        const val BASE_URL = "https://ordering.example/restaurant/api/v1"

        /** Minimum practical interval when polling a tracked order's status. */
        const val MIN_POLL_MILLIS = 15_000L
    }

    /** GET ‹BASE›/menu — the menu, unwrapped from its data envelope. */
    suspend fun menu(): MenuResponse =
        client.request(
            "GET", "menu", emptyMap(), null,
            DataEnvelope.serializer(MenuResponse.serializer())
        ).data

    /** GET ‹BASE›/slots?fulfilment=… — time slots for the given fulfilment type. */
    suspend fun slots(fulfilment: String): SlotsResponse =
        client.request("GET", "slots", mapOf("fulfilment" to fulfilment), null, SlotsResponse.serializer())

    /** POST ‹BASE›/quote — price quote for the request. */
    suspend fun quote(req: QuoteRequest): QuoteResponse =
        client.request("POST", "quote", emptyMap(), client.json.encodeToJsonElement(QuoteRequest.serializer(), req), QuoteResponse.serializer())

    /** POST ‹BASE›/orders — place an order. */
    suspend fun placeOrder(req: OrderRequest): OrderPlaced =
        client.request(
            "POST", "orders", emptyMap(), client.json.encodeToJsonElement(OrderRequest.serializer(), req),
            DataEnvelope.serializer(OrderPlaced.serializer())
        ).data

    /** GET ‹BASE›/track/{token} — tracking snapshot for an order token. */
    suspend fun track(token: String): TrackResponse =
        client.request("GET", "track/${token.pathSegment()}", emptyMap(), null, TrackResponse.serializer())
}
