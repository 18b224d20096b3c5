package com.talberex.document.views

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.document.detail.DocumentViewHolder
import app.document.lists.DocumentDetailFragment
import com.talberex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.StubServer
import java.time.Duration

/** J8, J10 (documents), J25: like, follow, share, likers and followers, report; the sign-in and sensitive-content gates. */
@RunWith(RobolectricTestRunner::class)
class ReactionsTest {

    private lateinit var server: StubServer
    private val context get() = RuntimeEnvironment.getApplication()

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
        val pager = driver.front.findViewById<ViewPager>(R.id.viewPager)
        return pager.adapter!!.instantiateItem(pager, pager.currentItem) as DocumentDetailFragment
    }

    /** The row of the page with the author, the title and the like, follow, share and information buttons. */
    private fun description(driver: AppDriver): View {
        val recycler = page(driver).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recycler.scrollToPosition(0)
        driver.settle()
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { recycler.getChildViewHolder(it) is DocumentViewHolder }
    }

    /** A finger's tap on a button that answers touches (press, then release), as the user's. */
    private fun touch(driver: AppDriver, id: Int) {
        val button = description(driver).findViewById<View>(id)
        val time = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        driver.settle()
    }

    private fun likes(driver: AppDriver) = description(driver).findViewById<TextView>(R.id.textNumberLikes).text.toString()

    @Test
    fun likeCountsOnTheServerAndASecondTapUndoesIt() {
        val driver = open("d-1", user = "u-cleo")
        assertEquals("1", likes(driver))
        touch(driver, R.id.buttonLike)
        assertEquals("2", likes(driver))
        assertEquals(2, server.document("d-1").get("nbLikes").asInt)
        assertTrue(server.document("d-1").getAsJsonArray("likedBy").toString().contains("u-cleo"))
        touch(driver, R.id.buttonLike)
        assertEquals("1", likes(driver))
        assertEquals(1, server.document("d-1").get("nbLikes").asInt)
    }
}
