package com.telmetor.brainstem

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The texts a user sees in a view tree: TextViews and the text of Compose semantics nodes. */
fun screenTexts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is ComposeView && v.childCount > 0 && v.getChildAt(0) is ViewRootForTest ->
        semanticsTexts((v.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { screenTexts(v.getChildAt(it)) }
    else -> emptyList()
}

private fun semanticsTexts(n: SemanticsNode): List<String> =
    (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
        n.children.flatMap { semanticsTexts(it) }

/**
 * Lets the main looper run for [millis] of real and of looper time, so worker threads can post back.
 * Frames come every 16 ms of looper time, as on a device: with Robolectric's default, each frame moves the
 * clock itself, so an endless animation (a progress indicator) would keep the looper busy forever.
 */
fun runLooper(millis: Long) {
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    repeat((millis / 100).toInt().coerceAtLeast(1)) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
