/*
 * Completes the shared deferred with the first DID event that carries a block or an error. Events
 * with neither are skipped, and later completions have no effect.
 */
package com.telmetor.brainstem.screens.peaq.tools

import com.silencio.peaq.model.DIDData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector

internal class CreateDidAndWaitForResultJobCollector constructor(
    private val deferred: CompletableDeferred<Pair<String?, String?>>
):FlowCollector<DIDData> {
    override  suspend fun emit(value: DIDData) {
        if (value.inBlock != null || value.error != null) {
            deferred.complete(Pair(value.inBlock, value.error))
        }
    }
}
