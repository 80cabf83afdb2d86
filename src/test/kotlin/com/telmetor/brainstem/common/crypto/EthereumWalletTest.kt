/*
 * Checks that WalletProps.createFromMnemonic turns a valid phrase into a lowercase hex address,
 * the phrase itself and hex public and private keys that web3j ties back to that address. Invalid
 * phrases are expected to give either an empty WalletProps or an exception from the mnemonic
 * library, depending on the fault.
 */
package com.telmetor.brainstem.common.crypto

import io.horizontalsystems.hdwalletkit.Mnemonic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import java.math.BigInteger

@RunWith(RobolectricTestRunner::class)
class EthereumWalletTest {
    private val known = "abandon ".repeat(11) + "about"

    @Test
    fun knownMnemonicGivesItsAddressAndKeysThatSignForIt() {
        val wallet = WalletProps.createFromMnemonic(known)
        assertEquals("9858EfFD232B4033E47d90003D41EC34EcaEda94".lowercase(), wallet.address)
        assertEquals(known, wallet.mnemonicPhrase)
        // The public key, parsed as a base-16 BigInteger, must hash to the same address through
        // web3j.
        assertEquals(wallet.address, Keys.getAddress(BigInteger(wallet.publicKey, 16)))
        val nonce = "8402137".toByteArray()
        val signature = Sign.signPrefixedMessage(nonce, ECKeyPair.create(BigInteger(wallet.privateKey, 16)))
        // Recovering the signer from a prefixed-message signature over an arbitrary nonce proves
        // that the private key belongs to the address.
        assertEquals(wallet.address, Keys.getAddress(Sign.signedPrefixedMessageToKey(nonce, signature)))
        // A key whose top bit is set is still 64 hex digits
        assertEquals("94c43065c56a4e33aebec2a8f9c364e1c0b31583303fb0206c87a7b016bde4f1",
            WalletProps.createFromMnemonic("adapt blossom school alcohol coral light army gather adapt blossom school almost").privateKey)
    }

    @Test
    fun invalidMnemonicIsRefused() {
        // An 11-word phrase yields the default WalletProps rather than throwing. A bad checksum
        // and an unknown word, by contrast, each throw their own library exception.
        assertEquals(WalletProps(), WalletProps.createFromMnemonic("abandon ".repeat(10) + "about"))
        assertThrows(Mnemonic.ChecksumException::class.java) { WalletProps.createFromMnemonic("abandon ".repeat(11) + "abandon") }
        assertThrows(Mnemonic.InvalidMnemonicKeyException::class.java) { WalletProps.createFromMnemonic("abandon ".repeat(11) + "zzz") }
    }
}
