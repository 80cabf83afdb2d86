package com.telmetor.brainstem.screens.share_wallet.composable

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telmetor.brainstem.R

// Settings gear icon shown on the wallet balance screen
internal val settingsIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.settings_gear),
        contentDescription = "Settings",
        modifier = Modifier.size(32.dp),
        tint = Color.White
    )
}

// Divider shown on the wallet screen
internal val walletDivider: @Composable () -> Unit = {
    Divider(color = Color.Gray)
}
