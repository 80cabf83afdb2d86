/*
 * Keeps wallets in a private SharedPreferences file as Gson JSON and holds the main one in memory.
 * getCachedWallet loads or creates that wallet once. saveCurrentWallet and saveLastWallet update
 * memory and then call storeWallet, which writes under etherWalletStore or polkaWalletStore and
 * may notify the matching observer. Observers are held weakly, so one that has been collected is
 * simply skipped.
 */
package com.telmetor.brainstem.common.crypto

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.telmetor.brainstem.app.BrainstemApplication
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object WalletRepository {
    var primaryObserver: WeakReference<WalletRepositoryObserver>? = null
    var secondaryObserver: WeakReference<WalletRepositoryObserver>? = null

    private val preferences: SharedPreferences by lazy {
        BrainstemApplication.getInstance().applicationContext
            .getSharedPreferences("wallet_prefs", Context.MODE_PRIVATE)
    }
    private val gson = Gson()
    private var cachedWallet: WalletProps? = null
    var lastWallet : WalletProps? = null
    /**
     * This is a Lazy holder, so callers read .value. The SupervisorJob keeps one failed child from
     * cancelling the others.
     */
    val coroutineScope = lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    fun getCachedWallet(): WalletProps {
        if (cachedWallet == null) {
            // Loaded once; later changes to the preferences that bypass saveCurrentWallet are not
            // seen here. Without a stored wallet a new one is made from a fresh mnemonic.
            cachedWallet = readWallet(etherWalletStore).takeIf { it.address.isNotEmpty() }
                ?: WalletProps.createFromMnemonic(null).also { storeWallet(it, etherWalletStore, false) }
        }
        return cachedWallet!!
    }

    fun readWallet(key: String): WalletProps {
        val json = preferences.getString(key, null)
        // A missing key, JSON that fails to parse, or a null parse result all fall back to an
        // empty WalletProps. getCachedWallet treats that value's empty address as no stored
        // wallet.
        val props = json?.let {
            try {
                gson.fromJson(it, WalletProps::class.java)
            } catch (e: Exception) {
                WalletProps()
            }
        }
        return props ?: WalletProps()
    }

    fun storeWallet(props: WalletProps, key: String, notify: Boolean) {
        val json = gson.toJson(props)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(key, json).apply()

        if(notify) {
            if (key == etherWalletStore) {
                primaryObserver?.get()?.onWalletStateChange(props, true)
            } else if (key == polkaWalletStore) {
                secondaryObserver?.get()?.onWalletStateChange(props, false)
            }
        }
    }

    fun saveCurrentWallet(walletProps: WalletProps, writeToPreferences: Boolean) {
        // Clearing error keeps a stale error out of the cache. The flag only decides whether the
        // primary observer is told, because the JSON is written either way.
        val walletToSave = walletProps.copy(
            error = null,
        )
        cachedWallet = walletToSave
        storeWallet(walletToSave, etherWalletStore, writeToPreferences)
    }

    fun saveLastWallet(wallet: WalletProps, withRegistration: Boolean) {
        lastWallet = wallet
        storeWallet(wallet, polkaWalletStore, withRegistration)
    }
}
