/*
 * Row composables for the data-sharing settings screen: a consent checkbox with an underlined link
 * label, two section titles, a token status line and a share switch. The rows hold no state. The
 * checked and enabled values come from the caller, and taps go back through callbacks, so a
 * control changes only when the caller passes a new value.
 */
package com.telmetor.brainstem.screens.share_metadata.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.common.crypto.TokenStatus
import com.telmetor.brainstem.screens.common.themes.primaryColor

/**
 * One shared modifier gives every row full width with 16dp side and 8dp vertical padding, so all
 * rows line up.
 */
private val rowModifier = Modifier
    .fillMaxWidth()
    .padding(horizontal = 16.dp, vertical = 8.dp)

/**
 * The checkbox gives the consent; the underlined text opens the consent page.
 */
@Composable
fun dataShareConsentRow(checked: Boolean, onCheckedChange: (Boolean) -> Unit, onShowConsent: () -> Unit) {
    Row(modifier = rowModifier, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = primaryColor, uncheckedColor = Color.Black)
        )
        // Only the text is clickable, not the row, so a tap on the label opens the consent without
        // toggling the checkbox.
        Text(
            text = "Data Sharing Consent",
            modifier = Modifier.clickable(onClick = onShowConsent),
            style = TextStyle(color = primaryColor, fontSize = 16.sp, textDecoration = TextDecoration.Underline)
        )
    }
}

@Composable
fun tokenStatusLabelRow() {
    Row(modifier = rowModifier) {
        Text(text = "Token Status", style = TextStyle(color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold))
    }
}

@Composable
fun dataManagementAndTokenStatus(tokenStatus: TokenStatus) {
    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "Data Management", style = TextStyle(color = Color.Black, fontSize = 16.sp))
        // when is used as an expression with no else, so a new TokenStatus value fails to compile
        // here until it gets a label. READY alone is drawn in the primary colour; the other
        // statuses are gray.
        Text(
            text = when (tokenStatus) {
                TokenStatus.READY -> "Ready"
                TokenStatus.PROCESSING -> "Processing"
                TokenStatus.NO_DEVICE -> "No device registered"
            },
            style = TextStyle(
                color = if (tokenStatus == TokenStatus.READY) primaryColor else Color.Gray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

@Composable
fun shareDataRow(enabled: Boolean, onToggle: (Boolean) -> Unit) {
    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "Share Data", style = TextStyle(color = Color.Black, fontSize = 16.sp))
        // Only the checked track colour is set; the other switch colours are defaults.
        Switch(
            checked = enabled,
            onCheckedChange = onToggle,
            colors = SwitchDefaults.colors(checkedTrackColor = primaryColor)
        )
    }
}

@Composable
fun additionalInfoTitle() {
    Row(modifier = rowModifier) {
        Text(text = "Additional Information", style = TextStyle(color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold))
    }
}
