package com.telmetor.brainstem.screens.share

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.crypto.WalletProps
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.crypto.createFromMnemonic
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.screens.share_metadata.MetaDataProps
import com.telmetor.brainstem.screens.share_metadata.MetaDataRepository
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.BackendServer
import java.net.BindException
import kotlin.coroutines.ContinuationInterceptor

/** The backend stand-in on the port of the app's base_url for a test class; one already serving is kept. */
class BackendRule : ExternalResource() {
    private var server: HttpServer? = null
    override fun before() {
        server = try { BackendServer.start(8787) } catch (e: BindException) { null }
    }
    override fun after() { server?.stop(0) }
}

/**
 * An active network with internet (NetworkConnectionInterceptor asks for it), a new wallet of its own
 * on the server, metadata with sharing as given; returns the wallet.
 */
fun onlineWithNewWallet(sharing: Boolean = false): WalletProps {
    val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    MetaDataRepository.sharedPreferences.edit().clear().commit()
    MetaDataRepository.cachedProps = MetaDataProps(isShareDataEnabled = sharing)
    return WalletProps.createFromMnemonic(null).also { WalletRepository.saveCurrentWallet(it, false) }
}

fun launchApp(): MainActivity {
    resetComposeDispatcher()
    runLooper(100)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { runLooper(300) }
}

/**
 * Compose's main dispatcher lives on from test to test, but the looper messages it had posted are
 * dropped between tests; its "dispatch posted" flags would stay set and no coroutine or recomposition
 * would run again. Clear them; the queued work runs at the next dispatch, on runLooper's paced frames.
 */
private fun resetComposeDispatcher() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
        AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
}

fun MainActivity.nav() =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

fun MainActivity.open(id: Int) = nav().navigate(id).also { runLooper(500) }
