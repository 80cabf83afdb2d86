/*
 * Factory for the lazy Peaq client, built from the controller's endpoint and the wallet seed.
 */
package com.telmetor.brainstem.screens.peaq.tools

import com.silencio.peaq.Peaq

internal class CreateDidForDevicePeaqInstance constructor(
    private val controller: PeaqController,
    private val triad: WalletTriad
) : Function0<Peaq> {
    override fun invoke(): Peaq {
        return Peaq(controller.endpoint, triad.seed)
    }
}
