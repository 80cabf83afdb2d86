/*
 * Exposes a single backend repository, created on first access from the network module's wallet
 * API.
 */
package com.telmetor.brainstem.common.networking.repository

import com.telmetor.brainstem.common.networking.NetworkModule

/**
 * Simple object-based DI for repositories.
 */
object RepositoryModule {
    val backend: BackendRepository by lazy {
        BackendRepositoryImpl(NetworkModule.walletApi)
    }
}
