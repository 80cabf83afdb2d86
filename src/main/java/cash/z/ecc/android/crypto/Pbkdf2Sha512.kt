package cash.z.ecc.android.crypto

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor

/**
 * PBKDF2 block function (RFC 2898) with HMAC/SHA-512 as PRF.
 */
object Pbkdf2Sha512 {

    /**
     * Derives one key block from specified parameters.
     *
     * @param key a user-specified passcode to be stretched
     * @param iterations the number of iterations to run
     * @param salt the salt to add when generating the key
     * @param blockIndex the block index to derive
     */
    fun deriveKey(
        key: ByteArray,
        iterations: Int,
        salt: ByteArray,
        blockIndex: Int
    ): ByteArray {
        val prf = SecretKeySpec(key, "HmacSHA512")
        val mac = Mac.getInstance(prf.algorithm).apply {
            init(prf)
        }

        // Builds salt followed by the 4-byte big-endian block index; blockIndex 1 appends 00 00 00
        // 01.
        val saltPlusBlockIndex = ByteArray(salt.size + 4)
        System.arraycopy(salt, 0, saltPlusBlockIndex, 0, salt.size)

        // block index appended big-endian
        repeat(4) { i ->
            saltPlusBlockIndex[salt.size + i] =
                (blockIndex shr (24 - i * 8)).toByte()
        }
        var uBlock = mac.doFinal(saltPlusBlockIndex)
        mac.reset()
        // keyBlock keeps U1's array, while uBlock moves to each new MAC output, so keyBlock ends
        // as U1 xor U2 xor ... xor Un.
        val keyBlock = uBlock
        // With iterations of 1 or less, U1 alone is returned.
        repeat(iterations - 1) {
            uBlock = mac.doFinal(uBlock)
            mac.reset()
            repeat(keyBlock.size) { i ->
                keyBlock[i] = keyBlock[i] xor uBlock[i]
            }
        }
        return keyBlock
    }
}
