/*
 * Removes a document's DID attribute. It creates the lazy Peaq client, then calls
 * createMachineLiftOffID with the REMOVE operation.
 */
package com.telmetor.brainstem.screens.peaq.tools

import com.telmetor.brainstem.screens.peaq.tools.PeaqController.DidOperation
import com.silencio.peaq.Peaq
import io.norlalin.did.Document
import kotlin.Lazy

internal class RemoveDidAction constructor(
    private val controller: PeaqController,
    private val document: Document,
    private val peaqLazy: Lazy<Peaq>,
) {
    suspend fun run() {
        val peaq: Peaq = peaqLazy.value
        controller.createMachineLiftOffID(peaq, document, DidOperation.REMOVE)
    }
}
