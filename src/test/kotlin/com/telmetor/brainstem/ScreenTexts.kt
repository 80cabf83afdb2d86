package com.telmetor.brainstem

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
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

/** Compose semantics nodes (merged) under [root] and in the dialogs showing. */
fun composeNodes(root: View): List<SemanticsNode> {
    fun roots(v: View): List<SemanticsNode> = when {
        v is ViewRootForTest -> listOf(v.semanticsOwner.rootSemanticsNode)
        v is ViewGroup && v.visibility == View.VISIBLE -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
        else -> emptyList()
    }
    fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
    val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
    return (listOf(root) + dialogs).distinct().flatMap { roots(it) }.flatMap { all(it) }
}

fun SemanticsNode.labels(): List<String> =
    (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

fun shownTexts(root: View): List<String> = composeNodes(root).flatMap { it.labels() }

/**
 * Clicks the [index]th clickable Compose node for which [match] holds, once it shows; false when it
 * is disabled.
 */
fun clickNode(root: View, index: Int = 0, millis: Long = 300, match: (SemanticsNode) -> Boolean): Boolean {
    val find = { composeNodes(root).filter { SemanticsActions.OnClick in it.config && match(it) }.getOrNull(index) }
    waitUntil { find() != null }
    val node = find()
    assertTrue("no such node among ${shownTexts(root)}", node != null)
    if (SemanticsProperties.Disabled in node!!.config) return false
    node.config[SemanticsActions.OnClick].action!!.invoke()
    runLooper(millis)
    return true
}

/** Clicks the Compose node that shows [text]; false when it is disabled. */
fun clickText(root: View, text: String, millis: Long = 300) = clickNode(root, millis = millis) { text in it.labels() }

fun Activity.nodes() = composeNodes(window.decorView)

fun Activity.texts() = shownTexts(window.decorView)

fun Activity.click(label: String, millis: Long = 300) = clickText(window.decorView, label, millis)

/** "Title: message" of every alert shown so far. */
fun alerts(): List<String> = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
    .map { "${shadowOf(it).title}: ${shadowOf(it).message}" }

/** Lets the looper run until [done] holds, at most [millis]; returns [done]. */
fun waitUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
    var left = millis
    while (!done() && left > 0) { runLooper(100); left -= 100 }
    return done()
}
