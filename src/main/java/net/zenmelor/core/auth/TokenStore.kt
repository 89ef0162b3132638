package net.zenmelor.core.auth

import android.content.Context

/** The session token and a few cached values beside it, kept in SharedPreferences. */
class TokenStore(context: Context, name: String) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun get(): String? = prefs.getString(KEY_TOKEN, null)

    fun set(token: String) = prefs.edit().putString(KEY_TOKEN, token).apply()

    /** Drops the token and every extra, so a signed-out start shows no old names. */
    fun clear() = prefs.edit().clear().apply()

    fun getExtra(key: String): String? = prefs.getString("extra_$key", null)

    fun setExtra(key: String, value: String) = prefs.edit().putString("extra_$key", value).apply()

    private companion object {
        const val KEY_TOKEN = "token"
    }
}
