// Stand-in for sublab's key pair factory (not on Maven Central): makes a KeyPair from a mnemonic phrase.
package dev.sublab.encrypting.keys

interface KeyPairFactory {
    fun generate(phrase: String): KeyPair
}
