/*
 * Each help URL is a Lazy<String> that callers read with .value, so it is built on first access
 * and then cached. If building throws, the lazy stays unset and the next .value tries again.
 * Before any value is read, the caller must set resources, initialized and helpBaseUrl. Both
 * failure paths, a missing setup and a missing resource, end in IllegalStateException.
 */
package com.telmetor.brainstem.common

import android.content.res.Resources
import com.telmetor.brainstem.R

/**
 * Singleton object to access help URLs. Reads path values from string resources
 * and appends them to the help base URL.
 * Must be initialized by calling URLs.initialize(context) before use.
 */
object URLs {

    /**
     * A null value makes getResourceString throw IllegalStateException through checkNotNull. That
     * exception is not caught by the NotFoundException handler.
     */
    var resources: Resources? = null
    /**
     * Only buildHelpUrl checks this flag. A direct call to getResourceString relies on the
     * resources null check instead.
     */
    var initialized = false
    lateinit var baseUrl: String
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, even when
     * initialized is true.
     */
    lateinit var helpBaseUrl: String
    private var helpLocalizedBase: String? = null

    /**
     * The order of checks means a missing setup is reported before resource lookup, and the lookup
     * happens before helpBaseUrl is read.
     */
    private fun buildHelpUrl(resId: Int, resName: String): String {
        check(initialized) { "URLs object must be initialized before use. Call URLs.initialize(context) in your Application class." }
        val resourcePath = getResourceString(resId, resName)
        // Plain concatenation adds no separator: a base "docs/" and a path "sleep" give
        // "docs/sleep". Without a trailing or leading slash, the two parts run together.
        return helpBaseUrl + resourcePath
    }

    fun getResourceString(resId: Int, resName: String): String {
        return try {
            checkNotNull(resources) { "URLs has not been initialized." }.getString(resId)
        } catch (e: Resources.NotFoundException) {
            // error() rethrows as IllegalStateException carrying the readable resource name.
            // resName is used only for this message; the lookup itself uses resId.
            error("Failed to find required string resource '$resName' (ID: $resId). Check your strings.xml/config_urls.xml.")
        }
    }

    val helpHomeURL = lazy { buildHelpUrl(R.string.url_help_home_path, "path_home") }
    val helpRealtimeURL = lazy { buildHelpUrl(R.string.url_help_realtime_path, "path_realtime") }
    val helpRestURL = lazy { buildHelpUrl(R.string.url_help_rest_path, "path_rest") }
    val helpSleepURL = lazy { buildHelpUrl(R.string.url_help_sleep_path, "path_sleep") }
    val helpPostureURL = lazy { buildHelpUrl(R.string.url_help_posture_path, "path_posture") }
    val helpResonanceURL = lazy { buildHelpUrl(R.string.url_help_resonance_path, "path_resonance") }
    val helpExerciseURL = lazy { buildHelpUrl(R.string.url_help_exercise_path, "path_exercise") }
    val helpMetadataURL = lazy { buildHelpUrl(R.string.url_help_metadata_path, "path_metadata") }
    val helpNetworkURL = lazy { buildHelpUrl(R.string.url_help_network_path, "path_network") }
    val helpWalletsURL = lazy { buildHelpUrl(R.string.url_help_wallets_path, "path_wallets") }
    val helpWalletSettingsURL = lazy { buildHelpUrl(R.string.url_help_wallet_settings_path, "path_wallet_settings") }
    val helpShareURL = lazy { buildHelpUrl(R.string.url_help_share_path, "path_share") }
    val helpUploadManagerURL = lazy { buildHelpUrl(R.string.url_help_upload_manager_path, "path_upload") }
    val helpAudioURL = lazy { buildHelpUrl(R.string.url_help_audio_path, "path_audio") }
    val helpYinYangURL = lazy { buildHelpUrl(R.string.url_help_yin_yang_path, "path_yinyang") }
    val helpPeaqURL = lazy { buildHelpUrl(R.string.url_help_peaq_path, "path_peaq") }
    val helpAdditionalDataURL = lazy { buildHelpUrl(R.string.url_help_additional_data_path, "path_additional_data") }
    val dataSharingConsentURL = lazy { buildHelpUrl(R.string.url_help_data_sharing_consent_path, "path_data_sharing_consent") }
    val welcomeURL = lazy { buildHelpUrl(R.string.url_help_welcome_path, "path_welcome") }
}
