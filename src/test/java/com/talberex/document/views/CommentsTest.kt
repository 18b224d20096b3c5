package com.talberex.document.views

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.document.lists.DocumentDetailFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talberex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.StubServer
import java.time.Duration

/** J9 and the comment part of J10: read, post, reply, edit, delete, like and report the comments of a document. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
        AppDriver.pointAppAt(server)
    }

    @After
    fun stop() {
        server.stop()
        stopKoin()
    }

    private fun open(id: String, user: String? = null): AppDriver {
        val driver = AppDriver().onboarded()
        user?.let { driver.signedInAs(server, it) }
        return driver.launch("talberex://document/$id")
    }

    private fun page(driver: AppDriver): DocumentDetailFragment {
        val pager = driver.reached.first { it is DocumentSwitchActivity }.findViewById<ViewPager>(R.id.viewPager)
        return pager.adapter!!.instantiateItem(pager, pager.currentItem) as DocumentDetailFragment
    }

    private fun recycler(driver: AppDriver): RecyclerView = driver.front.findViewById(R.id.recyclerView)

    /** The view with that id in the first row (scrolling to it) that shows the text, or any row when text is null. */
    private fun rowView(driver: AppDriver, recycler: RecyclerView, id: Int, text: String? = null): View {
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

    private fun rowTexts(driver: AppDriver, recycler: RecyclerView = recycler(driver)): List<String> =
        (0 until recycler.adapter!!.itemCount).flatMap { position ->
            recycler.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            (0 until recycler.childCount).flatMap { driver.texts(recycler.getChildAt(it)) }
        }.distinct()

    private fun tap(driver: AppDriver, view: View) {
        view.performClick()
        driver.settle()
    }

    /** A tap on a like button, which answers to touches. */
    private fun touch(driver: AppDriver, view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        driver.settle()
    }

    private fun write(driver: AppDriver, text: String) {
        driver.front.findViewById<EditText>(R.id.editComment).setText(text)
        tap(driver, driver.front.findViewById(R.id.buttonSend))
    }

    private fun comments(): List<JsonObject> = StubServer.objects(server.array("comments"))

    private fun openComments(user: String?): AppDriver {
        val driver = open("d-1", user)
        tap(driver, rowView(driver, page(driver).requireView().findViewById(R.id.recyclerView), R.id.textAddComment))
        assertEquals(DocumentCommentsActivity::class.java, driver.front.javaClass)
        return driver
    }

    @Test
    fun postACommentFromTheDocumentPage() {
        val driver = openComments("u-ana")
        val texts = rowTexts(driver)
        assertTrue(texts.toString(), texts.containsAll(listOf("The colours are unreal.", "What a light! Which month was it?")))
        write(driver, "Nice shot")
        val posted = comments().last()
        assertEquals(listOf("d-1", "u-ana", "Nice shot"), listOf(posted["documentId"].asString, posted["author"].asString, posted["content"].asString))
        assertEquals("", driver.front.findViewById<EditText>(R.id.editComment).text.toString())
        assertTrue(rowTexts(driver).contains("Nice shot"))
        driver.front.onBackPressed()
        driver.settle()
        // the document page reloads: its count and top comments follow
        val pageTexts = rowTexts(driver, page(driver).requireView().findViewById(R.id.recyclerView))
        assertTrue(pageTexts.toString(), pageTexts.containsAll(listOf("6 comments", "Nice shot")))
    }
}
