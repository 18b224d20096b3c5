/*
 * Robolectric tests that drive a document page through an AppDriver against the server held by the
 * AppUnderTest rule. They tap the page's reaction buttons, then check both what the screen shows
 * and what the server's stored JSON holds. Most tests start from open, which passes a document id
 * and an optional signed-in user id to openDocument. The description helper scrolls the page's
 * recycler to its top and returns the row held by a DocumentViewHolder; the button helpers search
 * inside that row. The after-hook resets the static access token and user age that some tests set,
 * so later tests start from the same global state.
 */
package com.talberex.document.views

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.document.detail.DocumentViewHolder
import app.api.DocumentRepository
import app.support.UserSession
import com.facebook.AccessToken
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talberex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.talberex.common.views.InfiniteRecyclerView
import com.talberex.user.views.ProfileActivity
import com.talberex.user.views.SignInActivity
import com.talberex.user.views.UserListActivity
import stubserver.AppDriver
import stubserver.AppUnderTest
import java.time.Duration

/** J8, J10 (documents), J25: like, follow, share, likers and followers, report; the sign-in and sensitive-content gates. */
@RunWith(RobolectricTestRunner::class)
class ReactionsTest {

    /**
     * Gives each test its app and server; server and context are getters, so they read the rule's
     * current values each time.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // AccessToken and UserSession hold static state shared across tests. The sign-in test sets
        // a token and the adult test sets an age, so both are cleared here to keep other tests
        // from seeing them.
        AccessToken.setCurrentAccessToken(null)
        UserSession.setUserAge(0)
    }

    /**
     * With no user, as in the signed-out like test, null is passed on to openDocument.
     */
    private fun open(id: String, user: String? = null) = openDocument(server, id, user)

    private fun page(driver: AppDriver) = documentPage(driver.front)

    /** The row of the page with the author, the title and the like, follow, share and information buttons. */
    private fun description(driver: AppDriver): View {
        // Scrolling to position 0 and settling brings the description row back among the attached
        // children, which are the only ones searched; first throws if none of them is held by a
        // DocumentViewHolder.
        val recycler = page(driver).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recycler.scrollToPosition(0)
        driver.settle()
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { recycler.getChildViewHolder(it) is DocumentViewHolder }
    }

    /** A finger's tap on a button that answers touches (press, then release), as the user's. */
    private fun touch(driver: AppDriver, id: Int) {
        val button = description(driver).findViewById<View>(id)
        val time = SystemClock.uptimeMillis()
        // Both events share the same down time, and the up event is stamped 300 ms later. The main
        // looper is advanced 300 ms after each event, so anything the button posts in between runs
        // before the release and before the next read.
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        driver.settle()
    }

    /**
     * Reads the count as displayed text, so tests compare it with strings such as "1" and "2".
     */
    private fun likes(driver: AppDriver) = description(driver).findViewById<TextView>(R.id.textNumberLikes).text.toString()

    @Test
    fun likeCountsOnTheServerAndASecondTapUndoesIt() {
        val driver = open("d-1", user = "u-cleo")
        // The document starts with one like. The first tap raises both the shown count and the
        // stored nbLikes to 2 and adds the user to likedBy. The second tap brings both back to 1.
        assertEquals("1", likes(driver))
        touch(driver, R.id.buttonLike)
        assertEquals("2", likes(driver))
        assertEquals(2, server.document("d-1").get("nbLikes").asInt)
        assertTrue(server.document("d-1").getAsJsonArray("likedBy").toString().contains("u-cleo"))
        touch(driver, R.id.buttonLike)
        assertEquals("1", likes(driver))
        assertEquals(1, server.document("d-1").get("nbLikes").asInt)
    }

    /**
     * Reads a user's stored followers array as a list of ids, in stored order.
     */
    private fun followers(userId: String) = server.user(userId).getAsJsonArray("followers").map { it.asString }

    @Test
    fun followTheAuthorThenShareTheLink() {
        val driver = open("d-1", user = "u-cleo")
        touch(driver, R.id.buttonAuthorFollow)
        // Settle is given the server-side condition before the exact list is asserted, because the
        // view does not show when the follow request has landed.
        driver.settle { followers("u-ben").contains("u-cleo") }
        assertEquals(listOf("u-cleo"), followers("u-ben"))
        touch(driver, R.id.buttonAuthorFollow)
        driver.settle { followers("u-ben").isEmpty() }
        assertEquals(emptyList<String>(), followers("u-ben"))

        // Share is clicked rather than touched; the chooser is the last intent the driver recorded
        // as leaving the app.
        description(driver).findViewById<View>(R.id.buttonShare).performClick()
        driver.settle { server.document("d-1").get("nbShares").asInt == 1 }
        val chooser = driver.external.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text sits in the inner intent that the chooser wraps under EXTRA_INTENT.
        assertEquals("https://media-app.example/doc?id=d-1", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(1, server.document("d-1").get("nbShares").asInt)
    }

    /** The rows of the user list in front. */
    private fun rows(driver: AppDriver): List<View> {
        val recycler = driver.front.findViewById<RecyclerView>(R.id.recyclerView)
        // Only children that contain a personName view count as rows, so other children of the
        // list are left out.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.filter { it.findViewById<View>(R.id.personName) != null }
    }

    @Test
    fun likersListFollowsFromARowAndOpensAProfile() {
        val driver = open("d-1", user = "u-cleo")
        description(driver).findViewById<View>(R.id.textNumberLikes).performClick()
        driver.settle()
        assertEquals(UserListActivity::class.java, driver.front.javaClass)
        // single() fails unless exactly one liker row is shown.
        val row = rows(driver).single()
        assertEquals("Ana Lima", row.findViewById<TextView>(R.id.personName).text.toString())
        row.findViewById<View>(R.id.personButtonSubscribe).performClick()
        driver.settle { followers("u-ana").contains("u-cleo") }
        // Following from the row appends the signed-in user after the follower already stored.
        assertEquals(listOf("u-ben", "u-cleo"), followers("u-ana"))
        // The row's button label must switch to the subscribed string once the follow is done.
        assertEquals(context.getString(R.string.document_author_subscribed), rows(driver).single().findViewById<TextView>(R.id.personButtonSubscribe).text.toString())
        rows(driver).single().performClick()
        driver.settle()
        assertEquals(ProfileActivity::class.java, driver.front.javaClass)
        assertEquals("Ana Lima", driver.front.findViewById<TextView>(R.id.profileName).text.toString())
    }

    @Test
    fun followersOfAUserFromTheProfile() {
        // Reaches the profile through a deep link rather than through open, with onboarding done
        // and a user signed in.
        val driver = AppDriver().onboarded().signedInAs(server, "u-cleo").launch("talberex://user/u-ana")
        driver.front.findViewById<View>(R.id.profileSubtitle).performClick()
        driver.settle()
        assertEquals(UserListActivity::class.java, driver.front.javaClass)
        assertEquals(listOf("Ben Okoro"), rows(driver).map { it.findViewById<TextView>(R.id.personName).text.toString() })
    }

    @Test
    fun theNextPageOfLikersStartsAfterTheLastOneShown() {
        // Twenty-five new users are added to the server and set as the document's likers,
        // replacing its likedBy and nbLikes, so the list needs more than one page.
        val likers = JsonArray()
        for (n in 1..25) {
            val user = JsonObject().apply { addProperty("id", "u-fan$n"); addProperty("displayName", "Fan $n"); add("followers", JsonArray()) }
            server.array("users").add(user)
            likers.add("u-fan$n")
        }
        server.document("d-1").add("likedBy", likers)
        server.document("d-1").addProperty("nbLikes", 25)
        val driver = open("d-1", user = "u-cleo")
        description(driver).findViewById<View>(R.id.textNumberLikes).performClick()
        driver.settle()
        val recycler = driver.front.findViewById<InfiniteRecyclerView>(R.id.recyclerView)
        val adapter = recycler.adapter as app.adapters.PersonAdapter
        // The first page holds 20 items. Scrolling to the last adapter position makes the infinite
        // list load more, and the result must be all 25 ids in order, with no repeat or gap, for
        // the next page to have started after the last one shown.
        assertEquals(20, adapter.items.size)
        recycler.scrollToPosition(adapter.itemCount - 1)
        driver.settle { adapter.items.size > 20 }
        assertEquals((1..25).map { "u-fan$it" }, adapter.items.map { it.id })
    }

    @Test
    fun reportADocumentWithAReasonOfTheConfiguration() {
        val driver = open("d-1", user = "u-cleo")
        description(driver).findViewById<View>(R.id.buttonInformation).performClick()
        driver.settle()
        // The information sheet is a dialog. Tapping report and then the reason field opens a
        // second dialog, whose texts are the reason labels in their configured order.
        val sheet = driver.dialog()!!.window!!.decorView
        sheet.findViewById<View>(R.id.buttonReportContent).performClick()
        sheet.findViewById<View>(R.id.textReason).performClick()
        driver.settle()
        val reasons = driver.dialog()!!.window!!.decorView
        assertEquals(listOf("Spam or advertising", "Nudity", "Violence", "Not the author's work"), driver.texts(reasons))
        // sendReport is given the sheet, an option key and a comment; afterwards the reason field
        // shows the label for that key.
        sendReport(driver, sheet, "nudity", "Not for everyone")
        assertEquals("Nudity", sheet.findViewById<TextView>(R.id.textReason).text.toString())
        driver.settle { server.array("feedback").size() > 0 }
        val report = server.array("feedback").single().asJsonObject
        // The single stored feedback entry must carry the type, document id, option key, comment
        // and reporting user, in that field order.
        assertEquals(listOf("DOC", "d-1", "nudity", "Not for everyone", "u-cleo"),
            listOf("type", "id", "option", "comment", "user").map { report.get(it).asString })
    }

    @Test
    fun signedOutLikeAsksToSignInThenLikesOnceSignedIn() {
        // Signed out, a like opens the alert instead of liking, and the server's likedBy keeps
        // only its one existing id.
        val driver = open("d-1")
        description(driver).findViewById<View>(R.id.buttonLike).performClick()
        driver.settle()
        assertTrue(driver.screenTexts().contains(context.getString(R.string.modal_alert_like_title)))
        assertEquals(listOf("u-ana"), server.document("d-1").getAsJsonArray("likedBy").map { it.asString })

        // A current access token is in place before the sign-in screen opens; the after-hook
        // clears it again.
        AccessToken.setCurrentAccessToken(AccessToken("fb-dan"))
        driver.dialog()!!.findViewById<View>(R.id.buttonDialogSignin).performClick()
        driver.settle()
        val signIn = driver.front
        assertEquals(SignInActivity::class.java, signIn.javaClass)
        signIn.findViewById<View>(R.id.notConnectedSignUpButton).performClick()
        // Idling the main looper lets the work posted by the first click run before the accept
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        signIn.findViewById<View>(R.id.buttonAccept).performClick()
        // Once the sign-in screen finishes, the pending like goes through. likedBy gains the new
        // user after the existing one, and the page shows 2.
        driver.settle { signIn.isFinishing }
        driver.settle { server.document("d-1").getAsJsonArray("likedBy").size() == 2 }
        assertEquals(listOf("u-ana", "u-dan"), server.document("d-1").getAsJsonArray("likedBy").map { it.asString })
        assertEquals("2", likes(driver))
    }

    @Test
    fun adultDocumentIsCoveredForUsersUnder18() {
        server.document("d-1").addProperty("isAdult", true)
        val driver = open("d-1", user = "u-cleo")
        // The cover is a child fragment of the page, found by a fixed tag. With no age set, it
        // offers the set-age button.
        val cover = page(driver).childFragmentManager.findFragmentByTag("DialogSensitiveContent")
        assertNotNull(cover)
        assertEquals(context.getString(R.string.modal_sensitive_content_button_set_age),
            cover!!.requireView().findViewById<TextView>(R.id.buttonDialogSensitive).text.toString())

        // The document is fetched, blocking, through the repository from Koin to test the age rule
        // directly. At age 17 the adult document cannot be viewed, and at 18 it can. A copy with
        // isAdult false can also be viewed at 18.
        val document = runBlocking { KoinContextHandler.get().get<DocumentRepository>().getDocument("d-1") }
        UserSession.setUserAge(17)
        assertFalse(UserSession.canView(document))
        UserSession.setUserAge(18)
        assertTrue(UserSession.canView(document))
        assertTrue(UserSession.canView(document.copy(isAdult = false)))
    }
}
