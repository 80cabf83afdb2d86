// Stand-in for sublab's encrypting KeyPair (not on Maven Central): a signing key pair. Each scheme extends
// KeyPair.Factory with a function returning its KeyPairFactory (see dev.sublab.sr25519.sr25519).
package dev.sublab.encrypting.keys

interface KeyPair {
    val privateKey: ByteArray
    val publicKey: ByteArray

    fun sign(message: ByteArray): ByteArray

    fun verify(message: ByteArray, signature: ByteArray): Boolean

    companion object Factory
}
