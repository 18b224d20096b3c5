/*
 * Drives the profile screen in Robolectric against the stub server, both for another user and for
 * the signed-in user. It checks header texts, the document lists of the posts and library tabs,
 * following, gated actions and the toolbar menu. Screens are reached by deep link, through
 * `ProfileHandler`, or with a `MainActivity` intent extra. `documentIds` reads the list's adapter,
 * and `followers` reads the server's stored follower ids, so each check compares the screen with
 * the server.
 */
package com.talberex.user.views

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import app.document.detail.ProfileHandler
import app.profile.viewmodel.ListItem
import com.talberex.R
import com.talberex.common.views.InfiniteRecyclerView
import com.talberex.common.views.ItemListAdapter
import com.talberex.home.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.AppUnderTest

/** J14: a profile from its deep link or an author tap, follow (gated when signed out), followers, contact, premium, my library and menu. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * The rule supplies the app and its stub server for each test, and the getters below read
     * through it on every access.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun AppDriver.text(id: Int) = front.findViewById<TextView>(id).text.toString()

    /**
     * Keeps only the document rows of the adapter, skipping other item kinds, and returns their
     * ids in list order.
     */
    private fun documentIds(activity: FragmentActivity): List<String> =
        (activity.findViewById<InfiniteRecyclerView>(R.id.recyclerView).adapter as ItemListAdapter<*>).items
            .filterIsInstance<ListItem.DocumentItem>().map { it.document.id }

    /**
     * Reads the followers array of the server's stored user as plain ids.
     */
    private fun followers(userId: String) = server.user(userId).getAsJsonArray("followers").map { it.asString }

    @Test
    fun deepLinkShowsAnotherUserAndFollows() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://user/u-ben")
        val profile = driver.front as ProfileActivity
        assertEquals("Ben Okoro", driver.text(R.id.profileName))
        // Another user's posts are listed in this order, and the library tab stays hidden for
        // them.
        assertEquals(listOf("d-7", "d-3", "d-4", "d-1"), documentIds(profile))
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tabLibrary).visibility)

        // The first tap follows and the second unfollows. Each time the test waits for the server,
        // then checks the button's text.
        profile.findViewById<View>(R.id.profileButtonFollow).performClick()
        driver.settle { followers("u-ben").contains("u-ana") }
        assertEquals(listOf("u-ana"), followers("u-ben"))
        assertEquals(context.getString(R.string.document_author_subscribed), driver.text(R.id.profileButtonFollow))
        profile.findViewById<View>(R.id.profileButtonFollow).performClick()
        driver.settle { followers("u-ben").isEmpty() }
        assertEquals(emptyList<String>(), followers("u-ben"))
        assertEquals(context.getString(R.string.document_author_subscribe), driver.text(R.id.profileButtonFollow))

        // The subtitle opens the follower list for this user's id. The held `profile` stays usable
        // for later clicks after another screen comes to the front.
        profile.findViewById<View>(R.id.profileSubtitle).performClick()
        driver.settle()
        assertEquals(UserListActivity::class.java, driver.front.javaClass)
        assertEquals("u-ben", driver.front.intent.getStringExtra("extra_id"))

        // The contact button opens the conversation screen.
        profile.findViewById<View>(R.id.profileButtonContact).performClick()
        driver.settle()
        assertEquals(MessagesActivity::class.java, driver.front.javaClass)
    }

    @Test
    fun authorTapSignedOutShowsPremiumAndFollowAsksToSignIn() {
        // Marks the user as subscribed, which shows the premium logo on the profile.
        server.user("u-ben").addProperty("subscribed", true)
        val driver = AppDriver().onboarded().launch()
        // Opens the profile the way an author tap does, with no user signed in.
        ProfileHandler("u-ben", "Ben Okoro").openProfile(driver.front)
        driver.settle()
        val profile = driver.front as ProfileActivity
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.logoPremium).visibility)
        // Tapping the picture of a premium user shows a message saying so.
        profile.findViewById<View>(R.id.profilePicture).performClick()
        driver.settle { it.screenTexts().contains("Ben Okoro is premium") }
        assertTrue(driver.screenTexts().contains("Ben Okoro is premium"))

        // Signed out, follow opens a sign-in dialog inside the screen's fragment in `R.id.layout`
        // and stores no follower.
        profile.findViewById<View>(R.id.profileButtonFollow).performClick()
        driver.settle()
        val fragment = profile.supportFragmentManager.findFragmentById(R.id.layout)!!
        assertNotNull(fragment.childFragmentManager.findFragmentByTag("SIGNIN_DIALOG"))
        assertEquals(emptyList<String>(), followers("u-ben"))
    }

    @Test
    fun myProfileShowsHeaderLibraryAndMenu() {
        // 1,500,000 views must show as "1.5M" in the header.
        server.user("u-ana").addProperty("nbViews", 1500000)
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://profile")
        val profile = driver.front as ProfileActivity
        assertEquals("Lisbon • 1 follower", driver.text(R.id.profileSubtitle))
        assertEquals("I photograph cities and coasts.", driver.text(R.id.profileDescription))
        assertEquals("ana.example.org", driver.text(R.id.profileUrl))
        assertEquals("1.5M", driver.text(R.id.profileNumberViews))
        // Two awards fill the awards container.
        assertEquals(2, profile.findViewById<android.view.ViewGroup>(R.id.awardsContainer).childCount)
        // The posts tab lists only d-2, and the library tab lists three documents together with
        // their posted, in-analysis and rejected statuses.
        assertEquals(listOf("d-2"), documentIds(profile))

        profile.findViewById<View>(R.id.tabLibrary).performClick()
        driver.settle()
        assertEquals(listOf("d-p3", "d-p1", "d-p2"), documentIds(profile))
        assertTrue(driver.screenTexts().containsAll(listOf(context.getString(R.string.document_status_posted),
            context.getString(R.string.document_status_analyze), context.getString(R.string.document_status_rejected))))

        val menu = profile.findViewById<Toolbar>(R.id.toolbar).menu
        // Share starts a chooser, and the text to share sits in the intent carried as its
        // `EXTRA_INTENT`.
        menu.performIdentifierAction(R.id.share, 0)
        val share = shadowOf(profile).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://profiles.example/user?id=u-ana", share.getStringExtra(Intent.EXTRA_TEXT))
        // Each menu item must bring its screen to the front. Their order doesn't matter, since
        // each check only looks at the front screen.
        for ((item, screen) in listOf(R.id.notifications to NotificationsActivity::class.java,
                R.id.settings to SettingsActivity::class.java, R.id.editProfile to EditProfileActivity::class.java)) {
            menu.performIdentifierAction(item, 0)
            driver.settle()
            assertEquals(screen, driver.front.javaClass)
        }
    }

    @Test
    fun newDocumentShowsMediaSentAndLibrary() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        // The intent extra for a waiting document makes `MainActivity` land on the profile, with
        // the media-sent title and the library list.
        driver.open(Intent(context, MainActivity::class.java).putExtra("extra_open_document_waiting", true))
        val profile = driver.front as ProfileActivity
        assertTrue(driver.screenTexts().contains(context.getString(R.string.media_sent_title)))
        assertEquals(listOf("d-p3", "d-p1", "d-p2"), documentIds(profile))
        // The profile must stay open rather than finishing after it handles that extra.
        assertFalse(profile.isFinishing)
    }
}
