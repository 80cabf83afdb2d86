package com.telmetor.brainstem.common.networking

/**
 * Switches for the backend flows; with all skips off every step talks to the backend.
 */
object AppConfig {
    val skipShareDataToWallet = false
    val saveDataShareToWalletResponseMintTx = true
    val skipStopSharingDataAndRemoveRecord = false
    val skipDataShareCreation = false
    val skipDeviceRegistration = false
    val resetDataSharePropsOnDeviceSelection = false

    fun isDevServer(): Boolean = NetworkConfig.isDevServer()
}
