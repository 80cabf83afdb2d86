/*
 * Checks the wallet settings screen: each copy button puts the matching wallet value on the
 * clipboard and shows a note, and the password typed into the field is kept on the cached wallet.
 * The second test empties the stored wallet to force a new one to be created and checked. It then
 * imports a known phrase from the clipboard after seven taps on the version label.
 */
package com.telmetor.brainstem.screens.share_wallet_settings

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.crypto.WalletProps
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.crypto.createFromMnemonic
import com.telmetor.brainstem.common.crypto.etherWalletStore
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.share.BackendRule
import com.telmetor.brainstem.click
import com.telmetor.brainstem.clickNode
import com.telmetor.brainstem.labels
import com.telmetor.brainstem.screens.share.launchApp
import com.telmetor.brainstem.nodes
import com.telmetor.brainstem.screens.share.onlineWithNewWallet
import com.telmetor.brainstem.screens.share.open
import com.telmetor.brainstem.texts
import com.telmetor.brainstem.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletSettingsFragmentTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun valuesAreCopiedToTheClipboardWithASnackbarAndThePasswordIsKept() {
        val wallet = onlineWithNewWallet()
        val activity = launchApp()
        activity.open(R.id.walletSettingsFragment)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // Address and public key are expected with a 0x prefix, while the phrase and private key
        // are copied as they are stored.
        for ((field, value, note) in listOf(
            Triple("Mnemonic Phrase", wallet.mnemonicPhrase, "Mnemonic phrase copied"),
            Triple("Address", "0x${wallet.address}", "Address copied"),
            Triple("Public Key", "0x${wallet.publicKey}", "Public Key copied"),
            Triple("Private Key", wallet.privateKey, "Private key copied"))) {
            activity.click("Copy $field")
            waitUntil { activity.texts().contains(note) }
            assertEquals(value, clipboard.primaryClip!!.getItemAt(0).text)
            assertTrue(activity.texts().contains(note))
        }
        // The first node with a text-setting action is taken as the password field; the new value
        // reaches the cached wallet once the looper has run.
        activity.nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("s3cret"))
        runLooper(300)
        assertEquals("s3cret", WalletRepository.getCachedWallet().password)
    }

    @Test
    fun walletIsCreatedOnFirstUseAndImportedBySevenTapsOnTheVersionLabel() {
        onlineWithNewWallet()
        // An empty WalletProps is stored and the private cachedWallet field is cleared by
        // reflection, so the next getCachedWallet must go back to the store and create a new
        // wallet.
        WalletRepository.storeWallet(WalletProps(), etherWalletStore, false)
        WalletRepository::class.java.getDeclaredField("cachedWallet").apply { isAccessible = true }.set(null, null)
        val created = WalletRepository.getCachedWallet()
        // The new wallet must have a 12-word phrase, be written to the store, and give the same
        // address when derived again from its phrase.
        assertEquals(12, created.mnemonicPhrase.split(" ").size)
        assertEquals(created.address, WalletRepository.readWallet(etherWalletStore).address)
        assertEquals(created.address, WalletProps.createFromMnemonic(created.mnemonicPhrase).address)

        // A fixed 12-word phrase; the address it must import to is asserted below.
        val known = "abandon ".repeat(11) + "about"
        val activity = launchApp()
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("m", known))
        // Each of the seven taps goes to the first node whose label starts with "Ver ", with 100
        // ms between taps; "Insert" then takes the phrase from the clipboard.
        repeat(7) { clickNode(activity.window.decorView, millis = 100) { n -> n.labels().any { it.startsWith("Ver ") } } }
        activity.click("Insert")
        assertEquals("9858effd232b4033e47d90003d41ec34ecaeda94", WalletRepository.getCachedWallet().address)
        assertEquals(known, WalletRepository.readWallet(etherWalletStore).mnemonicPhrase)
    }
}
