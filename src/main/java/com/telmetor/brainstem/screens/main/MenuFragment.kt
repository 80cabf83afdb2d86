/*
 * Builds the main menu screen. It derives a version label from the package info, renders the
 * Compose menu with that label, and overlays a snackbar host at the bottom. On first composition
 * it reads the cached wallet, and when its dataShareId is empty it shows an indefinite prompt
 * whose action navigates to the metadata screen.
 */
package com.telmetor.brainstem.screens.main

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.networking.AppConfig
import com.telmetor.brainstem.screens.common.composable.HelpingSnackbarHost
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme

class MenuFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_menu, container, false)
        val composeView = root?.findViewById<ComposeView>(R.id.compose_view)

        val context = requireContext()
        // A versionName of X with version code N yields "Ver X(N)", and a null versionName yields
        // "Ver ?(N)"; if the package lookup throws NameNotFoundException, the label is "Version
        // Unknown".
        val versionName = try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = "Ver " + (pInfo.versionName ?: "?") + "(" +
                    PackageInfoCompat.getLongVersionCode(pInfo).toString() + ")"
            versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "Version Unknown"
        }

        // The dev suffix is added to either branch, so the fallback becomes "Version Unknown-dev"
        // when the dev server is configured.
        val finalVersionName = versionName + if (AppConfig.isDevServer()) "-dev" else ""

        val navController = findNavController()

        composeView?.setContent {
            // remember keeps one host state across recompositions, so the snackbar started by the
            // effect stays tied to the host that draws it.
            val snackBarHostState = remember { SnackbarHostState() }
            BrainstemTheme {
                Box(modifier = Modifier.fillMaxSize()) {
                    mainMenu(
                        navController = navController,
                        version = finalVersionName,

                    )
                    HelpingSnackbarHost(
                        snackBarHostState,
                        modifier = Modifier.align(Alignment.BottomCenter),
                        onCallToAction = { navController.navigate(R.id.metadataFragment) }
                    )
                    // give them a nudge if they still need to enter data
                    LaunchedEffect(Unit) {
                        // LaunchedEffect(Unit) runs this check once when the content enters
                        // composition, not on every recomposition. The Indefinite snackbar stays
                        // up until it is dismissed.
                        val dataShareId: String = WalletRepository.getCachedWallet().dataShareId
                        if (dataShareId.length <= 0){
                            snackBarHostState.showSnackbar("Tap To Configure", duration = SnackbarDuration.Indefinite)
                        }
                    }
                }
            }
        }

        return root
    }
}
