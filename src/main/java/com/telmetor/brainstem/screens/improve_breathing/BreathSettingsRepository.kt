/*
 * Loads breath settings once, on first use of this object, from app-private shared preferences
 * stored as JSON, and exposes them through settingsState and its read-only view settingsFlow.
 */
package com.telmetor.brainstem.screens.improve_breathing

import android.content.Context
import com.google.gson.Gson
import com.telmetor.brainstem.app.BrainstemApplication
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object BreathSettingsRepository {
    val sharedPreferencesLazy = lazy {
        BrainstemApplication.getInstance()
            .applicationContext
            .getSharedPreferences("breath_settings_prefs", Context.MODE_PRIVATE)
    }
    val gson = Gson()

    /**
     * A missing key, a parse exception or a null parse result each fall back to default
     * BreathSettings, so the flow never starts out holding null.
     */
    val settingsState = MutableStateFlow(
        sharedPreferencesLazy.value.getString("breath_settings_v1", null)
            ?.let { raw ->
                try {
                    gson.fromJson(raw, BreathSettings::class.java)
                } catch (e: Exception) {
                    BreathSettings()
                }
            }
            ?: BreathSettings()
    )

    val settingsFlow: StateFlow<BreathSettings> = settingsState.asStateFlow()
}
