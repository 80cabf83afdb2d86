// Stand-in for hdwalletkit's Curve (not on Maven Central): the curves a keychain can be on. Kotlin,
// because callers use the cases both as types and as values.
package io.horizontalsystems.hdwalletkit

sealed class Curve {
    object Secp256K1 : Curve()
    object Ed25519 : Curve()
}
