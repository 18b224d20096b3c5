/*
 * Drives the app's messaging screens through Robolectric against the stub server of
 * `AppUnderTest`, then checks both what the screens show and what the server stored. Each test
 * signs in as u-ana, reaches conversation c-1 from the inbox, a deep link or an intent, and acts
 * on it by sending, editing, deleting, searching or scrolling. `row` and `shows` find a list row
 * by its text, and `type` fills the message field and taps send. `settle` polls until a condition
 * holds, because the server answers from another thread. Stored messages are always read through
 * `messages`, under the server data's lock.
 */
package com.talberex.user.views

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import com.google.gson.JsonObject
import com.talberex.R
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

/** J18: the inbox (deep link `conversation/<id>`), one conversation's messages, and starting a conversation. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    /**
     * The rule supplies the app and its stub server for each test, and the getters below read
     * through it on every access.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context get() = RuntimeEnvironment.getApplication()

    /** The stored messages (read under the server's lock, as it answers from another thread). */
    private fun messages() = synchronized(server.data()) { server.data().getAsJsonArray("messages").map { it.asJsonObject } }

    /**
     * Each call takes a fresh snapshot under the lock, so it shows the server's state at the
     * moment of the call.
     */
    private fun messages(conversationId: String) = messages().filter { it.get("conversationId").asString == conversationId }

    /**
     * Returns null once no stored message has that id, which the delete checks wait for.
     */
    private fun message(id: String) = messages().firstOrNull { it.get("id").asString == id }

    private fun recycler(driver: AppDriver, id: Int = ViewIds.recyclerView) = driver.front.findViewById<RecyclerView>(id)

    /** The row of a list that shows that text, scrolled into view. */
    private fun row(driver: AppDriver, text: String, id: Int = ViewIds.recyclerView): View {
        val list = recycler(driver, id)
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

    /** Signed in as Ana, from the start, the inbox opened as her profile opens it. */
    private fun inbox(): AppDriver {
        // The driver is onboarded, given u-ana's session and launched before the inbox is started
        // on top of the front screen.
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        driver.front.startActivity(ConversationsActivity.createIntent(context))
        // Waits for both the screen and a row from the server, so callers can look up rows at
        // once.
        return driver.settle { it.front is ConversationsActivity && it.screenTexts().contains("Ben Okoro") }
    }

    private fun type(driver: AppDriver, text: String) {
        // Setting the text and clicking send makes each call a single send attempt. When an edit
        // has been chosen from the long-press menu, the same call submits the edit instead.
        driver.front.findViewById<EditText>(R.id.editTextMessage).setText(text)
        driver.front.findViewById<View>(R.id.sendButton).performClick()
    }

    @Test
    fun inboxOpensTheConversationAndMarksItRead() {
        val driver = inbox()
        val texts = driver.screenTexts()
        // The assertion message prints every screen text, so a failure shows what the inbox did
        // hold.
        assertTrue(texts.toString(), texts.contains("Yes, taken last winter at dawn."))
        assertFalse(texts.contains("Hello Ben!"))
        row(driver, "Ben Okoro").performClick()
        driver.settle { it.front is MessagesActivity && it.screenTexts().contains("Hi Ben, is the Alps photo yours?") }
        assertEquals(MessagesActivity::class.java, driver.front.javaClass)
        assertTrue(driver.screenTexts().contains("Yes, taken last winter at dawn."))
        // Opening the conversation sets m-2's `view` flag on the server, so the test polls until
        // that write lands.
        driver.settle { message("m-2")!!.get("view").asBoolean }
        assertTrue(message("m-2")!!.get("view").asBoolean)
    }

    @Test
    fun sendStoresTheMessageForTheOtherAndNotifiesThem() {
        val driver = inbox()
        row(driver, "Ben Okoro").performClick()
        driver.settle { it.front is MessagesActivity && it.screenTexts().contains("Hi Ben, is the Alps photo yours?") }
        // An empty send comes first. The count of 3 awaited below (2 stored plus 1) shows that it
        // stored nothing.
        type(driver, "")
        type(driver, "See you at the lake")
        // The wait is on the server's count rather than the screen, since the send is answered
        // from another thread.
        driver.settle { messages("c-1").size == 3 }
        assertTrue(driver.screenTexts().contains("See you at the lake"))
        val sent = messages("c-1").last()
        assertEquals("See you at the lake", sent.get("text").asString)
        assertEquals("u-ana", sent.get("from").asString)
        assertEquals(3, messages("c-1").size)

        // The newest notification is read under the same lock as the messages and should be
        // addressed to the other participant.
        val notification = synchronized(server.data()) { server.data().getAsJsonArray("notifications").last().asJsonObject }
        assertEquals("u-ben", notification.get("to").asString)
        assertEquals("MESSAGE", notification.get("type").asString)
        assertEquals("See you at the lake", notification.get("message").asString)
    }

    @Test
    fun aBlankMessageTheServerRefusesLeavesTheList() {
        val driver = inbox()
        row(driver, "Ben Okoro").performClick()
        driver.settle { it.front is MessagesActivity && it.screenTexts().contains("Hi Ben, is the Alps photo yours?") }
        // The adapter is kept so its items can be counted before and after the server answers.
        val adapter = recycler(driver).adapter as app.adapters.MessageAdapter
        type(driver, "   ")
        // Right after the tap the list holds 3 items: the 2 stored messages plus the blank one,
        // shown before any answer.
        assertEquals(3, adapter.items.size)
        // Once the server refuses the blank text, the list drops it again and falls back to the 2
        // stored messages.
        driver.settle { adapter.items.size == 2 }
        assertEquals(2, adapter.items.size)
        assertEquals(2, messages("c-1").size)
    }

    @Test
    fun longPressEditsAndDeletesOwnMessage() {
        val driver = inbox()
        row(driver, "Ben Okoro").performClick()
        driver.settle { it.front is MessagesActivity && it.screenTexts().contains("Hi Ben, is the Alps photo yours?") }

        // A long press on u-ana's own message opens an options dialog, read through
        // `driver.dialog()`.
        row(driver, "Hi Ben").performLongClick()
        val options = driver.dialog() as AlertDialog
        // Option 0 is edit: it copies the message text into the editor, so the next send rewrites
        // m-1 rather than adding a message.
        options.listView.performItemClick(options.listView.getChildAt(0), 0, 0)
        assertEquals("Hi Ben, is the Alps photo yours?", driver.front.findViewById<EditText>(R.id.editTextMessage).text.toString())
        type(driver, "Hi Ben, is the Alps photo really yours?")
        driver.settle { message("m-1")!!.get("text").asString.contains("really") }
        assertEquals("Hi Ben, is the Alps photo really yours?", message("m-1")!!.get("text").asString)
        assertTrue(driver.screenTexts().contains("Hi Ben, is the Alps photo really yours?"))

        // The row is found by the edited word, which proves the list re-bound the new text.
        row(driver, "really").performLongClick()
        val options2 = driver.dialog() as AlertDialog
        // Option 1 is delete. It opens a second dialog whose positive button confirms.
        options2.listView.performItemClick(options2.listView.getChildAt(1), 1, 1)
        (driver.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // m-1 is gone when `message` returns null, and the screen must then hold no text with the
        // edited word.
        driver.settle { message("m-1") == null }
        assertEquals(null, message("m-1"))
        assertFalse(driver.screenTexts().any { it.contains("really") })
    }

    @Test
    fun aMessageJustSentCanBeDeleted() {
        // The conversation opens straight from its deep link, without passing through the inbox.
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://conversation/c-1")
        driver.settle { it.front is MessagesActivity && it.screenTexts().contains("Hi Ben, is the Alps photo yours?") }
        type(driver, "See you at the lake")
        driver.settle { messages("c-1").size == 3 }
        // The message just sent can be long-pressed like a stored one, so its row carries the
        // server's copy.
        row(driver, "See you at the lake").performLongClick()
        val options = driver.dialog() as AlertDialog
        options.listView.performItemClick(options.listView.getChildAt(1), 1, 1)
        (driver.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.settle { messages("c-1").size == 2 }
        // After the delete, only the two stored messages remain, in their stored order.
        assertEquals(listOf("m-1", "m-2"), messages("c-1").map { it.get("id").asString })
        val texts = driver.screenTexts()
        assertFalse(texts.contains("See you at the lake"))
        assertTrue(texts.containsAll(listOf("Hi Ben, is the Alps photo yours?", "Yes, taken last winter at dawn.")))
    }

    @Test
    fun searchAUserAndStartAConversation() {
        val driver = inbox()
        driver.front.findViewById<View>(R.id.buttonNewMessage).performClick()
        // The new-message button expands the toolbar's search action view. The item may not exist
        // yet, hence the null-safe check inside `settle`.
        driver.settle { driver.front.findViewById<Toolbar>(ViewIds.toolbar).menu.findItem(R.id.search)?.isActionViewExpanded == true }
        val search = driver.front.findViewById<Toolbar>(ViewIds.toolbar).menu.findItem(R.id.search).actionView as SearchView
        // Passing true submits the query, so the search runs at once.
        search.setQuery("cle", true)
        driver.settle { it.screenTexts().contains("Cleo Marsh") }
        // Search results live in their own list, not the default recycler.
        row(driver, "Cleo Marsh", R.id.recyclerViewSearch).performClick()
        driver.settle { it.front is MessagesActivity }
        // The conversation screen takes the chosen user's name as its title.
        assertEquals("Cleo Marsh", driver.front.title)
        type(driver, "Hello Cleo")
        driver.settle { messages().any { it.get("text").asString == "Hello Cleo" } }
        // The newest stored conversation must hold both users and exactly one message, the one
        // just sent.
        val conversation = synchronized(server.data()) { server.data().getAsJsonArray("conversations").last().asJsonObject }
        assertTrue(conversation.getAsJsonArray("users").map { it.asString }.containsAll(listOf("u-ana", "u-cleo")))
        assertEquals("Hello Cleo", messages(conversation.get("id").asString).single().get("text").asString)
    }

    @Test
    fun deepLinkOpensTheConversation() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://conversation/c-1")
        driver.settle { it.front is MessagesActivity && it.screenTexts().contains("Hi Ben, is the Alps photo yours?") }
        assertEquals(MessagesActivity::class.java, driver.front.javaClass)
        // Opening from the deep link also sets the title to the other participant's name.
        assertEquals("Ben Okoro", driver.front.title)
    }

    @Test
    fun olderMessagesLoadWhenScrolledUp() {
        // Adds 30 messages to c-1. Message i is dated (40 - i) minutes ago, so message 30 is the
        // newest, 10 minutes old, and message 1 is 39 minutes old.
        for (i in 1..30) {
            val message = JsonObject()
            message.addProperty("id", "m-${100 + i}")
            message.addProperty("conversationId", "c-1")
            message.addProperty("from", if (i % 2 == 0) "u-ana" else "u-ben")
            message.addProperty("text", "Message $i")
            message.addProperty("dateMessage", StubServer.date(System.currentTimeMillis() - (40 - i) * 60000L))
            message.addProperty("view", true)
            server.data().getAsJsonArray("messages").add(message)
        }
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        val conversation = com.talberex.common.models.Conversation("c-1", null, "", "", true)
        driver.front.startActivity(MessagesActivity.createIntentForConversation(context, conversation))
        // Waiting for the newest added text shows that the first page has arrived.
        driver.settle { it.screenTexts().contains("Message 30") }
        val list = recycler(driver)
        val adapter = list.adapter as app.adapters.MessageAdapter
        // The first page holds 20 of the 32 messages in c-1.
        assertEquals(20, adapter.items.size)
        // Scrolling to the last item triggers loading of the older page.
        list.scrollToPosition(adapter.itemCount - 1)
        // The total is 32: the 30 added here plus the 2 messages c-1 already stores.
        driver.settle { adapter.items.size == 32 }
        assertEquals(32, adapter.items.size)
        // The list ends with the oldest stored message, so items run from newest to oldest.
        assertEquals("Hi Ben, is the Alps photo yours?", adapter.items.last().text)
    }
}
