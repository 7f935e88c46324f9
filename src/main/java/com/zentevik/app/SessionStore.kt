/*
 * Keeps the login session in memory and mirrors it into private SharedPreferences so it survives
 * restarts. init must run first, because it binds prefs and reloads any saved values. Before init,
 * save and clear change only the in-memory fields, since every prefs call is null-safe. save and
 * clear write with apply, so the fields change at once while the disk write finishes later.
 */
package com.zentevik.app

import android.content.Context
import android.content.SharedPreferences

object SessionStore {
    private const val PREFS_NAME = "zentevik_session"
    private const val KEY_TOKEN = "token"
    private const val KEY_WALLET_ID = "wallet_id"
    private const val KEY_DISPLAY_NAME = "display_name"
    private const val KEY_ENTITY_ID = "entity_id"

    var token: String? = null
        private set
    var walletId: String? = null
        private set
    var displayName: String? = null
        private set
    var entityId: String? = null
        private set

    private var prefs: SharedPreferences? = null

    /**
     * Only the token and wallet id count here, so a session can be logged in while the display
     * name and entity id are null.
     */
    val isLoggedIn: Boolean
        get() = token != null && walletId != null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        token = prefs?.getString(KEY_TOKEN, null)
        walletId = prefs?.getString(KEY_WALLET_ID, null)
        displayName = prefs?.getString(KEY_DISPLAY_NAME, null)
        entityId = prefs?.getString(KEY_ENTITY_ID, null)
    }

    fun save(token: String, walletId: String, displayName: String, entityId: String?) {
        this.token = token
        this.walletId = walletId
        this.displayName = displayName
        this.entityId = entityId
        // A null entityId passed to putString removes that key, so it reads back as null after
        // init.
        prefs?.edit()
            ?.putString(KEY_TOKEN, token)
            ?.putString(KEY_WALLET_ID, walletId)
            ?.putString(KEY_DISPLAY_NAME, displayName)
            ?.putString(KEY_ENTITY_ID, entityId)
            ?.apply()
    }

    fun clear() {
        token = null
        walletId = null
        displayName = null
        entityId = null
        prefs?.edit()?.clear()?.apply()
    }
}
