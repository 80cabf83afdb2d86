/*
 * Submits one DID change for the wallet's address to the chain and reports the outcome through a
 * shared CompletableDeferred that the awaiting side reads. The operation selects the Peaq call,
 * CreateDidAndWaitForResultJobCollector consumes the resulting flow, and a thrown exception
 * becomes a (null, message) pair.
 */
package com.telmetor.brainstem.screens.peaq.tools

import com.telmetor.brainstem.screens.peaq.tools.PeaqController.DidOperation
import com.silencio.peaq.Peaq
import io.norlalin.did.Document
import kotlinx.coroutines.CompletableDeferred

@OptIn(ExperimentalStdlibApi::class)
internal class CreateDidAndWaitForResultJob constructor(
    private val operation: DidOperation,
    private val peaq: Peaq,
    private val triad: WalletTriad,
    private val controller: PeaqController,
    private val document: Document,
    private val deferred: CompletableDeferred<Pair<String?, String?>>,
) {
    suspend fun run() {
        try {
            when (operation) {
                DidOperation.CREATE -> {
                    // The identifier is did:peaq:<address>#Reflex, and the document is sent as its
                    // serialized bytes in hex.
                    peaq.createDid(triad.seed, "did:peaq:${triad.address}#Reflex", document.toByteArray().toHexString())
                }
                // Both update kinds share the same call.
                DidOperation.UPDATE, DidOperation.UPDATE_ATTRIBUTE -> {
                    peaq.updateDidAttribute(triad.seed, "did:peaq:${triad.address}#Reflex", document.toByteArray().toHexString())
                }
                DidOperation.REMOVE -> {
                    peaq.removeDidAttribute(triad.seed, "did:peaq:${triad.address}#Reflex")
                }
            }.collect(CreateDidAndWaitForResultJobCollector(deferred))
        } catch (err: Exception) {
            // A pair the collector already stored is kept, so a late exception cannot overwrite
            // it.
            if (!deferred.isCompleted) {
                deferred.complete(Pair(null, err.message))
            }
        }
    }
}
