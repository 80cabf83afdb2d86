/*
 * Wraps a java.security.SecureRandom in the kotlin.random.Random API, so Kotlin code that takes a
 * Random draws its values from the platform's cryptographic generator. Every override forwards to
 * the one wrapped instance chosen at construction.
 */
package com.renvoza.krypt.csprng

import kotlin.random.Random

class SecureRandom : Random() {

    // Prefer the strongest platform generator, fall back to the default one
    private val secureRandom: java.security.SecureRandom = run {
        try {
            java.security.SecureRandom.getInstanceStrong()
        } catch (e: Exception) {
            java.security.SecureRandom()
        }
    }

    /**
     * For bitCount 1..32, -bitCount shr 31 is all ones, so the result is the top bitCount bits of
     * one random int; e.g. bitCount 8 yields 0..255.
     */
    override fun nextBits(bitCount: Int): Int {
        require(bitCount in 0..32) { "bitCount property must be in the range 0 to 32." }
        return if (bitCount == 0) {
            0
        } else {
            ((-bitCount shr 31) and secureRandom.nextInt().ushr(32 - bitCount))
        }
    }

    override fun nextBytes(array: ByteArray): ByteArray {
        secureRandom.nextBytes(array)
        return array
    }

    override fun nextDouble(): Double = secureRandom.nextDouble()

    override fun nextInt(): Int = secureRandom.nextInt()

    override fun nextInt(until: Int): Int =
        if (until > 0) secureRandom.nextInt(until) else secureRandom.nextInt()

    override fun nextLong(): Long = secureRandom.nextLong()
}
