/*
 * Runs one DID operation for a document. The lazy Peaq client is created on first use here, then
 * passed with the document and the operation to createMachineLiftOffID.
 */
package com.telmetor.brainstem.screens.peaq.tools

import com.telmetor.brainstem.screens.peaq.tools.PeaqController.DidOperation
import com.silencio.peaq.Peaq
import io.norlalin.did.Document
import kotlin.Lazy

internal class CreateDidForDeviceOperation constructor(
    private val controller: PeaqController,
    private val document: Document,
    private val operation: DidOperation,
    private val peaqLazy: Lazy<Peaq>,
) {
    suspend fun run() {
        val peaq: Peaq = peaqLazy.value

        controller.createMachineLiftOffID(peaq, document, operation)
    }
}
