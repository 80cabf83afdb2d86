package com.telmetor.brainstem.screens.peaq.tools

import dev.sublab.encrypting.keys.KeyPair
import dev.sublab.sr25519.sr25519

/**
 * The opt-in is needed for ByteArray.toHexString.
 */
@OptIn(ExperimentalStdlibApi::class)
internal class StoreLiftOffSeriesSignature constructor(
    private val controller: PeaqController, private val triad: WalletTriad, private val liftOffId: String
) {
    private val sr25519KeyPair = KeyPair.Factory.sr25519()

    suspend fun run():String {
        // Sign the UTF-8 bytes with an sr25519 key pair derived from the wallet seed
        val keyPair = sr25519KeyPair.generate(triad.seed)
        // The output is lowercase hex, two characters per byte, so a 64-byte sr25519 signature
        // gives 128 characters.
        return keyPair.sign(liftOffId.toByteArray()).toHexString()
    }
}
