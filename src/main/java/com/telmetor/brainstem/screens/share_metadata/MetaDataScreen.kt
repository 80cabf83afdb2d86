/*
 * Renders the metadata-sharing settings form as one scrollable column, reading consent, share and
 * loading flags from the view model's state flow and sending user actions out through the
 * callbacks passed in. The wallet's token status is read from the cached wallet when the screen
 * first composes, then polled in a coroutine for as long as the screen is shown. Until that status
 * is READY, the form is dimmed and a transparent layer on top swallows touches. While the state
 * reports loading, a half-white layer with a centred spinner is drawn above everything.
 */
package com.telmetor.brainstem.screens.share_metadata

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.telmetor.brainstem.common.crypto.TokenStatus
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.screens.share_metadata.composable.AdditionalDataSection
import com.telmetor.brainstem.screens.share_metadata.composable.additionalInfoTitle
import com.telmetor.brainstem.screens.share_metadata.composable.AgeAndGender
import com.telmetor.brainstem.screens.share_metadata.composable.dataManagementAndTokenStatus
import com.telmetor.brainstem.screens.share_metadata.composable.dataShareConsentRow
import com.telmetor.brainstem.screens.share_metadata.composable.EthnicityAndEmptyFields
import com.telmetor.brainstem.screens.share_metadata.composable.ExportArchiveButton
import com.telmetor.brainstem.screens.share_metadata.composable.shareDataRow
import com.telmetor.brainstem.screens.share_metadata.composable.tokenStatusLabelRow
import kotlinx.coroutines.delay

@Composable
fun MetaDataScreen(
    viewModel: MetaDataViewModel,
    onShowWebViewDialog: () -> Unit,
    onDataShareConsentCheckBoxClick: (Boolean) -> Unit,
    onDataShareChanged: (Boolean) -> Unit,
    onExportArchiveClick: () -> Unit
) {
    // Each new emission from the flow triggers a recomposition, so the rows below always show the
    // latest flags.
    val state by viewModel.stateFlow.collectAsState()

    // The holder survives recompositions, and its first value comes from the cache, so the first
    // frame shows the current status without waiting for the poll.
    val tokenStatus = remember {
        mutableStateOf(WalletRepository.getCachedWallet().tokenStatus)
    }

    // Recomputed on every recomposition, and any status other than READY counts as not ready.
    val isReady = tokenStatus.value == TokenStatus.READY

    // Poll the wallet's token status every 500 ms
    LaunchedEffect(Unit) {
        // The loop ends only when the screen leaves composition, because LaunchedEffect then
        // cancels the coroutine at its delay.
        while (true) {
            val latest = WalletRepository.getCachedWallet().tokenStatus
            // The state is written only when the status actually changes, so recompositions follow
            // real transitions.
            if (latest != tokenStatus.value) {
                tokenStatus.value = latest
            }
            delay(500)
        }
    }
    // Box draws its children in declaration order, so the overlays declared after the Column sit
    // on top of it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(Color.White, RectangleShape)
                .alpha(if (isReady) 1f else 0.5f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            dataShareConsentRow(state.isDataShareConsentChecked, onDataShareConsentCheckBoxClick, onShowWebViewDialog)
            tokenStatusLabelRow()
            dataManagementAndTokenStatus(tokenStatus.value)
            shareDataRow(state.isShareDataEnabled, onDataShareChanged)
            additionalInfoTitle()
            Spacer(modifier = Modifier.height(8.dp))
            AgeAndGender(viewModel)
            Spacer(modifier = Modifier.height(16.dp))
            EthnicityAndEmptyFields(viewModel)
            Spacer(modifier = Modifier.height(16.dp))
            AdditionalDataSection(viewModel)
            Spacer(modifier = Modifier.height(8.dp))
            ExportArchiveButton(onExportArchiveClick)
        }
        if (!isReady) {
            // matchParentSize makes this layer exactly as large as the Box, so it covers the whole
            // form while staying transparent.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Transparent, RectangleShape)
                    .pointerInput(Unit) {
                        // Pointer events are awaited forever and never acted on, so taps and
                        // scrolls stop at this layer while the status is not ready.
                        awaitPointerEventScope {
                            while (true) {
                                awaitPointerEvent() // intercept all pointer events
                            }
                        }
                    }
            )
        }
        // Drawn last, this layer appears above both the form and the blocking layer, whatever the
        // token status.
        if (state.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White.copy(alpha = 0.5f))
                    .clickable(enabled = false, onClick = {}),
                contentAlignment = Alignment.TopStart
            ) {
                // align(Center) overrides the Box's TopStart alignment for the spinner only.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(36.dp)
                        .align(Alignment.Center),
                    color = Color.Black
                )
            }
        }
    }
}
