/*
 * Tests email registration on peaq from the Get Real screen and how the resulting state is saved.
 * registeredDevice brings the app online with a new wallet, registers a device id through
 * WalletConnectivity and saves the wallet. attribute and didDocument read the DID attribute back
 * from the chain with the machine wallet's seed. nextStartState builds a second
 * BrainstemApplication on the same base context, so its peaqRepo reads the saved preferences the
 * way a new start would. The tests compare the live repo state with that restored state and with
 * the chain document.
 */
package com.telmetor.brainstem.screens.peaq

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.silencio.peaq.Peaq
import com.telmetor.brainstem.R
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.crypto.OperationParams
import com.telmetor.brainstem.common.crypto.WState
import com.telmetor.brainstem.common.crypto.WalletConnectivity
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.peaq.tools.PeaqController.DidOperation
import com.telmetor.brainstem.screens.peaq.tools.PeaqOperationException
import com.telmetor.brainstem.screens.peaq.tools.PeaqState
import com.telmetor.brainstem.screens.peaq.tools.PeaqViewModel
import com.telmetor.brainstem.screens.peaq.tools.PeaqViewModelFactory
import com.telmetor.brainstem.screens.peaq.tools.WalletTriad
import com.telmetor.brainstem.screens.share.BackendRule
import com.telmetor.brainstem.screens.share.launchApp
import com.telmetor.brainstem.screens.share.nav
import com.telmetor.brainstem.screens.share.onlineWithNewWallet
import com.telmetor.brainstem.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.web3j.utils.Numeric

@RunWith(RobolectricTestRunner::class)
class PeaqGetRealTest {
    @get:Rule val backend = BackendRule()
    /**
     * A getter, so each use reads the repo of the current application instance.
     */
    private val repo get() = BrainstemApplication.getInstance().peaqRepo

    /** Online, with the device [id] registered to a new wallet on the backend stand-in. */
    private fun registeredDevice(id: String) = runBlocking {
        // The queue holds just the REGISTER_DEVICE step, and `id` is the device being registered.
        val props = WalletConnectivity.performWalletOperation(onlineWithNewWallet(),
            ArrayDeque(listOf(WState.REGISTER_DEVICE)), OperationParams.RegisterDevice(id)).walletProps
        WalletRepository.saveCurrentWallet(props, false)
    }

    /** The DID attribute (hex document) the machine wallet wrote on the chain stand-in, null when there is none. */
    private fun attribute(mach: WalletTriad) = Peaq("", mach.seed).readDidAttribute("did:peaq:${mach.address}#Reflex")

    /** The strings of the DID document on the chain, in their protobuf bytes. */
    private fun didDocument(mach: WalletTriad) = attribute(mach)?.let { String(Numeric.hexStringToByteArray(it), Charsets.UTF_8) }

    /** The state a new start of the app reads from the preferences. */
    private fun nextStartState(): PeaqState = BrainstemApplication().also {
        // attachBaseContext is protected, so reflection gives the new instance a context. onCreate
        // is not run.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(it, RuntimeEnvironment.getApplication().baseContext)
    }.peaqRepo.currentState

    /**
     * Runs the action, then polls for up to 20 s until loading ends. A timeout does not fail here,
     * so the assertions that follow catch it.
     */
    private fun PeaqViewModel.await(action: PeaqViewModel.() -> Unit) {
        action()
        waitUntil(20_000) { !isLoading.value }
    }

    @Test
    fun emailIsRegisteredUpdatedAndUnregisteredOnTheChainFromGetReal() {
        registeredDevice("PQ-JOB")
        val activity = launchApp()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.peaqFragment
        runLooper(500)
        assertEquals(R.id.peaqFragment, activity.nav().currentDestination?.id)
        // The host's primaryNavigationFragment is the screen on show. Using it as owner gives the
        // view model that screen uses.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        val vm = ViewModelProvider(fragment)[PeaqViewModel::class.java]

        vm.await { onInputEmailChange("ann@example.com"); registerEmailAsync() }
        val created = repo.currentState
        assertEquals("ann@example.com", created.registeredEmail)
        assertTrue(created.peaqAddressSet)
        val mach = created.machWallet!!
        val doc = didDocument(mach)!!
        // The document must hold the machine DID, the user DID, the device id and the email
        // signature.
        for (text in listOf("did:peaq:${mach.address}", "did:peaq:${created.userWallet!!.address}", "PQ-JOB", created.emailSignature!!))
            assertTrue(text, doc.contains(text))

        // An update keeps the machine wallet but signs again. The new signature replaces the old
        // one on the chain.
        vm.await { onInputEmailChange("bob@example.com"); updateRegisteredEmailAsync() }
        val updated = repo.currentState
        assertEquals("bob@example.com", updated.registeredEmail)
        assertEquals(mach, updated.machWallet)
        assertNotEquals(created.emailSignature, updated.emailSignature)
        assertTrue(didDocument(mach)!!.contains(updated.emailSignature!!))
        assertFalse(didDocument(mach)!!.contains(created.emailSignature!!))
        // The saved state equals the live one except for error, which is not restored.
        assertEquals(updated.copy(error = null), nextStartState())

        // With the input emptied, unregistering removes the attribute. The saved state keeps the
        // wallets and liftOffIdHash and drops the email.
        vm.await { onInputEmailChange(""); unregisterEmailAsync() }
        assertNull(didDocument(mach))
        assertNull(repo.currentState.registeredEmail)
        assertEquals(PeaqState(userWallet = updated.userWallet, machWallet = mach, liftOffIdHash = repo.currentState.liftOffIdHash),
            nextStartState())
    }

    @Test
    fun invalidEmailOrUnregisteredDeviceIsRefused() {
        onlineWithNewWallet()
        val vm = PeaqViewModelFactory(repo, "").create(PeaqViewModel::class.java)
        // This first attempt is made before any device is registered.
        vm.await { onInputEmailChange("ann@example.com"); registerEmailAsync() }
        registeredDevice("PQ-RULE")
        // "ann" and "ann@example" are both refused as emails.
        for (email in listOf("ann", "ann@example"))
            vm.await { onInputEmailChange(email); registerEmailAsync() }
        // None of the three attempts leaves anything in the state except the last typed input.
        assertEquals(PeaqState(inputEmail = "ann@example"), repo.currentState)
    }

    @Test
    fun stateIsRestoredWithoutItsError() {
        val wallet = WalletTriad("5Gaddr", "ab", "seed words")
        // Stores a state that includes an error. The restore below returns it without the error.
        repo.updateState { it.copy(registeredEmail = "ann@example.com", machWallet = wallet, liftOffIdHash = "0x01", error = "boom") }
        assertEquals(PeaqState(registeredEmail = "ann@example.com", machWallet = wallet, liftOffIdHash = "0x01"), nextStartState())
        // Unparsable JSON under the state key restores as the default PeaqState instead of
        // throwing.
        repo.sharedPreferences.edit().putString("peaq_state_v_live_dev", "{broken").commit()
        assertEquals(PeaqState(), nextStartState())
    }

    @Test
    fun createOfAnExistingDidFailsAndKeepsTheDocument() = runBlocking {
        registeredDevice("PQ-FAIL")
        // The first CREATE for this device succeeds and writes the DID attribute.
        repo.controller.performOperation("PQ-FAIL", "ann@example.com", DidOperation.CREATE, false, false)
        val before = repo.currentState
        val doc = attribute(before.machWallet!!)
        val e = runCatching {
            // A second CREATE on the same machine DID throws PeaqOperationException.
            repo.controller.performOperation("PQ-FAIL", "bob@example.com", DidOperation.CREATE, false, false)
        }.exceptionOrNull() as PeaqOperationException
        assertEquals("createMachineLiftOffID", e.operationName)
        val after = repo.currentState
        assertEquals("Error creating LiftOffID: DID attribute already exists: did:peaq:${before.machWallet!!.address}#Reflex", after.error)
        // After the failure the state takes the new input and a new signature, clears
        // peaqAddressSet and records the error. The wallets and liftOffIdHash stay as they were.
        assertEquals(before.copy(inputEmail = "bob@example.com", peaqAddressSet = false, emailSignature = after.emailSignature,
            error = after.error), after)
        // The document on the chain is unchanged by the failed CREATE.
        assertEquals(doc, attribute(before.machWallet!!))
    }
}
