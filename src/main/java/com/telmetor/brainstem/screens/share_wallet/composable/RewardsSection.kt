/*
 * Builds a rewards panel in Compose from plain values passed in, holding no state of its own.
 * RewardSection places two RewardItem figures side by side, then a bordered ReadyToClaimSection
 * holding a third RewardItem above a gradient ClaimButton. Each Double amount is turned into a
 * string by formatOneDecimal and shown through AmountInBeat. The tap handler passes unchanged from
 * RewardSection's onClaimClick through ReadyToClaimSection to the button's clickable.
 */
package com.telmetor.brainstem.screens.share_wallet.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.common.formatOneDecimal

@Composable
fun ClaimButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Define colors
    val greenColor = Color(0xFF2E7DAF)
    val teadColor = Color(0xFF43B9E0)
    
    // Create gradient
    val gradient = Brush.linearGradient(listOf(greenColor, teadColor))
    
    // Faded gradient (60% alpha), built but not applied
    val fadedGradient = Brush.linearGradient(
        listOf(
            greenColor.copy(alpha = 0.6f),
            teadColor.copy(alpha = 0.6f)
        )
    )
    
    // The caller's modifier comes first, so with fillMaxWidth the width is already fixed and
    // size(56.dp) only sets the height to 56.dp. Clip runs before background and clickable so both
    // the gradient and the ripple keep the rounded 8.dp corners.
    Box(
        modifier = modifier
            .size(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(
                brush = gradient
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ){
        Text(
            text = "Claim",
            style = MaterialTheme.typography.bodyLarge.copy(
                color = Color.White,
                fontSize = 16.sp
            )
        )
    }
}

@Composable
fun ReadyToClaimSection(
    amount: Double,
    onClick: () -> Unit
) {
    // Padding comes after the border, so the 16.dp gap sits inside the grey outline rather than
    // outside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
            .padding(16.dp)
        ,
        contentAlignment = Alignment.TopStart
    ) {
        // spacedBy puts 16.dp between the amount and the button, with none above the first child
        // or below the last.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            
            // Label
            RewardItem(label = "Ready To Claim", amount = amount, modifier = Modifier.fillMaxWidth())
            
            ClaimButton(
                modifier = Modifier.fillMaxWidth(),
                onClick = onClick
            )
        }
    }
}

@Composable
fun RewardItem(label: String, amount: Double, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Label
        Text(
            text = label,
            color = Color.White,
            style = MaterialTheme.typography.labelLarge
        )
        
        // Gives a fixed 4.dp gap between the label and the formatted amount.
        Spacer(modifier = Modifier.size(4.dp))
        // Amount
        AmountInBeat(formatOneDecimal(amount = amount))
    }
}

@Composable
fun RewardSection(
    totalRewards: Double,
    alreadyClaimed: Double,
    readyToClaimAmount: Double,
    modifier: Modifier = Modifier,
    onClaimClick: () -> Unit
) {

    // Both items take weight(1f), so each gets half of the row's width after its 16.dp side
    // padding, whatever the label lengths.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        
        RewardItem(label = "Total Rewards", amount = totalRewards, modifier = Modifier.weight(1f))
        
        RewardItem(label = "Already Claimed", amount = alreadyClaimed, modifier = Modifier.weight(1f))
    }
    
    // The Row, this Spacer and the Box are emitted as siblings with no wrapping container, so they
    // only stack vertically when the caller places RewardSection inside a Column-like layout.
    Spacer(modifier = Modifier.size(16.dp))
    // Bottom row: Ready Claim Box
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        ReadyToClaimSection(
            amount = readyToClaimAmount,
            onClick = onClaimClick
        )
    }

}
