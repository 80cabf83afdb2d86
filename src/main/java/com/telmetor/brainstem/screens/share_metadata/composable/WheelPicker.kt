/*
 * A wheel-style picker built on a snapping LazyColumn of strings, where the row nearest the
 * vertical center becomes the selection, plus a dialog that hosts it. Each time scrolling stops, a
 * coroutine finds the visible item closest to the viewport center and highlights it at once. After
 * a debounce it reports the item through onOptionSelected and then calls onSettled. Tapping a row
 * animates it to the center and raises a flag so the settle step uses the shorter delay. The
 * dialog passes its dismiss callback as onSettled, so a settle that reports a choice also closes
 * it.
 */
package com.telmetor.brainstem.screens.share_metadata.composable

import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.snapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import kotlin.math.abs

@Composable
fun WheelPicker(
    options: List<String>,
    selectedOption: String,
    onOptionSelected: (String) -> Unit,
    onSettled: () -> Unit = {}
) {
    // indexOf gives -1 for a missing option, which coerceIn turns into 0. Options must be
    // non-empty: with size 0 the range 0..-1 is empty and coerceIn throws.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = options.indexOf(selectedOption).coerceIn(0, options.size - 1)
    )
    val coroutineScope = rememberCoroutineScope()
    // Drives the highlight and is set before the debounce, so the row lights up at once. It is
    // remembered without a key, so a later change to selectedOption does not reset it.
    var currentSelected by remember { mutableStateOf(selectedOption) }
    // Holds the pending settle coroutine so that a new scroll or a tap can cancel a selection that
    // has not yet been reported.
    var scrollJob by remember { mutableStateOf<kotlinx.coroutines.Job?>(null) }
    // Set by a tap once its scroll animation returns, and cleared whenever a scroll starts.
    var isAnimatingClick by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        val initialIndex = options.indexOf(selectedOption).coerceIn(0, options.size - 1)
        coroutineScope.launch {
            listState.scrollToItem(initialIndex)
        }
    }

    // Keyed on the scrolling flag, so this restarts on every start-to-stop and stop-to-start
    // change.
    LaunchedEffect(listState.isScrollInProgress) {
        if (!listState.isScrollInProgress) {
            scrollJob?.cancel()
            scrollJob = coroutineScope.launch {
                val layoutInfo = listState.layoutInfo
                // Example: a viewport from 0 to 400 gives 200, and an item at offset 180 with size
                // 40 has its center at 200, giving distance 0.
                val viewportCenter = (layoutInfo.viewportEndOffset + layoutInfo.viewportStartOffset) / 2f
                val center = layoutInfo.visibleItemsInfo.minByOrNull { item ->
                    abs((item.size / 2f + item.offset) - viewportCenter)
                }

                center?.let { visibleItem ->
                    // Non-click scrolls and animated click scrolls require debounce before select
                    if (isAnimatingClick || currentSelected != options[visibleItem.index]) {
                        // A plain scroll that lands on the already selected item fails the check
                        // above and reports nothing.
                        currentSelected = options[visibleItem.index]
                        // If a new scroll starts during this delay, the else branch cancels the
                        // job, so neither callback runs.
                        kotlinx.coroutines.delay(if (isAnimatingClick) 100L else 500L)
                        onOptionSelected(options[visibleItem.index])
                        onSettled()
                    }
                }
            }
        } else {
            scrollJob?.cancel()
            isAnimatingClick = false
        }
    }

    // Spring used for the final snap onto an item, after the decay animation ends.
    val springAnimationSpec = spring<Float>(stiffness = 400f) // SpringSpec equivalent
    val density = LocalDensity.current

    // Center snapping lines up item centers with the viewport center, which matches the
    // nearest-center search in the settle step.
    val snapLayoutInfoProvider = remember(listState) {
        SnapLayoutInfoProvider(
            lazyListState = listState,
            snapPosition = SnapPosition.Center
        )
    }

    val flingBehavior = rememberSplineBasedDecay<Float>()
    val snappingLayout = remember(density, snapLayoutInfoProvider, flingBehavior) {
        snapFlingBehavior(
            snapLayoutInfoProvider = snapLayoutInfoProvider,
            decayAnimationSpec = flingBehavior,
            snapAnimationSpec = springAnimationSpec
        )
    }

    // The 50dp top and bottom padding inside this 150dp box lets the first and last items scroll
    // to the middle, under the 40dp highlight band.
    Box(modifier = Modifier.height(150.dp).fillMaxWidth(), contentAlignment = Alignment.Center) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(vertical = 50.dp),
            flingBehavior = snappingLayout
        ) {
            items(options.size) { index ->
                val option = options[index]
                val isSelected = option == currentSelected

                Text(
                    text = option,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .clickable {
                            // Cancel any pending selection job
                            scrollJob?.cancel()
                            // The animation itself toggles isScrollInProgress, so tap scrolls also
                            // go through the settle effect. The flag is set only after the
                            // animation returns.
                            coroutineScope.launch {
                                listState.animateScrollToItem(index)
                                isAnimatingClick = true
                            }
                        }
                        .alpha(if (isSelected) 1f else 0.7f),
                    color = if (isSelected) MaterialTheme.colorScheme.primary else Color.Unspecified,
                    fontSize = if (isSelected) 24.sp else 18.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Highlight Area in the middle
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .background(
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
                    shape = RectangleShape
                )
        )
    }
}

/**
 * Closes once the wheel settles on a choice.
 */
@Composable
fun WheelPickerDialog(
    show: Boolean,
    title: String,
    items: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Returning early removes the dialog from composition, so the picker's remembered state starts
    // fresh the next time it is shown.
    if (!show) return
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(12.dp), color = Color.White) {
            Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = title, color = Color.Black, fontSize = 18.sp)
                // Passing onDismiss as onSettled closes the dialog right after onSelect reports
                // the settled item.
                WheelPicker(
                    options = items,
                    selectedOption = selected,
                    onOptionSelected = onSelect,
                    onSettled = onDismiss
                )
            }
        }
    }
}
