/*
 * Shows a combined wallet screen: a header with the summed balance of an Ethereum and a Polkadot
 * wallet, a tab row to switch between them, and the selected wallet's content below. WalletScreen
 * collects both view models' walletState flows and keeps the selected tab in remembered local
 * state. A tab click updates that state and reports the tab and that wallet's address through
 * onTabSelected. Each per-wallet composable collects its own view model's state and passes it to
 * WalletBalanceScreen. Claim clicks are tagged with their tab, and settings clicks go to
 * onBackButtonClick.
 */
package com.telmetor.brainstem.screens.share_wallet.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmetor.brainstem.common.formatOneDecimal
import com.telmetor.brainstem.screens.share_wallet.EtherWalletViewModel
import com.telmetor.brainstem.screens.share_wallet.PolkaWalletViewModel
import com.telmetor.brainstem.screens.share_wallet.composable.WalletTab.ETHEREUM
import com.telmetor.brainstem.screens.share_wallet.composable.WalletTab.POLKADOT

/**
 * Hands the Ethereum state to WalletBalanceScreen; the lambda after onClaimClick calls
 * onTabSelected with ETHEREUM, which WalletScreen wires to onBackButtonClick.
 */
@Composable
fun EthereumWalletContent(
    walletViewModel: EtherWalletViewModel,
    modifier: Modifier,
    onTabSelected: (WalletTab) -> Unit,
    onClaimButtonClick: () -> Unit,
){
    // collectAsState recomposes this function on each emission, and balance and address come from
    // the same state snapshot.
    val walletState by walletViewModel.walletState.collectAsState()
    WalletBalanceScreen(
        walletState = walletState,
        walletAddress = walletState.address,
        onClaimClick = onClaimButtonClick,{onTabSelected(ETHEREUM)},
        modifier = modifier,
    )
}

/**
 * Polkadot counterpart of EthereumWalletContent; its settings click reports POLKADOT, and it
 * passes false as a final argument that the Ethereum version does not pass.
 */
@Composable
fun PolkadotWalletContent(
    polkaWalletViewModel: PolkaWalletViewModel,
    modifier: Modifier,
    onTabSelected: (WalletTab) -> Unit,
    onClaimButtonClick: () -> Unit,
){
    val polkaWalletState by polkaWalletViewModel.walletState.collectAsState()
    WalletBalanceScreen(
        walletState = polkaWalletState,
        walletAddress = polkaWalletState.address,
        onClaimClick = onClaimButtonClick,
        onSettingsClick = {onTabSelected(POLKADOT)},
        modifier = modifier,
        false,
    )
}

/**
 * Padding comes before background, so the blue fill sits inside the 16dp inset. isLoading only
 * changes the text colour, so the previous balance stays visible in gray while loading.
 */
@Composable
fun TotalBalance(
    balance: String, modifier: Modifier = Modifier, isLoading: Boolean
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .background(Color.Blue, RectangleShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        AmountInBeat(
            amount = balance,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = if(isLoading) Color.Gray else Color.White,
        )
    }
}
@Composable
fun WalletScreen(
    etherWalletViewModel: EtherWalletViewModel,
    polkaWalletViewModel: PolkaWalletViewModel,
    onTabSelected: (WalletTab, String?) -> Unit,
    onClaimClick: (WalletTab) -> Unit,
    onBackButtonClick: (WalletTab) -> Unit,
) {
    // remember keeps the choice across recompositions only; it starts again at ETHEREUM whenever
    // this composable re-enters composition.
    var selectedTab by remember { mutableStateOf(WalletTab.ETHEREUM) }
    val ethWalletState = etherWalletViewModel.walletState.collectAsState().value
    val polkaWalletState = polkaWalletViewModel.walletState.collectAsState().value
    // Raw sum before formatting, e.g. 1.5 and 2.25 give 3.75, then formatOneDecimal is called with
    // 2 and that sum.
    val total = ethWalletState.currentAmount + polkaWalletState.currentAmount
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Loading if either wallet is loading, so the total stays gray until both have settled.
        TotalBalance(
            balance = formatOneDecimal(2, total),
            isLoading = ethWalletState.isLoading || polkaWalletState.isLoading,
        )
        // Both the selected index and the indicator lookup use the enum ordinal, which matches
        // tabPositions because the tabs are built from WalletTab.entries in declaration order.
        TabRow(
            selectedTabIndex = selectedTab.ordinal,
            containerColor = MaterialTheme.colorScheme.surface,
            divider = {},
            indicator = { tabPositions ->
                TabRowDefaults.PrimaryIndicator(
                    Modifier.tabIndicatorOffset(tabPositions[selectedTab.ordinal]),
                    width = tabPositions[selectedTab.ordinal].contentWidth,
                    height = 3.dp,
                    color = Color.White,
                )
            },
        ) {
            // The click first switches the local selection, then sends the address read from this
            // composition's snapshot of that wallet's state.
            WalletTab.entries.forEach { tab ->
                Tab(
                    selected = selectedTab == tab,
                    onClick = {
                        selectedTab = tab
                        val addressToSend = when (tab) {
                            ETHEREUM -> ethWalletState.address
                            POLKADOT -> polkaWalletState.address
                        }
                        onTabSelected(tab, addressToSend)
                    },
                    text = {
                        Text(
                            text = when (tab) {
                                ETHEREUM -> {
                                    "Eth Wallet"
                                }
                                POLKADOT -> {
                                    "Polkadot Wallet"
                                }
                            },
                            style = MaterialTheme.typography.bodyLarge.copy(
                                color = Color.White,
                                fontSize = 16.sp
                            ),
                        )
                    },
                )
            }
        }
        // Only the selected wallet's content is composed; switching tabs removes the other one,
        // and with it its state collection.
        when (selectedTab) {
            ETHEREUM -> {
                EthereumWalletContent(
                    walletViewModel = etherWalletViewModel,
                    onTabSelected = onBackButtonClick,
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    onClaimButtonClick = { onClaimClick(ETHEREUM) },
                )
            }
            // Claim clicks from this branch always reach onClaimClick tagged POLKADOT, regardless
            // of the lambda's caller.
            POLKADOT -> {
                PolkadotWalletContent(
                    polkaWalletViewModel = polkaWalletViewModel,
                    onTabSelected = onBackButtonClick,
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    onClaimButtonClick = { onClaimClick(POLKADOT) },
                )
            }
        }
    }
}
