package com.telmetor.brainstem.screens.peaq.tools

import com.silencio.peaq.Peaq
import io.cydeto.substrate_sdk_android.wsrpc.response.RpcResponse

internal class StoreLiftOffSeriesStoreHash constructor(
    private val peaq: Peaq,
    private val liftOffId: String,
    private val signature: String,
    private val triad: WalletTriad
) {

    suspend fun run():RpcResponse {
        // Error fields in the response are left for the caller to check.
        return (peaq.storeMachineDataHash(
            liftOffId, signature, this.triad.seed
        ))
    }
}
