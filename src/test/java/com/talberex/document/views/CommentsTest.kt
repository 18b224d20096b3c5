/*
 * Tests a document's comments both on its page and on the comments screen, against the stub
 * server. `rowView` scrolls a RecyclerView row by row until it finds a shown view with the wanted
 * id in a row that displays the wanted text. Actions go through `tap`, `touch` and `write`, and
 * results are checked in the server's "comments" and "feedback" arrays. `rows` reads the adapter's
 * list directly, so it sees every item in order. `rowTexts` collects only what is drawn while
 * scrolling, and its scrolling also loads further pages. Both scrolling helpers idle the main
 * looper 50 ms per position so rows get bound before they are read.
 */
package com.talberex.document.views

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import app.document.lists.CommentItem
import app.document.lists.CommentsAdapter
import com.talberex.user.views.SignInActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talberex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.AppUnderTest
import stubserver.StubServer
import java.time.Duration

/** J9 and the comment part of J10: read, post, reply, edit, delete, like and report the comments of a document. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server

    private fun open(id: String, user: String? = null) = openDocument(server, id, user)

    /**
     * The page fragment comes from the first DocumentSwitchActivity reached, so it can still be
     * found while the comments screen is in front.
     */
    private fun page(driver: AppDriver) = documentPage(driver.reached.first { it is DocumentSwitchActivity })

    /**
     * The list of whichever screen is in front, which is the comment list on the comments screen.
     */
    private fun recycler(driver: AppDriver): RecyclerView = driver.front.findViewById(R.id.recyclerView)

    /** The view with that id in the first row (scrolling to it) that shows the text, or any row when text is null. */
    private fun rowView(driver: AppDriver, recycler: RecyclerView, id: Int, text: String? = null): View {
        // Only bound rows exist as children, hence the scroll to each position. Hidden views are
        // skipped, so a button hidden in one row does not match. If nothing matches, the error
        // lists every row's texts.
        for (position in 0 until recycler.adapter!!.itemCount) {
            recycler.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            for (child in (0 until recycler.childCount).map { recycler.getChildAt(it) }) {
                val view = child.findViewById<View>(id)
                if (view != null && view.isShown && (text == null || driver.texts(child).contains(text))) return view
            }
        }
        throw AssertionError("no row with $text: ${rowTexts(driver, recycler)}")
    }

    /**
     * `distinct` removes texts read more than once, since a row stays bound across several scroll
     * positions.
     */
    private fun rowTexts(driver: AppDriver, recycler: RecyclerView = recycler(driver)): List<String> =
        (0 until recycler.adapter!!.itemCount).flatMap { position ->
            recycler.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            (0 until recycler.childCount).flatMap { driver.texts(recycler.getChildAt(it)) }
        }.distinct()

    private fun tap(driver: AppDriver, view: View) {
        view.performClick()
        // `settle` after the click runs the work and screen changes the click started.
        driver.settle()
    }

    /** A tap on a like button, which answers to touches. */
    private fun touch(driver: AppDriver, view: View) {
        // A DOWN event at time 0, 500 ms of idling, then an UP event at time 10: the like button
        // reacts to raw touches, not to `performClick`.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        driver.settle()
    }

    private fun write(driver: AppDriver, text: String) {
        driver.front.findViewById<EditText>(R.id.editComment).setText(text)
        tap(driver, driver.front.findViewById(R.id.buttonSend))
    }

    /**
     * Every comment the stub server stores, as JSON objects.
     */
    private fun comments(): List<JsonObject> = StubServer.objects(server.array("comments"))

    private fun openComments(user: String?): AppDriver {
        val driver = open("d-1", user)
        // The comments screen is reached through the page's add-comment row, and must be in front
        // afterwards.
        tap(driver, rowView(driver, pageRows(driver), R.id.textAddComment))
        assertEquals(DocumentCommentsActivity::class.java, driver.front.javaClass)
        return driver
    }

    private fun pageRows(driver: AppDriver): RecyclerView = page(driver).requireView().findViewById(R.id.recyclerView)

    /** The comment screen's rows in order: a comment's text, an answer's text after "> ". */
    private fun rows(driver: AppDriver): List<String> = (recycler(driver).adapter as CommentsAdapter).list.mapNotNull {
        when (it) {
            is CommentItem.Item -> it.comment.content
            is CommentItem.Answer -> "> " + it.comment.content
            else -> null
        }
    }

    /** Opens the settings sheet of the comment that shows that text (a tap on the comment). */
    private fun settings(driver: AppDriver, text: String): android.app.Dialog {
        // Tapping the comment layout of the matching row opens its settings sheet, which is
        // returned as the driver's current dialog.
        tap(driver, rowView(driver, recycler(driver), R.id.layoutComment, text))
        return driver.dialog()!!
    }

    @Test
    fun postACommentFromTheDocumentPage() {
        val driver = openComments("u-ana")
        val texts = rowTexts(driver)
        assertTrue(texts.toString(), texts.containsAll(listOf("The colours are unreal.", "What a light! Which month was it?")))
        write(driver, "Nice shot")
        val posted = comments().last()
        // The stored comment links the document, the author and the text; the input is cleared and
        // the new comment shows first.
        assertEquals(listOf("d-1", "u-ana", "Nice shot"), listOf(posted["documentId"].asString, posted["author"].asString, posted["content"].asString))
        assertEquals("", driver.front.findViewById<EditText>(R.id.editComment).text.toString())
        assertEquals("Nice shot", rows(driver).first())
        driver.front.onBackPressed()
        driver.settle()
        // the document page reloads: its count and top comments follow
        val pageTexts = rowTexts(driver, pageRows(driver))
        // After going back, the page shows the higher count and the new comment among its top
        // comments.
        assertTrue(pageTexts.toString(), pageTexts.containsAll(listOf("6 comments", "Nice shot")))
    }

    @Test
    fun replyToACommentFromTheDocumentPage() {
        val driver = open("d-1", "u-ben")
        // The answer button on the page opens the comments screen in reply mode, naming the
        // comment's author.
        tap(driver, rowView(driver, pageRows(driver), R.id.buttonAnswer, "What a light! Which month was it?"))
        assertEquals(DocumentCommentsActivity::class.java, driver.front.javaClass)
        assertEquals("Reply to Ana Lima", driver.front.findViewById<TextView>(R.id.answerTo).text.toString())
        write(driver, "October, I think")
        val answer = comments().last()
        // The answer's "parentId" is the answered comment's id, k-1.
        assertEquals(listOf("k-1", "u-ben", "October, I think"), listOf(answer["parentId"].asString, answer["author"].asString, answer["content"].asString))
        // the answer shows under its comment, which counts it
        val rows = rows(driver)
        // The answer sits right after its parent in `rows`, and the parent's answers button now
        // counts 2.
        assertEquals(rows.toString(), "> October, I think", rows[rows.indexOf("What a light! Which month was it?") + 1])
        assertTrue(driver.texts(rowView(driver, recycler(driver), R.id.buttonSeeAnswers, "What a light! Which month was it?").parent as View).contains("See 2 answers"))
    }

    @Test
    fun seeTheAnswersOfACommentFromTheDocumentPage() {
        val driver = open("d-1")
        // Opening the answers from the page lists the answer just under its comment.
        tap(driver, rowView(driver, pageRows(driver), R.id.buttonSeeAnswers, "What a light! Which month was it?"))
        val rows = rows(driver)
        assertEquals(rows.toString(), listOf("What a light! Which month was it?", "> In early October, just before the snow."),
            rows.subList(rows.indexOf("What a light! Which month was it?"), rows.indexOf("What a light! Which month was it?") + 2))
        // The answer text never appears without the "> " prefix, so it is not shown as a top-level
        // comment.
        assertFalse(rows.contains("In early October, just before the snow."))
    }

    @Test
    fun editMyComment() {
        val driver = openComments("u-ana")
        // The sheet's edit option loads the comment's text into the input. Sending then changes
        // k-4 on the server instead of adding a comment, so the count stays the same.
        tap(driver, settings(driver, "Saved for my next trip.").findViewById(R.id.editComment))
        assertEquals("Saved for my next trip.", driver.front.findViewById<EditText>(R.id.editComment).text.toString())
        val before = comments().size
        write(driver, "Saved for my trip in May.")
        assertEquals(before, comments().size)
        assertEquals("Saved for my trip in May.", server.find("comments", "k-4")["content"].asString)
        assertTrue(rows(driver).contains("Saved for my trip in May.") && !rows(driver).contains("Saved for my next trip."))
    }

    @Test
    fun deleteOnlyMyOwnComment() {
        val driver = openComments("u-ana")
        // another's comment offers only a report
        val others = settings(driver, "The colours are unreal.")
        // The three booleans follow the order edit, delete, report: on another user's comment,
        // only report is shown.
        assertEquals(listOf(false, false, true), listOf(R.id.editComment, R.id.deleteComment, R.id.reportComment).map { others.findViewById<View>(it).isShown })
        others.dismiss()
        tap(driver, settings(driver, "Saved for my next trip.").findViewById(R.id.deleteComment))
        // Deleting asks for confirmation in an AlertDialog, and its positive button removes the
        // comment from the server and the screen.
        tap(driver, (driver.dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        assertNullComment("k-4")
        assertFalse(rows(driver).contains("Saved for my next trip."))
    }

    /**
     * Passes when no stored comment has that id.
     */
    private fun assertNullComment(id: String) = assertTrue(comments().none { it["id"].asString == id })

    @Test
    fun likeAComment() {
        val driver = openComments("u-ben")
        touch(driver, rowView(driver, recycler(driver), R.id.buttonLike, "The colours are unreal."))
        // After the touch, the server's "likes" array for k-5 is exactly the toucher's id, and the
        // row's label reads "1 like".
        assertEquals("[\"u-ben\"]", server.find("comments", "k-5")["likes"].toString())
        assertTrue(driver.texts(rowView(driver, recycler(driver), R.id.numberLikes, "The colours are unreal.").parent as View).contains("1 like"))
    }

    @Test
    fun likeACommentOnTheDocumentPage() {
        val driver = open("d-1", "u-ben")
        touch(driver, rowView(driver, pageRows(driver), R.id.buttonLike, "I was there last summer, it is even better in person."))
        // Liking from the page appends the user after the like already stored on k-3.
        assertEquals("[\"u-ana\",\"u-ben\"]", server.find("comments", "k-3")["likes"].toString())
    }

    @Test
    fun reportAComment() {
        val driver = openComments("u-ben")
        // The report flow runs settings sheet, report panel, reason picker, spam reason, free
        // text, send.
        tap(driver, settings(driver, "The colours are unreal.").findViewById(R.id.reportComment))
        val panel = driver.dialog()!!
        assertTrue(driver.texts(panel.window!!.decorView).contains("Report this comment"))
        tap(driver, panel.findViewById(R.id.textReason))
        val reasons = driver.dialog()!!.window!!.decorView
        assertTrue(driver.texts(reasons).containsAll(listOf("Spam or advertising", "Nudity")))
        // The reason rows are found by climbing three parents from a category label, then picking
        // the row that shows "Spam or advertising".
        val spam = (reasons.findViewById<View>(R.id.textCategory).parent.parent.parent as android.view.ViewGroup).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { driver.texts(it).contains("Spam or advertising") }
        }
        tap(driver, spam)
        panel.findViewById<EditText>(R.id.editComment).setText("Selling shoes")
        tap(driver, panel.findViewById(R.id.buttonSendReport))
        val report = StubServer.objects(server.array("feedback")).last()
        // The feedback record ties the "COMMENTARY" type, the comment id, the "spam" option, the
        // text and the reporting user.
        assertEquals(listOf("COMMENTARY", "k-5", "spam", "Selling shoes", "u-ben"),
            listOf("type", "id", "option", "comment", "user").map { report[it].asString })
    }

    @Test
    fun theCommentsComeAPageAtATime() {
        // 35 comments are added to d-2, posted at minutes 1 to 35 of the same hour, so their dates
        // give a strict order.
        for (i in 1..35) {
            server.array("comments").add(JsonParser.parseString(
                """{"id": "k-p$i", "documentId": "d-2", "author": "u-ben", "content": "Comment $i", "posted": "2026-11-01T10:%02d:00+0000", "likes": []}""".format(i)))
        }
        val driver = open("d-2")
        tap(driver, rowView(driver, pageRows(driver), R.id.textAddComment))
        // The first page holds 30 comments.
        assertEquals(30, rows(driver).size)
        // Scrolling through every row loads the remaining five; afterwards `rows` must be exactly
        // Comment 35 down to Comment 1, newest first.
        rowTexts(driver)
        driver.settle { rows(it).size > 30 }
        assertEquals((35 downTo 1).map { "Comment $it" }, rows(driver))
    }

    @Test
    fun anEmptyCommentIsNotSent() {
        val driver = openComments("u-ana")
        val before = comments().size
        // A text of only spaces stores nothing.
        write(driver, "   ")
        assertEquals(before, comments().size)
    }

    @Test
    fun signedOutTheCommentsScreenAsksToSignIn() {
        val driver = openComments(null)
        val before = comments().size
        write(driver, "Hello")
        // the server refuses it: nothing stored, and the text stays to send again
        assertEquals(before, comments().size)
        assertEquals("Hello", driver.front.findViewById<EditText>(R.id.editComment).text.toString())
        // Signed out, a like opens a dialog whose sign-in button leads to SignInActivity.
        tap(driver, rowView(driver, recycler(driver), R.id.buttonLike, "The colours are unreal."))
        tap(driver, driver.dialog()!!.findViewById(R.id.buttonDialogSignin))
        assertEquals(SignInActivity::class.java, driver.front.javaClass)
    }
}
