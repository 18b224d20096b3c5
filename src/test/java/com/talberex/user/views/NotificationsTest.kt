/*
 * Drives the notifications screen in Robolectric against the stub server and checks its rows,
 * taps, date sections, paging and read marking. Tests add notifications for u-ana with
 * `addNotification` before launching, then reach the screen through its deep link or by navigating
 * from `MainActivity`. `row` scrolls the list until a row shows a text, and `shows` searches a
 * view tree for that text. Activity starts are checked through Robolectric's started-activity
 * queues. Stored notifications are always read under the server data's lock, because the server
 * answers from another thread.
 */
package com.talberex.user.views

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.support.DeepLinkParser
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.JsonObject
import com.talberex.R
import com.talberex.document.views.DocumentSwitchActivity
import com.talberex.home.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.AppUnderTest
import stubserver.StubServer

/** J17: the notifications screen (deep link `notifications`), its rows, taps, sections and "mark all read". */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * The rule supplies the app and its stub server for each test, and the getters below read
     * through it on every access.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context get() = RuntimeEnvironment.getApplication()

    /** The stored notifications to a user (read under the server's lock, as it answers from another thread). */
    private fun notifications(userId: String) = synchronized(server.data()) {
        // Keeps only the notifications whose `to` field matches, as a fresh snapshot taken under
        // the lock.
        server.data().getAsJsonArray("notifications").map { it.asJsonObject }.filter { it.get("to").asString == userId }
    }

    private fun recycler(driver: AppDriver) = driver.front.findViewById<RecyclerView>(ViewIds.recyclerView)

    /** The row of the list that shows that text, scrolled into view. */
    private fun row(driver: AppDriver, text: String): View {
        val list = recycler(driver)
        // The range is fixed by the item count when the loop starts, so rows that a later page
        // adds are found only if they show up as children while the list scrolls.
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            // Scrolling may load the next page: let its answer arrive
            repeat(5) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { shows(it, text) }?.let { return it }
        }
        // Reached only after every position has been scrolled to and no visible row holds the
        // text.
        throw AssertionError("No row shows $text")
    }

    /** Does a view tree hold that text (shown or not: a scene transition hides the rows it leaves)? */
    private fun shows(view: View, text: String): Boolean =
        (view is TextView && view.text.contains(text)) || (view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) })

    /**
     * Always addresses the notification to u-ana and marks it unread. A null `from`, `doc` or
     * `message` is stored by Gson as a JSON null.
     */
    private fun addNotification(id: String, type: String, from: String?, doc: String?, millis: Long, message: String? = null) {
        val notification = JsonObject()
        notification.addProperty("id", id)
        notification.addProperty("to", "u-ana")
        notification.addProperty("type", type)
        notification.addProperty("from", from)
        notification.addProperty("doc", doc)
        notification.addProperty("message", message)
        // The same moment is stored twice, as raw milliseconds and as the server's date text.
        notification.addProperty("dateNotif", millis)
        notification.addProperty("dateSend", StubServer.date(millis))
        notification.addProperty("view", false)
        server.data().getAsJsonArray("notifications").add(notification)
    }

    @Test
    fun deepLinkShowsTheNotificationsAndMarksThemRead() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://notifications")
        assertEquals(NotificationsActivity::class.java, driver.front.javaClass)
        // Waiting for the follow row shows that the list has loaded.
        driver.settle { it.screenTexts().any { t -> t.contains("follows you") } }
        val texts = driver.screenTexts()
        assertTrue(texts.toString(), texts.contains("Ben Okoro: Yes, taken last winter at dawn."))
        assertTrue(texts.contains("Vote for the best wildlife shot"))
        assertTrue(texts.contains("Ben Okoro follows you"))
        assertTrue(texts.contains("Your media Paris rooftops was published"))
        // Once the screen has shown, every notification to u-ana must be marked read on the
        // server.
        assertTrue(notifications("u-ana").all { it.get("view").asBoolean })
    }

    @Test
    fun signedOutAsksToSignInThenLoads() {
        val driver = AppDriver().onboarded().launch("talberex://notifications")
        val screen = driver.front
        assertEquals(NotificationsActivity::class.java, screen.javaClass)
        // With no session, the not-connected view shows and the loading view stays hidden.
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.notConnectedView).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.loading).visibility)

        screen.findViewById<View>(R.id.notConnectedSignInTitle).performClick()
        // Tapping sign in must start the sign-in screen for a result, in register mode.
        val signIn = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, signIn.intent.component?.className)
        assertEquals("register", signIn.intent.getStringExtra("extra_mode"))
        // Signed in there (issue 15's screen, not started here), it answers OK
        shadowOf(screen).nextStartedActivity
        // The session is set before the result arrives, so the reload that follows it finds u-ana
        // signed in.
        driver.signedInAs(server, "u-ana")
        shadowOf(screen).receiveResult(signIn.intent, android.app.Activity.RESULT_OK, Intent().putExtra("user_id", "u-ana"))
        // The screen loads once it gets RESULT_OK, and the not-connected view is then hidden.
        driver.settle { it.screenTexts().contains("Ben Okoro follows you") }
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.notConnectedView).visibility)
        assertTrue(driver.screenTexts().contains("Ben Okoro follows you"))
    }

    @Test
    fun openingTheScreenTakesAwayTheUnreadDot() {
        // Every stored message is marked read first, so once the notifications are read nothing
        // stored should keep the dot shown.
        server.data().getAsJsonArray("messages").forEach { it.asJsonObject.addProperty("view", true) }
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        val main = driver.front as MainActivity
        // Reads the dot's visibility fresh on each call, so `settle` can poll it.
        val dot = { main.findViewById<ImageView>(ViewIds.imageUnreadMessages).visibility }
        driver.settle { dot() == View.VISIBLE }
        assertEquals(View.VISIBLE, dot())

        main.navigateTo(DeepLinkParser.parse("talberex://notifications"))
        // Waits until the notifications screen is in front and every notification to u-ana is
        // marked read on the server.
        driver.settle { it.front is NotificationsActivity && notifications("u-ana").all { n -> n.get("view").asBoolean } }
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // The lifecycle is run by hand: `MainActivity` is paused and stopped, the notifications
        // screen finishes, then `MainActivity` is restarted, started and resumed. Resuming is what
        // lets it check the dot again.
        instrumentation.callActivityOnPause(main)
        instrumentation.callActivityOnStop(main)
        driver.front.finish()
        instrumentation.callActivityOnRestart(main)
        instrumentation.callActivityOnStart(main)
        instrumentation.callActivityOnResume(main)
        driver.settle { dot() == View.GONE }
        assertEquals(View.GONE, dot())
    }

    @Test
    fun eachTypeHasItsRowAndItsTap() {
        val now = System.currentTimeMillis()
        // Adds one notification of each of three types, 1, 2 and 3 seconds old. For these only the
        // row text is checked, not a tap.
        addNotification("n-10", "LIKE", "u-ben", "d-2", now - 1000)
        addNotification("n-11", "ADDTOLIST", "u-cleo", "d-2", now - 2000)
        addNotification("n-12", "REJECTED", null, "d-5", now - 3000)
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://notifications")
        driver.settle { it.screenTexts().any { t -> t.contains("follows you") } }
        val texts = driver.screenTexts()
        assertTrue(texts.toString(), texts.contains("Ben Okoro likes Paris rooftops"))
        assertTrue(texts.contains("Cleo Marsh added Paris rooftops to a list"))
        assertTrue(texts.contains("Your media Favourites was rejected"))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Empties the application's queue of started activities, so each `nextStartedActivity`
        // below returns only the tap just made.
        while (app.nextStartedActivity != null) Unit

        // The profile and document taps start a scene transition, which stops the list's layout: they come last
        row(driver, "Vote for the best wildlife shot").performClick()
        // The tap opens the document screen with only the document's id, d-6, as an extra.
        val link = app.nextStartedActivity
        assertEquals(DocumentSwitchActivity::class.java.name, link.component?.className)
        assertEquals("d-6", link.getStringExtra("extra_document_id"))

        row(driver, "Ben Okoro: Yes").performClick()
        val messages = app.nextStartedActivity
        // The message row opens the conversation screen with the sender as a parcelable `User`.
        assertEquals(MessagesActivity::class.java.name, messages.component?.className)
        assertEquals("u-ben", messages.getParcelableExtra<com.talberex.common.models.User>("user")?.id)

        row(driver, "was published").performClick()
        val document = app.nextStartedActivity
        assertEquals(DocumentSwitchActivity::class.java.name, document.component?.className)
        // The published row carries the whole document as a parcelable, and its id is d-2.
        assertEquals("d-2", document.getParcelableExtra<com.talberex.common.models.Document>("extra_document")?.id)

        row(driver, "follows you").performClick()
        val profile = app.nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component?.className)
        // The follow row opens the sender's profile by user id.
        assertEquals("u-ben", profile.getStringExtra("extra_user_id"))

    }

    @Test
    fun sectionsByDateAndTheNextPage() {
        val now = System.currentTimeMillis()
        // Adds 22 follow notifications, 1 to 22 seconds old, plus one 800 days old (800 × 24 ×
        // 3600 × 1000 ms) that falls into the oldest section.
        for (i in 1..22) addNotification("n-${200 + i}", "FOLLOW", "u-cleo", null, now - i * 1000L)
        addNotification("n-300", "FOLLOW", "u-cleo", null, now - 800L * 24 * 3600 * 1000)
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://notifications")
        driver.settle { it.screenTexts().any { t -> t.contains("follows you") } }
        // The first page has a "today" section header.
        assertTrue(driver.screenTexts().contains(context.getString(R.string.notifications_section_today)))
        val list = recycler(driver)
        // Scrolling to the last item loads the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Expects 27 notifications: the 23 added here plus those the server already stores for
        // u-ana.
        driver.settle { (list.adapter as notifications2.NotificationAdapter).notifications.size == 27 }
        val adapter = list.adapter as notifications2.NotificationAdapter
        assertEquals(27, adapter.notifications.size)
        // No notification appears twice across the two pages.
        assertEquals(adapter.notifications.size, adapter.notifications.map { it.id }.toSet().size)
        assertTrue(adapter.sections.values.contains(context.getString(R.string.notifications_section_more_than_a_year)))
        // Each section title appears once, so a second page does not repeat a header.
        assertEquals(adapter.sections.size, adapter.sections.values.toSet().size)
    }
}
