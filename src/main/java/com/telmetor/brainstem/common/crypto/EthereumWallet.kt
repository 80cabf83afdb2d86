/*
 * Builds an Ethereum key pair from a mnemonic phrase. Either sixteen fresh random bytes are turned
 * into words, or a given phrase is split into words. The words then pass a checksum test, are
 * stretched into a seed, and go through a chain of child-key steps along a five-level path.
 * Construction calls createHD and then deriveAddress; createHD must have stored hdKey before
 * deriveAddress can compute a public key and address. A wrong word count or a missing key is
 * reported through MessageDispatcher and leaves fields unset, while checksum and derivation
 * failures throw.
 */
package com.telmetor.brainstem.common.crypto

import android.util.Log
import com.telmetor.brainstem.screens.common.MessageDispatcher
import io.horizontalsystems.hdwalletkit.CantDeriveNonHardened
import io.horizontalsystems.hdwalletkit.Curve
import io.horizontalsystems.hdwalletkit.ECKey
import io.horizontalsystems.hdwalletkit.HDDerivationException
import io.horizontalsystems.hdwalletkit.HDKey
import io.horizontalsystems.hdwalletkit.HDKeychain
import io.horizontalsystems.hdwalletkit.HDWallet
import io.horizontalsystems.hdwalletkit.Language
import io.horizontalsystems.hdwalletkit.Mnemonic
import io.horizontalsystems.hdwalletkit.PBKDF2SHA512
import io.horizontalsystems.hdwalletkit.Utils
import io.horizontalsystems.hdwalletkit.WordList
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.web3j.crypto.Hash
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/**
 * When createNew is true the mnemonic argument is ignored; when it is false and mnemonic is null,
 * no key is built and every field keeps its default.
 */
class EthereumWallet(mnemonic: String?, createNew: Boolean) {
    /**
     * Guards the grouped writes of mnemonicWords, hdKey and privateKey in createHD and of
     * publicKey and address in deriveAddress, so each group is set together.
     */
    private val lock = ReentrantLock()

    /**
     * These are filled only after a phrase passes createHD's word-count and checksum tests;
     * privateKey ends as 64 lowercase hex digits and address as 40 hex digits without a 0x prefix.
     */
    var mnemonicWords: List<String> = listOf()
    var hdKey: HDKey? = null
    var privateKey: String? = null
    var publicKey: String? = null
    var address: String? = null

    init {
        if (createNew) {
            val language = Language.English
            val entropy = ByteArray(16)
            SecureRandom().nextBytes(entropy)

            val digest = try {
                MessageDigest.getInstance("SHA-256")
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            }
            digest.update(entropy, 0, 16)
            val hash = digest.digest()
            val hashBits = Mnemonic.a(hash)
            val entropyBits = Mnemonic.a(entropy)

            // Entropy bits followed by the first checksum bits of its SHA-256 hash
            val checksumLength = entropyBits.size / 32
            val concatBits = BooleanArray(entropyBits.size + checksumLength)
            System.arraycopy(entropyBits, 0, concatBits, 0, entropyBits.size)
            System.arraycopy(hashBits, 0, concatBits, entropyBits.size, checksumLength)

            // Every 11 bits select one word
            val wordList = WordList.a(language)
            val words = ArrayList<String>()
            // Each word index is built from 11 consecutive bits, most significant first; for
            // example bits 00000000101 shift in to give index 5. If entropyBits holds 128 entries,
            // checksumLength is 4, concatBits has 132 entries and the loop yields 12 words, the
            // only count createHD accepts.
            for (wordIndex in 0 until concatBits.size / 11) {
                var index = 0
                for (bit in 0..10) {
                    index = index shl 1
                    if (concatBits[wordIndex * 11 + bit]) {
                        index = index or 1
                    }
                }
                words.add(wordList.b[index])
            }
            // createHD writes into this instance; if it returns early, hdKey stays null and
            // deriveAddress reports the missing key and returns false.
            createHD(this, words)
            deriveAddress()
        } else {
            mnemonic?.let {
                // Trimming and splitting on runs of whitespace means extra spaces, tabs or line
                // breaks between words do not change the word count checked in createHD.
                val actualWords = it.trim().split("\\s+".toRegex())
                createHD(this, actualWords)
                deriveAddress()
            }
        }
    }

    /**
     * Returns false without touching publicKey or address when no key has been derived; otherwise
     * stores both and returns true. It throws if the private value is absent or the public key
     * does not fit 128 hex digits.
     */
    fun deriveAddress(): Boolean {
        val key = hdKey
        if (key == null) {
            MessageDispatcher.showMessage(
                title = "No private key",
                message = "Please provide it"
            )
            return false
        }
        // The private value's bytes are read back as a signed BigInteger, from which web3j
        // computes the public key as one integer holding both curve coordinates.
        val privateKeyValue = key.c?.toByteArray()
        val publicKeyValue = Sign.publicKeyFromPrivate(BigInteger(privateKeyValue!!))

        // Public key as 128 hex digits
        var publicKeyHex = publicKeyValue.toString(16)
        val length = publicKeyHex.length
        // Padding to exactly 128 digits makes the hashed input 64 bytes; a key whose integer form
        // prints as 126 digits gets two zeros in front, so its coordinates keep their byte
        // positions.
        if (length > 128) {
            throw UnsupportedOperationException("Value ${publicKeyHex}is larger then length 128")
        }
        if (publicKeyValue.signum() < 0) {
            throw UnsupportedOperationException("Value cannot be negative")
        }
        if (length < 128) {
            publicKeyHex = "0".repeat(128 - length) + publicKeyHex
        }
        // Adding and then stripping the 0x prefix leaves the same 128 digits, so cleanHex is the
        // padded key in plain hex.
        var cleanHex = "0x$publicKeyHex"
        if (Numeric.containsHexPrefix(cleanHex)) {
            cleanHex = cleanHex.substring(2)
        }
        if (cleanHex.length < 128) {
            cleanHex = "0".repeat(128 - cleanHex.length) + cleanHex
        }

        // The address is the last 40 hex digits of the public key's hash
        val hash = Hash.sha3(Numeric.hexStringToByteArray(cleanHex))
        // With the prefix, hashHex is 66 characters for the 32-byte Keccak-256 digest that web3j's
        // sha3 returns; taking the last 40 keeps the final 20 bytes.
        val hashHex = Numeric.toHexString(hash, 0, hash.size, true)
        var prefixedAddress = hashHex.substring(hashHex.length - 40)
        if (!Numeric.containsHexPrefix(prefixedAddress)) {
            prefixedAddress = "0x$prefixedAddress"
        }
        // The stored address has no 0x prefix, even though one is ensured just above.
        val address = prefixedAddress.removePrefix("0x")

        // publicKey is taken from the unpadded two's-complement bytes, so it can carry a leading
        // 00 sign byte or be shorter than the 128 digits that were hashed.
        val publicKeyBytes = publicKeyValue.toByteArray()
        val publicKey = Numeric.toHexString(publicKeyBytes, 0, publicKeyBytes.size, false)
        lock.withLock {
            this.publicKey = publicKey
            this.address = address
        }
        Log.d("EthereumWallet", "Public Key   = $publicKey")
        Log.d("EthereumWallet", "Address      = $address")

        return true

    }

    /**
     * Checks, in order, the word count, the word-list language and the checksum. It then stretches
     * the phrase into a 64-byte seed and walks the derivation path. The wallet is written only at
     * the very end, so any throw before that leaves its earlier values in place.
     */
    fun createHD(
        wallet: EthereumWallet,
        words: List<String>
    ) {

        // A wrong count is reported to the user rather than thrown, so the caller sees no
        // exception and hdKey stays as it was.
        if (words.size != 12) {
            MessageDispatcher.showMessage(
                title = "Invalid mnemonic",
                message = "Please provide a valid 12-word mnemonic phrase"
            )
            return
        }

        // Use the first word list that contains every word, English otherwise
        var wordList = WordList.a(Language.English)
        // Languages are tried in Language.values() order, and the first whose list holds every
        // word wins. When none does, English stays and the word that fails the lookup below throws
        // InvalidMnemonicKeyException.
        for (language in Language.values()) {
            val candidate = WordList.a(language)
            if (words.all { candidate.a.contains(candidate.a(it)) }) {
                wordList = candidate
                break
            }
        }

        val strength = when (words.size) {
            12 -> Mnemonic.EntropyStrength.Default
            15 -> Mnemonic.EntropyStrength.Low
            18 -> Mnemonic.EntropyStrength.Medium
            21 -> Mnemonic.EntropyStrength.High
            24 -> Mnemonic.EntropyStrength.VeryHigh
            else -> throw Mnemonic.InvalidMnemonicCountException("Count: ${words.size}")
        }

        // Calculate
        val seedSize = strength.o
        // seedSize is used as a bit count: seedBytes holds seedSize/8 bytes, and the checksum test
        // below compares seedSize/32 bits.
        val seedBytes = ByteArray(seedSize / 8)
        var bitIdx = 0

        var checksum = 0.toByte()
        val checksumBits: MutableList<Boolean> = ArrayList()

        for (word in words) {
            val wordIdx = wordList.a.indexOf(wordList.a(word))
            if (wordIdx < 0) {
                throw Mnemonic.InvalidMnemonicKeyException("Invalid word: $word")
            }
            // Bits are packed most significant first, with checksum reused as the byte under
            // construction. For word index 5, the 11 bits 00000000101 are appended in that order.
            for (i in 10 downTo 0) {
                val bit = (wordIdx and (1 shl i)) != 0
                if (bit) {
                    checksum = (checksum.toInt() or (1 shl (7 - bitIdx % 8))).toByte()
                }
                val byteIdx = bitIdx / 8
                // A byte is stored when its eighth bit has been placed; for example, at bitIdx 7
                // the first eight bits go into seedBytes[0]. Once byteIdx reaches seedBytes.size,
                // every remaining bit goes to checksumBits instead.
                if ((bitIdx + 1) % 8 == 0 && byteIdx < seedBytes.size) {
                    seedBytes[byteIdx] = checksum
                    checksum = 0.toByte()
                } else if (byteIdx >= seedBytes.size) {
                    checksumBits.add(bit)
                }
                bitIdx++
            }
        }

        // Calculate sha256
        val data = seedBytes
        val sha = MessageDigest.getInstance("SHA-256").digest(data)

        val checksumActual = sha[0]

        // Collect checksum bits from entropy and compare with sha
        val checksumExpected: MutableList<Boolean> = ArrayList()
        // The first hash byte is unpacked most significant bit first, matching the order used to
        // fill checksumBits.
        for (i in 7 downTo 0) {
            val bit = (checksumActual.toInt() and (1 shl i)) != 0
            checksumExpected.add(bit)
        }

        // Any mismatch in the first seedSize/32 bits rejects the phrase with ChecksumException
        // before any seed is computed.
        for (i in 0 until seedSize / 32) {
            if (checksumExpected[i] != checksumBits[i]) {
                throw Mnemonic.ChecksumException("Invalid checksum")
            }
        }

        val mnemonic = words.joinToString(" ")
        val salt = "mnemonic"
        val output = ByteArrayOutputStream()
        val maxKeyLen = 64.0
        try {
            if (maxKeyLen > (Math.pow(2.0, 32.0) - 1) * 20.0) {
                throw IllegalArgumentException(
                    "derived key too long"
                )
            }
            // keyBlocks is ceil(64 / 20) = 4, so four blocks are written with the fixed salt and
            // the phrase joined by single spaces.
            val keyBlocks: Int = Math.ceil(maxKeyLen / 20.0).toInt()
            for (block in 1..keyBlocks) {
                output.write(PBKDF2SHA512.a(mnemonic, block, salt)!!)
            }
        } catch (ex: Exception) {
            throw RuntimeException(ex)
        }
        val seedValue = ByteArray(64)
        // Only the first 64 bytes of the concatenated blocks become the seed; arraycopy throws if
        // the blocks total fewer than 64 bytes.
        System.arraycopy(output.toByteArray(), 0, seedValue, 0, 64)

        val hdWallet = HDWallet(seedValue)
        // The path has five levels, the first three marked hardened with a trailing apostrophe;
        // each level replaces key with its child.
        val path = "m/${hdWallet.a}'/${hdWallet.c}'/0'/0/0"
        val keychain: HDKeychain = hdWallet.b
        var key = keychain.a

        if (path != "m" && path != "/" && path != "") {
            // Dropping the leading "m/" and splitting on "/" yields one item per level; an item
            // such as "0'" gives child number 0 flagged hardened, and "0" gives 0 not hardened.
            val pathItems = (if (path.contains("m/")) path.drop(2) else path).split("/")

            for (item in pathItems) {
                var childString = item
                val isHardened = childString.contains("'")

                if (isHardened) {
                    childString = childString.dropLast(1)
                }

                val i: Int = childString.toInt()
                val curve = keychain.b

                // If curve is ed25519 && not hardened child -> can't derive
                if (!isHardened) {
                    when (curve) {
                        is Curve.Ed25519 -> throw CantDeriveNonHardened()
                        is Curve.Secp256K1 -> {
                        }
                    }
                }

                // Child numbers must fit in 31 bits because the hardened flag is added as the top
                // bit only when building the index below; hardened child 0 becomes the index bytes
                // 80 00 00 00.
                require((i and 0x80000000.toInt()) == 0) { "Hardened flag must not be set in child number" }

                val parentPrivateKey = key.c
                val parentDepth: Int = key.i
                val parentChainCode: ByteArray = key.e

                // Without a parent private key only non-hardened children can be made; the 37-byte
                // buffer holds the parent public key bytes, then the 4-byte big-endian index.
                if (parentPrivateKey == null) {
                    // Derive the child key from a public key
                    check(!isHardened) { "Hardened key requires parent private key" }

                    val data = ByteBuffer.allocate(37)
                        .put(key.a.a())
                        .putInt(i)

                    // The first 32 digest bytes become the tweak and the last 32 the child chain
                    // code.
                    val digest: ByteArray = Utils.a(parentChainCode, data.array())
                    val leftPrivateKey: ByteArray = digest.copyOfRange(0, 32)
                    val chainCode: ByteArray = digest.copyOfRange(32, 64)
                    val privateKey = BigInteger(1, leftPrivateKey)
                    val ecParams = ECKey.ecParams
                    // A tweak at or above the curve order n is rejected. The child point is
                    // tweak·G plus the parent point; the point at infinity is rejected, and the
                    // compressed encoding becomes the child key.
                    if (privateKey >= ecParams.n) {
                        throw HDDerivationException("Derived private key is not less than N")
                    }

                    val ecCurve = ecParams.curve
                    val publicKeyPoint = ecCurve.decodePoint(key.a.a())
                    val pKey = if (privateKey.bitLength() > ecParams.n.bitLength())
                        privateKey.mod(ecParams.n)
                    else
                        privateKey
                    val derivedPublicKeyPoint = ecParams.g.multiply(pKey).add(publicKeyPoint)

                    if (derivedPublicKeyPoint.equals(ecCurve.infinity)) {
                        throw HDDerivationException("Derived public key equals infinity")
                    }

                    val derivedKey: ByteArray = derivedPublicKeyPoint.getEncoded(true)
                    key.a()
                    key = HDKey(derivedKey, chainCode, key, parentDepth + 1, i)
                } else {
                    // Derive child from private key
                    val parentPublicKey: ByteArray = key.a.a()
                    // Hardened children hash the private key left-padded to 33 bytes, and
                    // non-hardened ones the 33-byte public key; either way, the buffer holds 33
                    // bytes plus the 4-byte index.
                    check(parentPublicKey.size == 33) { "Parent public key is not 33 bytes" }

                    // Build data buffer
                    val data = ByteBuffer.allocate(37)
                        .put(if (isHardened) parentPrivateKey.toByteArray().let {
                            // A 32-byte private key lands at offset 1 behind one zero byte; a
                            // 33-byte array, which BigInteger gives when the top bit is set, fills
                            // the slot exactly.
                            val bytes = ByteArray(33)
                            System.arraycopy(it, 0, bytes, 33 - it.size, it.size)
                            bytes
                        } else parentPublicKey)
                        .putInt(if (isHardened) 0x80000000.toInt() or i else i)
                    val digest: ByteArray = Utils.a(parentChainCode, data.array())
                    val childKey: ByteArray = digest.copyOfRange(0, 32)
                    val chainCode: ByteArray = digest.copyOfRange(32, 64)

                    // Build deriving key from parent private key
                    var key_value = BigInteger(1, childKey)

                    when (curve) {

                        Curve.Ed25519 -> {
                        }

                        Curve.Secp256K1 -> {
                            val n = ECKey.ecParams.n
                            // On secp256k1 the child private key is (parent + tweak) mod n; a
                            // tweak of n or more, or a zero result, throws. On Ed25519 the tweak
                            // itself stays as the child value.
                            if (key_value >= n) {
                                throw HDDerivationException("Derived private key is not less than N")
                            }
                            key_value = parentPrivateKey.add(key_value).mod(n)
                            if (key_value.signum() == 0) {
                                throw HDDerivationException("Derived private key is zero")
                            }
                        }
                    }
                    key.a()
                    key = HDKey(key_value, chainCode, key, parentDepth + 1, i, isHardened)
                }
            }
        }

        // Pads the final private value to 32 bytes and renders each byte as two lowercase hex
        // digits, giving 64 characters; a byte of -1 formats as ff.
        val keyValuesArray = key.c?.let { Numeric.toBytesPadded(it, 32) }
        val strPrivateKey = keyValuesArray!!.joinToString("") { byte -> String.format("%02x", byte) }

        // The three fields are assigned together under the wallet's lock, so they describe the
        // same phrase.
        wallet.lock.withLock {
            wallet.mnemonicWords = words
            wallet.hdKey = key
            wallet.privateKey = strPrivateKey
        }
    }
}
