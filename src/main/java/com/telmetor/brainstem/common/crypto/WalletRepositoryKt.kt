/*
 * Picks both wallet store names once, adding a dev suffix when NetworkConfig reports the dev
 * server.
 */
@file:JvmName("WalletRepositoryKt")

package com.telmetor.brainstem.common.crypto

import com.telmetor.brainstem.common.networking.NetworkConfig

@JvmField
val etherWalletStore: String =
    if (NetworkConfig.isDevServer()) "ether_wallet_v1_dev" else "ether_wallet_v1"

@JvmField
val polkaWalletStore: String =
    if (NetworkConfig.isDevServer()) "polka_wallet_v1_dev" else "polka_wallet_v1"
