/*
 * Forces the lazy Peaq client, then asks the controller for the device's DID document, passing the
 * string held in the shared reference. That string may be null.
 */
package com.telmetor.brainstem.screens.peaq.tools

import com.silencio.peaq.Peaq
import io.norlalin.did.Document
import kotlin.Lazy
import kotlin.jvm.internal.Ref

internal class CreateDidForDeviceDocument constructor(
    private val controller: PeaqController,
    private val deviceId: String,
    private val ref: Ref.ObjectRef<*>,
    private val peaqLazy: Lazy<Peaq>,
) {
    suspend fun run():Document {
        val peaq: Peaq = peaqLazy.value

        return controller.createDidDocumentForDevice(peaq, deviceId, ref.element as String?)
    }
}
