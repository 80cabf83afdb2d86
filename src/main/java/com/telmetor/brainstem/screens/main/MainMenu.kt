/*
 * Builds the main menu screen in Jetpack Compose. A two-tab row switches between an assess list
 * and an improve list, and each list is made of bordered menu buttons that navigate by destination
 * id. The selected tab index is the only state shared between the tab row and the content box
 * below it. On the assess list, each button asks isCurrentClientType whether the connected
 * device's client id matches its recording kind. The answer goes to beatingHeart, which pulses
 * only while the device stays connected. A version line sits at the bottom.
 */
package com.telmetor.brainstem.screens.main

import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.crypto.composable.VersionInfoPlus
import com.telmetor.brainstem.screens.common.themes.primaryColor
import com.telmetor.brainstem.services.ClientType
import com.telmetor.brainstem.services.DeviceService
import kotlinx.coroutines.delay

/**
 * Draws one full-width bordered row: an icon slot, the title and subtitle, and a heart marker. The
 * heart is only drawn when enabled is true, because beatingHeart renders nothing when beating is
 * false.
 */
@Composable
fun menuButton(iconRes: Int?, title: String, subtitle: String?, enabled: Boolean = false, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, primaryColor),
        color = MaterialTheme.colorScheme.surface
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 72dp box is kept even when iconRes is null, so titles in a list of buttons stay
            // aligned whether or not they have an icon.
            Box(
                modifier = Modifier.size(72.dp),
                contentAlignment = Alignment.Center
            ) {
                if (iconRes != null) {
                    Icon(
                        imageVector = ImageVector.vectorResource(iconRes),
                        contentDescription = null,
                        tint = Color.Unspecified
                    )
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
            // weight(1f) lets the text column take the width left over after the icon slot and the
            // heart, so long titles never push the heart off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(text = title, style = MaterialTheme.typography.titleMedium.copy(fontSize = 18.sp), color = MaterialTheme.colorScheme.onSurface)
                // A null or empty subtitle drops the second line entirely instead of leaving a
                // blank padded line. This is why the improve buttons pass "".
                if (!subtitle.isNullOrEmpty()) {
                    Text(
                        text = subtitle,
                        modifier = Modifier.padding(vertical = 4.dp),
                        style = MaterialTheme.typography.titleMedium.copy(fontSize = 12.sp),
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
            beatingHeart(beating = enabled, modifier = Modifier)
        }
    }
}

@Composable
fun assessTabMenu(navController: NavController) {
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // The enabled flag of each button comes from the device's current client id. At most one
        // of these four buttons shows a heart at a time, because one id maps to one ClientType.
        menuButton(R.drawable.icon9, "Realtime", "Recording",
            isCurrentClientType(ClientType.REALTIME),
            {navController.navigate(R.id.realtime)})
        menuButton(R.drawable.icon11, "Rest Recording", "General Assessment",
            isCurrentClientType(ClientType.REST),
            {navController.navigate(R.id.restRecording)})
        menuButton(R.drawable.icon15, "Sleep", "Detailed Sleep Analysis",
            isCurrentClientType(ClientType.SLEEP),
            {navController.navigate(R.id.sleepRecording)})
        menuButton(R.drawable.icon7, "Posture Change", "Rest to Active Stand",
            isCurrentClientType(ClientType.POSTURE),
            {navController.navigate(R.id.changeRecording)})
    }
}

@Composable
fun improveTabMenu(navController: NavController) {
    // These remember blocks keep their values only while this tab stays in composition. Switching
    // to the assess tab and back resets the tap count to 0.
    val secretKey = remember { mutableStateOf("Your Secret Key") }
    val secretKeyCount = remember { mutableStateOf(0) }
    val showSecretKey = remember { mutableStateOf(false) }
    val clipboardManager: ClipboardManager = LocalClipboardManager.current
    val context = LocalContext.current

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        menuButton(R.drawable.icon5, "Resonance Test", "", false, {navController.navigate(R.id.resonanceTest)})
        menuButton(R.drawable.breathwork, "Breathwork", "", false, {navController.navigate(R.id.breathwork)})
        menuButton(R.drawable.wip, "Under Construction", "", false, {})
        menuButton(R.drawable.wip, "Under Construction", "", false, {
            // Counts taps on this button. The clipboard is checked only when the count is exactly
            // 7. With an empty clipboard, the count goes back to 0 so that seven more taps are
            // needed. With a non-empty clipboard, the count stays above 7 and later taps never
            // check again.
            secretKeyCount.value += 1
            if (secretKeyCount.value == 7) {
                val clipboardContent = clipboardManager.getText()?.text ?: ""
                if (clipboardContent.isNotEmpty()) {
                    showSecretKey.value = true
                } else {
                    Toast.makeText(context, "Clipboard is empty", Toast.LENGTH_SHORT).show()
                    secretKeyCount.value = 0
                }
            }
        })
    }
}

/**
 * Maps the device's stored client id string to a ClientType and compares it with the requested
 * one. For example, with a connected device and clientId "Sleep", the call returns true only for
 * ClientType.SLEEP. When no device is connected, the call returns false without reading the id. An
 * unrecognised id maps to UNKNOWN, so it only matches a request for UNKNOWN.
 */
fun isCurrentClientType(clientType: ClientType): Boolean {
    if (DeviceService.isDeviceConnected()) {
        val currentClientType = when (DeviceService.heartDataStorage.clientId) {
            "Realtime" -> ClientType.REALTIME
            "Rest" -> ClientType.REST
            "Sleep" -> ClientType.SLEEP
            "PostureChange" -> ClientType.POSTURE
            else -> ClientType.UNKNOWN
        }
        return currentClientType == clientType
    }
    return false
}

@Composable
fun mainMenu(navController: NavController, version: String) {
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation. Index 0
    // is the Assess tab and index 1 is the Improve tab.
    val selectedTab = rememberSaveable { mutableIntStateOf(0) }
    val tabs = listOf("Assess", "Improve")

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The indicator is sized to the selected tab's contentWidth, so it underlines only the
        // title text rather than the whole tab cell. The empty divider removes the default line
        // under the row.
        TabRow(
            selectedTabIndex = selectedTab.intValue,
            indicator = { tabPositions ->
                TabRowDefaults.PrimaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab.intValue]),
                    width = tabPositions[selectedTab.intValue].contentWidth,
                    height = 3.dp,
                    color = Color.White
                )
            },
            divider = { }
        ) {
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab.intValue == index,
                    onClick = { selectedTab.intValue = index },
                    modifier = Modifier.background(Color.Black),
                    text = { 
                        Text(
                            text = title, 
                            style = MaterialTheme.typography.titleLarge.copy(color = Color.White, fontSize = 24.sp),
                        ) 
                    }
                )
            }
        }

        // weight(1f) gives the tab content all the height left after the tab row and the version
        // line, which pushes VersionInfoPlus to the bottom.
        Box(
            modifier = Modifier.weight(1f)
        ) {
            // This when has no else branch, so an index other than 0 or 1 would show an empty
            // content area.
            when (selectedTab.intValue) {
                0 -> assessTabMenu(navController)
                1 -> improveTabMenu(navController)
            }
        }

        VersionInfoPlus(version)
    }
}

/**
 * Animates a heart glyph's scale inside a coroutine keyed on beating. A change of beating cancels
 * the running loop and starts a new one.
 */
@Composable
fun beatingHeart(beating: Boolean = true, modifier: Modifier = Modifier, text: String = "❤️") {
    val scale = remember { Animatable(1f) }
    LaunchedEffect(beating) {
        if (beating) {
            // Each pulse scales to 1.5 over 300ms, back to 1 over 300ms, then waits 700ms, so one
            // beat lasts about 1.3 seconds. The connection is checked once per beat.
            while (true) {
                if (DeviceService.isDeviceConnected()) {
                    scale.animateTo(
                        targetValue = 1.5f,
                        animationSpec = tween(durationMillis = 300)
                    )
                    scale.animateTo(
                        targetValue = 1f,
                        animationSpec = tween(durationMillis =300)
                    )
                    delay(700)
                } else {
                    // Shrink the heart when the device is not connected
                    scale.animateTo(
                        targetValue = 0.7f
                    )
                    // After a disconnect, the heart stays shrunk at 0.7. The loop only starts
                    // again when beating changes and the effect relaunches, not when the device
                    // reconnects.
                    break  // Exit the loop after shrinking
                }
            }
        } else {
            // Resets any animation if 'beating' goes false;
            scale.snapTo(1f)
        }
    }
    if (beating) {
        // The graphicsLayer scale is added only while the value differs from 1, so a heart at rest
        // is drawn with the plain modifier.
        val scaledModifier = if (scale.value != 1f) {
            modifier.graphicsLayer(
                scaleX = scale.value,
                scaleY = scale.value
            )
        } else {
            modifier
        }
        Text(
            text = text,
            modifier = scaledModifier.padding(8.dp),
            fontSize = 16.sp
        )
    }
}
