// Stand-in for the Peaq SDK's PeaqUtils (not on Maven Central): BIP39 machine mnemonics (web3j) and the key
// pair and SS58 address (generic prefix 42) of a mnemonic, keys from the sr25519 stand-in (Ed25519).
package com.silencio.peaq.utils

import dev.sublab.encrypting.keys.KeyPair
import dev.sublab.sr25519.sr25519
import io.cydeto.substrate_sdk_android.exceptions.Bip39Exception
import java.math.BigInteger
import java.security.SecureRandom
import org.bouncycastle.crypto.digests.Blake2bDigest
import org.web3j.crypto.MnemonicUtils

object PeaqUtils {
    private const val SS58_PREFIX = 42
    private const val BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

    /** A new 12-word mnemonic. */
    fun generateMnemonicSeed(): String =
        MnemonicUtils.generateMnemonic(ByteArray(16).also { SecureRandom().nextBytes(it) })

    /** (public key, private key, SS58 address) of the mnemonic's key pair. */
    @Throws(Bip39Exception::class)
    fun getPublicPrivateKeyAddressFromMachineSeed(mnemonic: String): Triple<ByteArray, ByteArray, String> {
        if (!MnemonicUtils.validateMnemonic(mnemonic)) {
            throw Bip39Exception("Invalid mnemonic")
        }
        val keyPair = KeyPair.Factory.sr25519().generate(mnemonic)
        return Triple(keyPair.publicKey, keyPair.privateKey, ss58(keyPair.publicKey))
    }

    private fun ss58(publicKey: ByteArray): String {
        val payload = byteArrayOf(SS58_PREFIX.toByte()) + publicKey
        val prefix = "SS58PRE".toByteArray()
        val checksum = ByteArray(64)
        Blake2bDigest(512).run {
            update(prefix, 0, prefix.size)
            update(payload, 0, payload.size)
            doFinal(checksum, 0)
        }
        return base58(payload + checksum.copyOf(2))
    }

    private fun base58(bytes: ByteArray): String {
        val out = StringBuilder()
        var value = BigInteger(1, bytes)
        val base = BigInteger.valueOf(58)
        while (value.signum() > 0) {
            val (quotient, remainder) = value.divideAndRemainder(base)
            out.append(BASE58[remainder.toInt()])
            value = quotient
        }
        // each leading zero byte is written as '1'
        for (b in bytes) {
            if (b.toInt() != 0) break
            out.append('1')
        }
        return out.reverse().toString()
    }
}
