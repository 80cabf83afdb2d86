/*
 * Builds a wallet value from an EthereumWallet, using either a given 12-word phrase or a newly
 * generated one, and can reset the data-token fields of an existing value.
 */
package com.telmetor.brainstem.common.crypto

import com.telmetor.brainstem.screens.common.MessageDispatcher

fun WalletProps.Companion.createFromMnemonic(mnemonic: String?): WalletProps {
    // Only a non-empty phrase is checked. It is split on single spaces, so "a b  c" gives four
    // tokens, one of them empty, and any count other than 12 returns an empty wallet.
    if (!mnemonic.isNullOrEmpty()) {
        val words = mnemonic.split(" ")
        if (words.size != 12) {
            MessageDispatcher.show("Mnemonic phrase is invalid",
                "It must have 12 words")
            return WalletProps()
        }
    }

    // Create a new wallet from a passphrase or generate a new mmemonic phrase if the passphrase is null.
    val wallet = EthereumWallet(mnemonic, mnemonic == null)

    return WalletProps(
        address = wallet.address.orEmpty(),
        mnemonicPhrase = wallet.mnemonicWords.joinToString(" "),
        password = "",
        publicKey = wallet.publicKey.orEmpty(),
        privateKey = wallet.privateKey.orEmpty(),
        registeredKey = "",
        nonce = "",
        error = null,
    )
}
/**
 * Keys, tokens and rewards are kept, and only the data-share state goes back to NO_DEVICE.
 */
fun clearDataFields(props: WalletProps): WalletProps = props.copy(
    dataShareAddress = "",
    dataNftAddr = "",
    dataShareId = "",
    dataTokenAddr = "",
    tokenStatus = TokenStatus.NO_DEVICE,
    mintTx = ""
)
