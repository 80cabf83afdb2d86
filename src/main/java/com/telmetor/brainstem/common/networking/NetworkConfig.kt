package com.telmetor.brainstem.common.networking

import com.telmetor.brainstem.common.URLs

object NetworkConfig {
    /**
     * A base URL naming a dev host counts as the dev server.
     */
    fun isDevServer(): Boolean = URLs.baseUrl.contains("dev", ignoreCase = true)
}
