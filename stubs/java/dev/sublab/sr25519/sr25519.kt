// Stand-in for sublab's sr25519 (not on Maven Central). Real sr25519 (Schnorrkel) is not to be had, so the
// stand-in scheme is Ed25519 from BouncyCastle: deterministic 64-byte signatures, 32-byte public keys. The
// private key is the first 32 bytes of the phrase's BIP39 seed (web3j MnemonicUtils, empty passphrase).
package dev.sublab.sr25519

import dev.sublab.encrypting.keys.KeyPair
import dev.sublab.encrypting.keys.KeyPairFactory
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.web3j.crypto.MnemonicUtils

fun KeyPair.Factory.sr25519(): KeyPairFactory = Sr25519Factory

private object Sr25519Factory : KeyPairFactory {
    override fun generate(phrase: String): KeyPair =
        Sr25519KeyPair(MnemonicUtils.generateSeed(phrase, "").copyOf(32))
}

private class Sr25519KeyPair(override val privateKey: ByteArray) : KeyPair {
    private val key = Ed25519PrivateKeyParameters(privateKey, 0)

    override val publicKey: ByteArray = key.generatePublicKey().encoded

    override fun sign(message: ByteArray): ByteArray = Ed25519Signer().run {
        init(true, key)
        update(message, 0, message.size)
        generateSignature()
    }

    override fun verify(message: ByteArray, signature: ByteArray): Boolean = Ed25519Signer().run {
        init(false, key.generatePublicKey())
        update(message, 0, message.size)
        verifySignature(signature)
    }
}
