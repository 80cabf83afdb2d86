/*
 * Stacks three menuButton entries, Meta Data, Wallets and Upload Manager, in a full-size column.
 * Each gets a drawable, a label, an empty string and a lambda that navigates the given
 * NavController to one destination id.
 */
package com.telmetor.brainstem.screens.share

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.main.menuButton

@Composable
fun ShareMenu(navController: NavController) {
    Column(
        modifier = Modifier
            .fillMaxSize(1f),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally

    ) {
        menuButton(
            R.drawable.check_marked,
            "Meta Data",
            ""
        ) {
            // NavController.navigate throws if this id cannot be reached from the current
            // destination in the nav graph.
            navController.navigate(R.id.metadataFragment)
        }

        menuButton(
            R.drawable.wallet,
            "Wallets",
            ""
        ) {
            navController.navigate(R.id.navigation_settings_wallet)
        }
        menuButton(
            R.drawable.upload,
            "Upload Manager",
            ""
        ) {
            navController.navigate(R.id.navigation_upload)

        }
    }
}
