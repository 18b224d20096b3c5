/*
 * Checks, under Robolectric, how the app's messaging service turns incoming push intents into
 * notifications and server calls. Each test builds a fresh service with `service()` and hands
 * `handleIntent` either a message intent assembled by `message` or a token intent. It then reads
 * the outcome from one of several places: the shadow NotificationManager, the activities the
 * `AppDriver` recorded, the push token kept in `ConfigStore`, or the stub server's `pushTokens`
 * array. `tap` fires a notification's content intent and replays the recorded activity start so
 * the driver actually runs it.
 */
package com.talberex.common

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talberex.document.views.DocumentListActivity
import com.talberex.home.activities.MainActivity
import com.talberex.home.activities.SplashScreenActivity
import config.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.AppUnderTest

/**
 * J23: push messages. Google Play services hand a message or a new token to the app's `ExplorersMessagingService`
 * (the real Firebase Messaging service class) as the intent its `handleIntent` takes; the app shows the message's
 * notification on its channel, whose tap opens its link or Main, and sends a new token to the server.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test; `server` reads the rule's
     * stub server on every access.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    /**
     * Getters, not stored values, so each read fetches the application Robolectric set up for the
     * running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val notifications get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Only `create()` runs, so the service never gets a start command; the tests call
     * `handleIntent` on it directly.
     */
    private fun service() = Robolectric.buildService(ExplorersMessagingService::class.java).create().get()

    /** A message with a notification payload, as Google Play services deliver it. */
    private fun message(id: String, title: String, body: String, channel: String?, link: String?, data: Map<String, String>): Intent {
        // The extras follow the key layout the messaging library parses for a notification
        // message: title and body under the "gcm.n." prefix.
        val extras = Bundle()
        extras.putString("google.message_id", id)
        extras.putString("from", "1234")
        extras.putString("gcm.n.e", "1")
        extras.putString("gcm.n.title", title)
        extras.putString("gcm.n.body", body)
        // A null channel or link leaves its key out altogether, so the service's fallbacks for a
        // missing value are what get exercised.
        channel?.let { extras.putString("gcm.n.android_channel_id", it) }
        link?.let { extras.putString("gcm.n.link_android", it) }
        // Custom data pairs sit beside the notification keys as plain string extras; this is how
        // "notificationId" and "group" reach the service.
        data.forEach { (key, value) -> extras.putString(key, value) }
        return Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras)
    }

    /** Taps the notification: the system starts the Activity its intent resolves to, over the app. */
    private fun tap(driver: AppDriver, id: Int): Intent {
        // Under Robolectric, sending the PendingIntent only records the activity start, which
        // `nextStartedActivity` then takes off the queue.
        shadowOf(notifications).getNotification(id).contentIntent.send()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The recorded intent is started again with its component resolved through the package
        // manager, so an implicit link intent reaches the activity declared for it; the original
        // recorded intent is returned for the tests to inspect.
        context.startActivity(Intent(intent).setComponent(intent.resolveActivity(context.packageManager)))
        driver.settle()
        return intent
    }

    @Test
    fun messageShowsItsNotificationWhoseTapOpensItsLink() {
        // The app is launched before any message arrives, so both channels already exist; the ids
        // are sorted so their creation order does not matter.
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        assertEquals(listOf("ANNOUNCEMENT", "default"), notifications.notificationChannels.map { it.id }.sorted())

        service().handleIntent(message("m-1", "New list", "Ben shared his favourites", "default", "talberex://list/d-5",
            mapOf("notificationId" to "12", "group" to "app")))
        // The "notificationId" data value "12" becomes the notification's id, which is why it is
        // looked up under 12.
        val notification = shadowOf(notifications).getNotification(12)
        assertEquals("default", notification.channelId)
        // Title and body land in the standard Notification extras "android.title" and
        // "android.text".
        assertEquals("New list", notification.extras.getString("android.title"))
        assertEquals("Ben shared his favourites", notification.extras.getString("android.text"))
        assertEquals("app", notification.group)

        val intent = tap(driver, 12)
        assertEquals("talberex://list/d-5", intent.dataString)
        // `reached` lists every activity the driver saw; the first one with intent data is the one
        // that received the link, here the splash screen.
        assertEquals(SplashScreenActivity::class.java, driver.reached.first { it.intent.data != null }.javaClass)
        // The splash screen hands on to the document list, and the second wait covers the list
        // loading its title from the stub server.
        driver.settle { it.front is DocumentListActivity }
        assertEquals(DocumentListActivity::class.java, driver.front.javaClass)
        driver.settle { it.screenTexts().contains("Favourites") }
        assertTrue(driver.screenTexts().contains("Favourites"))
    }

    @Test
    fun messageWithoutChannelOrLinkGoesToTheAnnouncementsAndOpensMain() {
        val driver = AppDriver().onboarded().launch()
        service().handleIntent(message("m-2", "Winter contest", "It starts today", null, null, emptyMap()))
        // No notificationId: the notification has id 1
        val notification = shadowOf(notifications).getNotification(1)
        assertEquals("ANNOUNCEMENT", notification.channelId)
        val intent = tap(driver, 1)
        // Without a link, the tap intent names MainActivity explicitly through its component
        // instead of carrying data.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(MainActivity::class.java, driver.front.javaClass)
        // Main is the last activity reached, so nothing else opened after the tap.
        assertEquals(driver.reached.last(), driver.front)
    }

    @Test
    fun newTokenIsSentToTheServer() {
        // This test only signs in and never launches the app; the token intent carries the new
        // value under "token".
        AppDriver().signedInAs(server, "u-ana")
        service().handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-ana-1"))
        // The upload runs asynchronously, so a fresh driver waits until `ConfigStore` holds the
        // token; the server then has exactly one entry pairing the user with the token.
        AppDriver().settle { ConfigStore(context).getPushToken() != null }
        val tokens = server.array("pushTokens")
        assertEquals("tok-ana-1", ConfigStore(context).getPushToken())
        assertEquals(1, tokens.size())
        assertEquals("u-ana", tokens[0].asJsonObject.get("user").asString)
        assertEquals("tok-ana-1", tokens[0].asJsonObject.get("token").asString)
    }

    @Test
    fun tokenRefusedWhileSignedOutIsNotKept() {
        // An old token is stored while no one is signed in.
        ConfigStore(context).setPushToken("tok-old")
        service().handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-new"))
        // The wait ends once the stored value goes from "tok-old" to null; nothing is added to
        // `pushTokens`.
        AppDriver().settle { ConfigStore(context).getPushToken() == null }
        // The server refused it (401): the app forgets its token, so that it is sent again
        assertNull(ConfigStore(context).getPushToken())
        assertEquals(0, server.array("pushTokens").size())
    }
}
