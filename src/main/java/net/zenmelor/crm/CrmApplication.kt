package net.zenmelor.crm

import android.app.Application
import android.os.Build
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import net.zenmelor.core.auth.TokenStore
import net.zenmelor.core.crm.CrmApi
import net.zenmelor.core.net.ApiClient

/**
 * Composition root. Owns the single instance of each service so the API layer is
 * built exactly once.
 */
class CrmApplication : Application() {
    lateinit var tokens: TokenStore
        private set
    lateinit var api: CrmApi
        private set

    @Volatile
    private var cachedToken: String? = null

    @Volatile
    private var tokenLoaded = false

    /**
     * Bumped by any mutation so other screens refetch.
     */
    private val _changes = MutableStateFlow(0)
    val changes: StateFlow<Int> = _changes.asStateFlow()

    override fun onCreate() {
        super.onCreate()
        tokens = TokenStore(this, "crm")
        // The system property points a run or test at another server.
        api = CrmApi(ApiClient(System.getProperty("crm.baseUrl", "https://api.example/crm/api/v1"), { token() }))
    }

    // Holding the token in memory avoids a store lookup per request.
    fun token(): String? {
        // Lazy load: the first call reads the store once; later calls return the cached value,
        // including a cached null.
        if (!tokenLoaded) {
            cachedToken = tokens.get()
            // Set after the write so a reader seeing true never gets a stale null; two racing
            // first calls may both read the store.
            tokenLoaded = true
        }
        return cachedToken
    }

    fun saveToken(token: String) {
        tokens.set(token)
        // Updates memory alongside the store so the next request uses the new token without a
        // reload.
        cachedToken = token
        tokenLoaded = true
    }

    fun clearSession() {
        tokens.clear()
        cachedToken = null
        // Stays true so token() returns null rather than reloading from the cleared store.
        tokenLoaded = true
    }

    fun dataChanged() {
        // Atomic increment; collectors see a new value, so each mutation triggers a refetch.
        _changes.update { it + 1 }
    }

    /** Manufacturer + model, deduped, trimmed to 80 chars. */
    fun getDeviceName(): String {
        val maker = (Build.MANUFACTURER ?: "").replaceFirstChar { it.uppercase() }
        val model = Build.MODEL ?: ""
        // Case-insensitive prefix check avoids "Samsung Samsung…" when the model already names the
        // maker.
        val name = if (model.startsWith(maker, true)) model else "$maker $model"
        // Empty build fields give "Android"; at most 80 characters are returned.
        return name.trim().ifEmpty { "Android" }.take(80)
    }
}
