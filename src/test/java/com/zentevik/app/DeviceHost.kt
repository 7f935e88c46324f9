package com.zentevik.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.google.zxing.client.android.Intents
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Plays the device for start.sh (not a test: its name keeps it out of `mvn test`). MainActivity
 * runs under Robolectric and takes one command a line from standard input; after each, the texts
 * on screen and any activity the app started are printed. An empty line only refreshes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceHost {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        show()
        while (true) {
            // End of input ends the run, like quit.
            val line = readlnOrNull()?.trim() ?: return
            // The limit of 2 keeps the spaces inside the argument, e.g. "type Wallet ID w-1001".
            val args = line.split(" ", limit = 2)
            val rest = args.getOrElse(1) { "" }
            // A failing command prints only the first line of its message, and the loop keeps
            // reading.
            runCatching {
                when (args[0]) {
                    "quit" -> return
                    "tap" -> tap(rest)
                    "type" -> type(rest)
                    "scan" -> answer(Intent().putExtra(Intents.Scan.RESULT, rest))
                    "pick" -> answer(Intent().setData(Uri.fromFile(File(rest).absoluteFile)))
                    "shot" -> shot(File(rest))
                    "" -> Unit
                    else -> println("? tap TEXT | type LABEL TEXT | scan CONTENTS | pick FILE | shot FILE | quit")
                }
            }.onFailure { println("! ${it.message?.lineSequence()?.first()}") }
            show()
        }
    }

    /** Like a finger: lists are scrolled first to bring an item that is out of view. */
    private fun tap(text: String) {
        val lists = rule.onAllNodes(hasScrollToNodeAction())
        // Every scrollable list is tried; a list without the text throws, and that throw is
        // ignored.
        lists.fetchSemanticsNodes().indices.forEach { runCatching { lists[it].performScrollToNode(hasText(text)) } }
        // When several nodes share the text, the first one is clicked.
        rule.onAllNodesWithText(text).onFirst().performClick()
    }

    /** LABEL is any text the field shows (its label, placeholder or current text), spaces allowed. */
    private fun type(rest: String) {
        val words = rest.split(" ")
        // The longest label is tried first. For "Wallet ID w-1001" that is "Wallet ID", then
        // "Wallet", and the rest is typed. A single word, or no match, throws.
        val fields = (words.size - 1 downTo 1).asSequence()
            .map { rule.onAllNodes(hasSetTextAction() and hasText(words.take(it).joinToString(" "))) to it }
            .first { (nodes, _) -> nodes.fetchSemanticsNodes().isNotEmpty() }
        // Replacement overwrites whatever the field already held.
        fields.first.onFirst().performTextReplacement(words.drop(fields.second).joinToString(" "))
    }

    /** Answers the activity the app started for a result (the scanner or the image picker). */
    private fun answer(data: Intent) {
        // When nothing is pending, the failure prints as "!" instead of stopping the loop.
        val waiting = shadowOf(rule.activity).nextStartedActivityForResult ?: error("nothing is waiting for a result")
        shadowOf(rule.activity).receiveResult(waiting.intent, Activity.RESULT_OK, data)
    }

    private fun shot(file: File) {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The draw runs on the UI thread into a bitmap the size of the decor view.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun show() {
        // Network calls run on real threads: give them a moment, letting the UI idle meanwhile.
        repeat(20) { rule.waitForIdle(); Thread.sleep(50) }
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            // Field contents are bracketed so typed values stand apart from labels.
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[$it]" }
            node.children.forEach(::walk)
        }
        // The unmerged tree lists texts that merged nodes such as buttons would fold together.
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("screen: " + texts.joinToString(" | "))
        // Each started activity is taken off the queue, so it prints once.
        generateSequence { shadowOf(rule.activity).nextStartedActivity }
            .forEach { println("started: ${it.action ?: ""} ${it.dataString ?: it.component?.className}") }
    }
}
