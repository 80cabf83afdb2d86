/*
 * Composables for a metadata form: the row and section composables read the MetaDataViewModel
 * state flow and send each edit back through the view model's change handlers. Each picker field
 * draws a MetaDataField card. Tapping the card sets a remembered showDialog flag, the flag opens a
 * WheelPickerDialog, a selection goes to the view model callback, and dismissing the dialog clears
 * the flag. The additional-data card switches between read-only text and a single-line TextField,
 * starting the edit when tapped and ending it on the keyboard's Done action.
 */
package com.telmetor.brainstem.screens.share_metadata.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmetor.brainstem.screens.common.themes.primaryColor
import com.telmetor.brainstem.screens.share_metadata.MetaDataViewModel

/**
 * Gives the ethnicity field half the row by pairing it with an empty card of equal weight. The
 * horizontal padding and spacing match AgeAndGender, so the columns of both rows line up.
 */
@Composable
fun EthnicityAndEmptyFields(viewModel: MetaDataViewModel, modifier: Modifier = Modifier) {
    // collectAsState recomposes this row whenever stateFlow emits; each section composable
    // collects the flow on its own.
    val state by viewModel.stateFlow.collectAsState()

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Ethnicity field with clickable dialog
        EthnicityField(
            ethnicity = state.ethnicity,
            onEthnicityChanged = viewModel::onEthnicityChanged,
            modifier = Modifier.weight(1f)
        )
        // Empty field that maintains the same width as the first field
        EmptyMetaDataField(modifier = Modifier.weight(1f))
    }
}

/**
 * showDialog is remembered here, so it survives recomposition but resets to false if this field
 * leaves composition. When ethnicity is empty, the picker starts on "North America". The view
 * model value stays empty until the dialog calls onSelect.
 */
@Composable
fun EthnicityField(
    ethnicity: String,
    onEthnicityChanged: (String) -> Unit,
    modifier: Modifier = Modifier) {
    var showDialog by remember { mutableStateOf(false) }

    // Ethnicity options list
    val ethnicityOptions = listOf(
        "North America", "Europe", "South East Asia",
        "East Asia", "Middle East", "South America",
        "Central Asia", "Other"
    )

    // Reuse the base field but with our clickable event
    MetaDataField(
        label = "Ethnicity",
        value = ethnicity,
        placeholder = "Your Ethnicity",
        onClick = { showDialog = true },
        modifier = modifier
    )

    // The ethnicity wheel picker dialog
    WheelPickerDialog(
        show = showDialog,
        title = "Select Ethnicity",
        items = ethnicityOptions,
        selected = if (ethnicity.isEmpty()) ethnicityOptions[0] else ethnicity,
        onSelect = onEthnicityChanged,
        onDismiss = { showDialog = false }
    )
}

/**
 * Modifier order matters here. The clip comes first, so the white RectangleShape background and
 * the click ripple are both cut to the rounded corners. The clickable comes before the padding, so
 * the 8dp padding ring is also tappable.
 */
@Composable
fun MetaDataField(
    label: String,
    value: String,
    placeholder: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One colour is used for the label, the value text and the border, which draws it at 75%
    // alpha.
    val color = Color.Black

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, color.copy(alpha = 0.75f), RoundedCornerShape(8.dp))
            .background(Color.White, RectangleShape)
            .clickable(onClick = onClick)
            .padding(8.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = label,
                style = TextStyle(
                    color = color,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(modifier = Modifier.height(4.dp))

            // An empty value shows the placeholder in gray at 70% alpha; for example, age "" shows
            // a gray "Your Age", while age "30" shows black "30".
            Text(
                text = value.ifEmpty { placeholder },
                style = TextStyle(
                    color = if (value.isEmpty()) Color.Gray.copy(alpha = 0.7f) else color,
                    fontSize = 18.sp
                )
            )
        }
    }
}

/**
 * Lays out the age and born-gender pickers side by side at equal weight, each wired to its own
 * view model handler.
 */
@Composable
fun AgeAndGender(viewModel: MetaDataViewModel, modifier: Modifier = Modifier) {
    val state by viewModel.stateFlow.collectAsState()

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        AgeField(
            age = state.age, onAgeChanged = viewModel::onAgeChanged,
            modifier = Modifier.weight(1f)
        )
        BornGenderField(
            gender = state.bornGender, onGenderChanged = viewModel::onBornGenderChanged,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * The options are the 121 strings "0" through "120", rebuilt on every recomposition. An empty age
 * makes the picker start on "0".
 */
@Composable
fun AgeField(
    age: String,
    onAgeChanged: (String) -> Unit,
    modifier: Modifier = Modifier) {
    var showDialog by remember { mutableStateOf(false) }

    // Age options list
    val ageOptions = (0..120).map { it.toString() }  // Age range from 0 to 120

    // Reuse the base field but with our clickable event
    MetaDataField(
        label = "Age",
        value = age,
        placeholder = "Your Age",
        onClick = { showDialog = true },
        modifier = modifier
    )

    // The age wheel picker dialog
    WheelPickerDialog(
        show = showDialog,
        title = "Select Age",
        items = ageOptions,
        selected = if (age.isEmpty()) ageOptions[0] else age,
        onSelect = onAgeChanged,
        onDismiss = { showDialog = false }
    )
}

/**
 * The value stored through onGenderChanged is one of the lowercase option strings, and an empty
 * gender makes the picker start on "male".
 */
@Composable
fun BornGenderField(
    gender: String,
    onGenderChanged: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    var showDialog by remember { mutableStateOf(false) }

    // Gender options list
    val genderOptions = listOf("male", "female")

    // Reuse the base field but with our clickable event
    MetaDataField(
        label = "Born Gender",
        value = gender,
        placeholder = "Your Gender",
        onClick = { showDialog = true },
        modifier = modifier
    )

    // The gender wheel picker dialog
    WheelPickerDialog(
        show = showDialog,
        title = "Select Gender",
        items = genderOptions,
        selected = if (gender.isEmpty()) genderOptions[0] else gender,
        onSelect = onGenderChanged,
        onDismiss = { showDialog = false }
    )

}

/**
 * The onClick is a no-op lambda, but the card still goes through MetaDataField's clickable
 * modifier.
 */
@Composable
fun EmptyMetaDataField(modifier: Modifier = Modifier) {
    // Empty box that maintains the same dimensions as MetaDataField
    // but displays nothing
    MetaDataField(
        label = "",
        value = "",
        placeholder = "",
        onClick = {},
        modifier = modifier
    )
}

/**
 * The modifier fixes the card at 100dp tall and full width. The 16dp horizontal padding is applied
 * before the inner clip and border, so the visible card is inset 16dp from each side.
 */
@Composable
fun AdditionalDataSection(viewModel: MetaDataViewModel, modifier: Modifier = Modifier) {
    val state by viewModel.stateFlow.collectAsState()

    MetaDataFieldWithTextField(
        textToEdit = state.additionalData,
        onValueChange = viewModel::onAdditionalDataChanged,
        modifier = modifier
            .height(100.dp)
            .fillMaxWidth(1f)
            .padding(horizontal = 16.dp)
    )
}

/**
 * textToEdit is hoisted, so the field shows only what the caller passes back after onValueChange.
 * Only the editing mode is local state. The clickable here comes after the padding, unlike in
 * MetaDataField, so taps on the 8dp padding ring do not start editing. The placeholder is shown
 * only inside the TextField, not in read mode.
 */
@Composable
fun MetaDataFieldWithTextField(
    textToEdit: String,
    placeholder: String = "",
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val color = Color.Black
    // Starts false; a tap sets it to true and the Done action sets it back to false. A tap while
    // already editing leaves it true.
    var editText by remember { mutableStateOf(false) }
    // The same remembered FocusRequester is attached to the TextField and requested in the effect
    // below, so the request targets that field.
    val focusRequester = remember { FocusRequester() }
    // The keyboard controller may be null, which is why both show and hide use safe calls.
    val defaultKeyboardManager = LocalSoftwareKeyboardController.current

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, color.copy(alpha = 0.75f), RoundedCornerShape(8.dp))
            .background(Color.White, RectangleShape)
            .padding(8.dp)
            .clickable { editText = true }
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Additional data",
                style = TextStyle(
                    color = color,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            )
            Spacer(modifier = Modifier.height(4.dp))

            if (editText) {
                // Each keystroke goes straight to onValueChange. The displayed value changes only
                // after the view model emits the new additionalData and this composable
                // recomposes. singleLine with ImeAction.Done gives the keyboard a Done key instead
                // of a newline.
                TextField(
                    value = textToEdit,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .padding(vertical = 8.dp)
                        .focusRequester(focusRequester),
                    textStyle = TextStyle(color = color, fontSize = 14.sp),
                    placeholder = { Text(placeholder) },
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = color,
                        unfocusedTextColor = color,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        cursorColor = primaryColor,
                        focusedIndicatorColor = Color.Gray
                    ),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            editText = false
                            defaultKeyboardManager?.hide()
                        }
                    ),
                    singleLine = true
                )
                // Focus the field and show the keyboard once editing starts
                LaunchedEffect(editText) {
                    // This effect is composed only while editText is true, so it runs each time
                    // editing starts and is cancelled when the branch leaves composition.
                    if (editText) {
                        // Requesting focus inside an effect runs it after composition is applied,
                        // when the focusRequester modifier is already attached to the TextField.
                        focusRequester.requestFocus()
                        defaultKeyboardManager?.show()
                    }
                }
            } else {
                // In read mode the raw textToEdit is shown, gray when empty, so an empty value
                // shows no characters but keeps the 14sp line and its padding.
                Text(
                    text = textToEdit,
                    modifier = Modifier
                        .padding(vertical = 8.dp),
                    style = TextStyle(
                        color = if (textToEdit.isEmpty()) Color.Gray else color,
                        fontSize = 14.sp,
                    )
                )
            }
        }
    }
}
