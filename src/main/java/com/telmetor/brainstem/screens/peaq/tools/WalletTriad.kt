/*
 * Bundles an address, public key and seed as one immutable value.
 */
package com.telmetor.brainstem.screens.peaq.tools

data class WalletTriad(val address:String, val publicKey:String, val seed:String)
