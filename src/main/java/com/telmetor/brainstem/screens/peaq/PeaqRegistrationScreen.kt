/*
 * Renders an email registration form for peaq Get Real and turns the view model's state into the
 * form's text, button label and button action. It reads `PeaqViewModel.state` and `isLoading`, and
 * each keystroke goes back through `onInputEmailChange`. The screen therefore shows only what the
 * view model emits. The button's enabled flag, label and click handler are each chosen by their
 * own ordered `when` over the same four flags: loading, registered, same email and valid or empty
 * input. Tapping the link sets a local flag that opens a dialog hosting `WebViewDialogContent` for
 * `projectInfoUrl`. The colours and the URL are top-level values shared by the whole screen.
 */
package com.telmetor.brainstem.screens.peaq

import android.content.res.Resources
import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telmetor.brainstem.common.URLs
import com.telmetor.brainstem.screens.common.composable.WebViewDialogContent
import com.telmetor.brainstem.screens.peaq.tools.PeaqViewModel
import com.telmetor.brainstem.screens.peaq.tools.isValidEmail

/**
 * Composable for the peaq registration screen
 * Displays a form for users to register an email address
 */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun PeaqRegistrationScreen(modifier: Modifier, peaqViewModel: PeaqViewModel) {

    // `collectAsState` subscribes this composable to the state flow, so every emission recomposes
    // the screen with the new `inputEmail` and `registeredEmail`.
    val viewState = peaqViewModel.state.collectAsState().value
    val bIsLoading = peaqViewModel.isLoading.value

    // Keyed on `inputEmail`, so validation reruns only when the typed text changes, not on every
    // recomposition.
    val isEmailValid = remember(viewState.inputEmail) { isValidEmail(viewState.inputEmail) }
    // Registration is inferred from the stored email alone: null or invalid `registeredEmail`
    // counts as not registered.
    val bWasRegistered  = isValidEmail(viewState.registeredEmail)
    // `remember` keeps the dialog flag across recompositions but not across a configuration
    // change, which closes the dialog.
    var bShowProjectInfo by remember { mutableStateOf(false) }

    // Main layout container
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Introduction text
        Text(
            text = "To join peaq Get Real you will need to register an email address",
            modifier = Modifier.fillMaxWidth(),
            color = textColor,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )

        // Add spacing between paragraphs
        Spacer(modifier = Modifier.height(12.dp))

        // Create annotated string with clickable link
        val annotatedText = buildAnnotatedString {
            // The style and the string annotation cover only the appended text, so the link text
            // is the only content of `annotatedText`.
            withStyle(
                SpanStyle(
                    color = linkColor,
                    fontSize = 16.sp,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                // Add link annotation
                pushStringAnnotation(
                    tag = "project_info_link",
                    annotation = projectInfoUrl
                )
                append("peaq Get Real project information")
                // Closes the annotation pushed above; the style scope is closed by `withStyle`
                // itself.
                pop()
            }
        }

        // `onClick` gets the tapped character offset, and querying with start equal to end returns
        // annotations that span that character. Because the whole text is annotated, any tap on it
        // matches, and the annotation's URL is only logged.
        ClickableText(
            text = annotatedText,
            style = LocalTextStyle.current.copy(textAlign = TextAlign.Center),
            onClick = { offset ->
                // Handle the click on link
                annotatedText.getStringAnnotations(
                    tag = "project_info_link",
                    start = offset,
                    end = offset
                ).firstOrNull()?.let { annotation ->
                    Log.d("PeaqScreen", "Clicked project info link: ${annotation.item}")
                    // The dialog later loads `projectInfoUrl` directly rather than the clicked
                    // annotation's item.
                    bShowProjectInfo = true  // Show the WebView dialog
                }
            }
        )

        // Add spacer before next paragraph
        Spacer(modifier = Modifier.height(40.dp))

        val textFieldValue = if (bWasRegistered) {
            if (viewState.inputEmail.isNullOrBlank()) {
                viewState.registeredEmail ?: ""
            }else{
                "Enter your email address"
            }
        } else {
            "Enter your email address"
        }

        // Email input section
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = "Email Address (for use on the device only)",
                modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                color = textColor,
                fontSize = 14.sp
            )

            // A null input is shown as an empty field, which also makes the placeholder visible.
            val value = viewState.inputEmail ?: ""

            // The field is fully hoisted: typed characters appear only after the view model
            // updates `state` and it flows back through `value`.
            OutlinedTextField(
                value = value,
                onValueChange = peaqViewModel::onInputEmailChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !bIsLoading,  // Disable input during loading,
                readOnly = false,
                placeholder = { Text(textFieldValue) },

                isError = false,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textColor,
                    unfocusedTextColor = textColor,
                    disabledTextColor = textColor,
                    cursorColor = focusedBorderColor,
                    focusedBorderColor = focusedBorderColor,
                    unfocusedBorderColor = textColor,
                    disabledBorderColor = borderColor,
                    errorBorderColor = borderColor,
                    errorLabelColor = borderColor,
                    focusedPlaceholderColor = leadColor,
                    unfocusedPlaceholderColor = leadColor,
                    disabledPlaceholderColor = leadColor
                )
            )
        }

        // Spacer
        Spacer(modifier = Modifier.height(40.dp))

        // Register/Update button
        val bSameEmail = (viewState.inputEmail == viewState.registeredEmail)
        // Empty here means null or "", whereas `bSameEmail` compares the raw values, so "" and
        // null are not equal.
        val isEmailInputEmpty = viewState.inputEmail.isNullOrEmpty()
        // Determine if button should be enabled
        val bEnableButton = when {
            // Loading wins over every other case.
            bIsLoading -> false
            // The same-email check must come before validity, or resubmitting the registered
            // address would be enabled.
            bSameEmail -> false
            isEmailValid || isEmailInputEmpty -> true  // Enable for registration, update, and unregistration
            else -> false
        }

        val buttonText = when {
            bIsLoading -> "Processing..."
            !bWasRegistered -> "Register"  // Not registered yet
            bSameEmail -> "Registered"
            isEmailValid -> "Replace"
            // A non-empty but invalid input while registered keeps the label "Registered";
            // `bEnableButton` falls to false for that case.
            !isEmailInputEmpty -> "Registered"
            else -> "Unregister"
        }

        // Returns a bound view model method reference for the current flags; it is re-chosen on
        // each recomposition, so the click always matches the latest state.
        fun getNonNestedOnClick(): () -> Unit {
            return when {
                bIsLoading -> {
                    peaqViewModel::doNothing
                }

                !bWasRegistered && isEmailValid -> {
                    peaqViewModel::registerEmailAsync
                }

                // Clearing the field while registered turns the button into an unregister action.
                bWasRegistered && !bSameEmail && isEmailInputEmpty -> {
                    peaqViewModel::unregisterEmailAsync
                }

                bWasRegistered && !bSameEmail && isEmailValid -> {
                    peaqViewModel::updateRegisteredEmailAsync
                }

                else -> {
                    // Any other case, such as invalid input while not registered, maps to a no-op.
                    peaqViewModel::doNothing
                }
            }
        }

        // The button text gets an explicit colour because `contentColor` is `Unspecified`, so this
        // keeps the label in step with the enabled state.
        val buttonColor = if (bEnableButton)
            textColor
        else
            disabledColor

        OutlinedButton(
            onClick = getNonNestedOnClick(),
            modifier = Modifier.fillMaxWidth(0.6f),  // 60% width
            enabled = bEnableButton,
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, if (bEnableButton) borderColor else disabledColor),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = Color.Transparent,
                contentColor = Color.Unspecified,
                disabledContainerColor = Color.Unspecified,
                disabledContentColor = disabledColor
            ),
            contentPadding = PaddingValues(horizontal = 1.dp, vertical = 14.dp)
        ) {
            Text(
                text = buttonText,
                color = buttonColor,
                fontSize = 18.sp
            )
        }

        // Spacer to push content up and provide margin below
        Spacer(modifier = Modifier.weight(1f))
    }

    // Show the WebView dialog when bShowProjectInfo is true
    if (bShowProjectInfo) {
        // Back press and outside taps are disabled, so the flag is normally cleared only by
        // `onClose` from the web view content.
        Dialog(
            onDismissRequest = { bShowProjectInfo = false },
            properties = DialogProperties(
                dismissOnBackPress = false,  // Prevents dismissing with back button
                dismissOnClickOutside = false // Prevents dismissing by tapping outside
            )
        ) {
            WebViewDialogContent(
                url = projectInfoUrl,
                onClose = { bShowProjectInfo = false }
            )
        }
    }
}

// Define colors
val focusedBorderColor = Color.Cyan
/**
 * `linkColor` and `borderColor` below are aliases that both resolve to this white.
 */
val textColor = Color.White
val leadColor = Color.LightGray
val linkColor = textColor
val borderColor = linkColor
val disabledColor = Color.Gray

/**
 * Top-level properties of this file are initialized together, so the first use of any colour here
 * also evaluates `URLs.resources!!`, which throws `NullPointerException` if `resources` is still
 * null.
 */
private val resources: Resources = URLs.resources!!
/**
 * Read once during that initialization, so later changes to `URLs.helpPeaqURL` are not seen by
 * this screen.
 */
val projectInfoUrl = URLs.helpPeaqURL.value
