/*
 * Exercises contest d-6 end to end against the stub server. The tests cover its three tabs, voting
 * from a submission's page, the sign-in prompt for visitors, posting a picture as a submission,
 * and an ended contest. `openContest` reaches the contest screen from the home feed. Tests then
 * read the tabs through `tab`, which finds each tab's fragment by class, and `rows`, which
 * flattens a tab's adapter into headers and document ids so whole orders can be compared.
 * `contestDate` shifts the contest's dates on the server before the app loads it, which decides
 * whether the top is open or the contest has ended. Submission pages are entered through `tapRow`
 * or `openFromTop` and left through `backToTop`.
 */
package com.talberex.contest

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.contest.ContestSubmissionsFragment
import app.contest.ContestTopFragment
import app.contest.ContestWinnerFragment
import app.contest.DocumentListAdapter
import app.contest.ListItem
import app.di2.AppPreferences
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talberex.R
import com.talberex.camera.CameraPostActivity
import com.talberex.camera.UploadService
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.document.views.DocumentSwitchActivity
import com.talberex.document.views.documentPage
import com.talberex.user.views.EditProfileTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream

/** J19: a contest's page (submissions, top, winners), voting from a submission's page, and participating. */
@RunWith(RobolectricTestRunner::class)
class ContestTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Sets one of the contest d-6's dates this many days from now. */
    private fun contestDate(key: String, days: Int) =
        server.document("d-6")!!.addProperty(key, StubServer.date(System.currentTimeMillis() + days * 86400000L))

    /** Starts the app and taps the contest d-6 in the home feed's "Lists and contests". */
    private fun openContest(user: String?): AppDriver {
        // Passing null leaves the app signed out, for the visitor test.
        val driver = AppDriver().onboarded()
        user?.let { driver.signedInAs(server, it) }
        // `commit` writes the flag synchronously, so it is already stored when `launch` starts the
        // app.
        context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE).edit()
            .putBoolean("onboarding_the_explorers", true).commit()
        driver.launch()
        // The home feed's sections are the children of the first child of mainView; the one whose
        // texts include "Lists and contests" holds the contest.
        val sections = driver.front.findViewById<ViewGroup>(R.id.mainView).getChildAt(0) as ViewGroup
        val section = (0 until sections.childCount).map { sections.getChildAt(it) as ViewGroup }
            .first { driver.texts(it).contains("Lists and contests") }
        // The second row (index 1) of that section is tapped. The wait ends only when
        // ContestActivity is in front and its submissions fragment exists.
        section.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        return driver.settle { it.front is ContestActivity && tab<Fragment>(it, 0) != null }
    }

    private fun pager(driver: AppDriver) = driver.front.findViewById<ViewPager>(R.id.viewPager)

    /**
     * `position` indexes the three fragment classes: 0 submissions, 1 top, 2 winners. The result
     * is null until the activity is in front and that fragment is added, so it can be used inside
     * settle conditions. The cast is unchecked, so callers must ask for the class that matches the
     * position.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> tab(driver: AppDriver, position: Int): T? =
        (driver.front as? ContestActivity)?.supportFragmentManager?.fragments?.firstOrNull {
            it.javaClass == listOf(ContestSubmissionsFragment::class.java, ContestTopFragment::class.java, ContestWinnerFragment::class.java)[position]
        } as T?

    private fun list(fragment: Fragment): RecyclerView = fragment.requireView().findViewById(R.id.recyclerView)

    /**
     * A header becomes "# " plus its title and a document becomes its id, so a tab's content
     * compares as one list of strings.
     */
    private fun rows(fragment: Fragment): List<String> = (list(fragment).adapter as DocumentListAdapter).items.map {
        when (it) {
            is ListItem.SectionItem -> "# " + it.title
            is ListItem.DocumentItem -> it.document.id
        }
    }

    /** Taps the row of this document in the tab's list. */
    private fun tapRow(fragment: Fragment, id: String) {
        val recyclerView = list(fragment)
        // The list is measured and laid out at 1080 by 4000 px so rows far down get view holders.
        // `findViewHolderForAdapterPosition` only finds laid-out holders. The position comes from
        // `rows`, so headers count toward it.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 4000)
        recyclerView.findViewHolderForAdapterPosition(rows(fragment).indexOf(id))!!.itemView.performClick()
    }

    /**
     * The ids in the document's "votedBy" array on the stub server.
     */
    private fun votes(id: String) = server.document(id)!!.getAsJsonArray("votedBy").map { it.asString }

    private fun page(driver: AppDriver) = documentPage(driver.front)

    /**
     * The vote button lives in the document page fragment of the submission screen in front.
     */
    private fun voteButton(driver: AppDriver): Button = page(driver).requireView().findViewById(R.id.buttonVote)

    /** Taps a submission in the top tab and waits for its page's vote button. */
    private fun openFromTop(driver: AppDriver, id: String): Button {
        tapRow(tab<ContestTopFragment>(driver, 1)!!, id)
        // Waits for the submission page with its vote button shown, then checks that the page was
        // opened for that document through "extra_document".
        driver.settle { it.front is DocumentSwitchActivity && voteButton(it).visibility == View.VISIBLE }
        assertEquals(id, driver.front.intent.getParcelableExtra<com.talberex.common.models.Document>("extra_document")!!.id)
        return voteButton(driver)
    }

    /** Goes back from a submission's page and waits for the contest's top to load again. */
    private fun backToTop(driver: AppDriver, expected: List<String>) {
        // The submission activity is kept so the wait can require both its destruction and the top
        // tab's reload into the expected order.
        val submission = driver.front
        submission.onBackPressed()
        driver.settle { submission.isDestroyed && rows(tab<ContestTopFragment>(it, 1)!!) == expected }
        assertEquals(expected, rows(tab<ContestTopFragment>(driver, 1)!!))
    }

    @Test
    fun contestFromTheHomeFeedShowsItsSubmissionsInSectionsAndTheTopByVotes() {
        val driver = openContest("u-ana")
        assertEquals("Best wildlife shot", driver.front.findViewById<TextView>(R.id.contestTitle).text)
        val submissions = tab<ContestSubmissionsFragment>(driver, 0)!!
        driver.settle { rows(submissions).isNotEmpty() }
        // Mine first, then the supported ones, then the others
        assertEquals(listOf("# Your submissions", "d-2", "# Supported submissions", "d-3", "# Submissions", "d-1"), rows(submissions))
        val top = tab<ContestTopFragment>(driver, 1)!!
        driver.settle { rows(top).isNotEmpty() }
        // The top lists every submission, ordered d-3, d-1, d-2.
        assertEquals(listOf("d-3", "d-1", "d-2"), rows(top))
        // A running contest opens on the first tab.
        assertEquals(0, pager(driver).currentItem)
    }

    @Test
    fun voteOnASubmissionReordersTheTopThenTakingItBack() {
        val driver = openContest("u-ana")
        // All three top rows must be present before a submission is opened.
        driver.settle { rows(tab<ContestTopFragment>(it, 1)!!).size == 3 }
        val vote = openFromTop(driver, "d-1")
        // Before voting, the button shows the vote label.
        assertEquals(context.getString(R.string.contest_button_vote), vote.text.toString())
        vote.performClick()
        // The vote reaches the server as the user's id added to "votedBy".
        driver.settle { votes("d-1").contains("u-ana") }
        assertEquals(listOf("u-ana"), votes("d-1"))
        // The first vote in this contest explains itself
        assertNotNull(page(driver).childFragmentManager.findFragmentByTag("CONTEST_VOTE_DIALOG"))
        // d-1 and d-3 have a vote each, in their order of submission
        backToTop(driver, listOf("d-1", "d-3", "d-2"))

        // Reopening d-1 now shows the cancel label. Cancelling empties "votedBy", and the top goes
        // back to its first order.
        val cancel = openFromTop(driver, "d-1")
        assertEquals(context.getString(R.string.contest_button_cancel_vote), cancel.text.toString())
        cancel.performClick()
        driver.settle { votes("d-1").isEmpty() }
        assertEquals(emptyList<String>(), votes("d-1"))
        backToTop(driver, listOf("d-3", "d-1", "d-2"))
    }

    @Test
    fun signedOutVisitorIsAskedToSignInToVoteOrTakePart() {
        // "dateTimeTop" is set five days ahead (5 × 86,400,000 ms from now), so the top is not
        // open yet.
        contestDate("dateTimeTop", 5)
        val driver = openContest(null)
        val submissions = tab<ContestSubmissionsFragment>(driver, 0)!!
        driver.settle { rows(submissions).isNotEmpty() }
        // Until the top opens, anyone can take part: the button asks a visitor to sign in
        val contribute = submissions.requireView().findViewById<View>(R.id.buttonContribute)
        assertEquals(View.VISIBLE, contribute.visibility)
        contribute.performClick()
        // The dialog is looked up by the "SIGNIN_DIALOG" tag in the submissions fragment's parent
        // manager, and must carry the contest reason.
        driver.settle { submissions.parentFragmentManager.findFragmentByTag("SIGNIN_DIALOG") != null }
        val gate = submissions.parentFragmentManager.findFragmentByTag("SIGNIN_DIALOG") as SignInRequiredDialog
        assertEquals(SignInRequiredDialog.SignInReason.CONTEST, gate.reason)
        gate.dismiss()

        // On a submission's page, a visitor's vote brings up the same dialog, this time in the
        // page's child fragment manager, and no vote reaches the server.
        tapRow(submissions, "d-1")
        driver.settle { it.front is DocumentSwitchActivity && voteButton(it).visibility == View.VISIBLE }
        voteButton(driver).performClick()
        driver.settle { page(it).childFragmentManager.findFragmentByTag("SIGNIN_DIALOG") != null }
        assertEquals(SignInRequiredDialog.SignInReason.CONTEST,
            (page(driver).childFragmentManager.findFragmentByTag("SIGNIN_DIALOG") as SignInRequiredDialog).reason)
        assertEquals(emptyList<String>(), votes("d-1"))
    }

    @Test
    fun participatePostsAPictureIntoTheContest() {
        contestDate("dateTimeTop", 5)
        // A 12 by 8 JPEG in the cache directory is set as the Gallery provider's picture. That
        // provider is registered under the MediaStore authority, so the content URI handed back
        // below is answered by it.
        EditProfileTest.Gallery.picture = File(context.cacheDir, "fox.jpg")
        FileOutputStream(EditProfileTest.Gallery.picture).use {
            Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xffe76f51.toInt()) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        Robolectric.setupContentProvider(EditProfileTest.Gallery::class.java, MediaStore.AUTHORITY)
        // The storage permission is granted on the shadow application before the contest opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val driver = openContest("u-ana")
        val contest = driver.front as ContestActivity
        val submissions = tab<ContestSubmissionsFragment>(driver, 0)!!
        driver.settle { rows(submissions).isNotEmpty() }
        // The top hasn't opened yet
        assertEquals(context.getString(R.string.contest_empty_view_top_title),
            tab<ContestTopFragment>(driver, 1)!!.requireView().findViewById<TextView>(R.id.titleEmpty).text.toString())

        // Contribute opens a bottom sheet; its gallery option sends an ACTION_PICK intent, which
        // the driver records as external.
        submissions.requireView().findViewById<View>(R.id.buttonContribute).performClick()
        driver.settle { it.dialog() is BottomSheetDialog }
        (driver.dialog() as BottomSheetDialog).findViewById<View>(R.id.txtGalleryPhoto)!!.performClick()
        driver.settle { it.external.isNotEmpty() }
        val pick = driver.external.last()
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The pick result comes back to the contest activity carrying a media content URI, and the
        // post screen opens.
        shadowOf(contest).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/9")))
        driver.settle { it.front is CameraPostActivity }
        val post = driver.front as CameraPostActivity
        // Robolectric does not run started services, so the test takes the UploadService intent
        // the app started and runs it through `create()` and `startCommand`.
        val upload = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(UploadService::class.java, upload).create().startCommand(0, 1)
        // The contest's items reach 4: the three submissions from before plus the new document,
        // whose id is the last item.
        driver.settle { post.findViewById<View>(R.id.buttonPost).visibility == View.VISIBLE && server.document("d-6")!!.getAsJsonArray("items").size() == 4 }
        // The new document joined the contest once it was made
        val id = server.document("d-6")!!.getAsJsonArray("items").last().asString
        assertEquals("u-ana", server.document(id)!!.get("user").asString)
        assertEquals("d-6", server.document(id)!!.get("contest").asString)

        // A title and a category are filled in before posting; the category row is found by its
        // "Animals" text.
        post.findViewById<EditText>(R.id.textTitle).setText("Fox in the snow")
        post.findViewById<View>(R.id.textCategory).performClick()
        val categories = post.findViewById<ViewGroup>(R.id.categories)
        (0 until categories.childCount).map { categories.getChildAt(it) }.first { driver.texts(it).contains("Animals") }.performClick()
        post.findViewById<View>(R.id.buttonPost).performClick()
        // Posting returns to the same contest activity instance (`===`), whose submissions tab
        // lists the new id first among the user's own.
        driver.settle { it.front === contest && rows(submissions).contains(id) }
        assertEquals("Fox in the snow", server.document(id)!!.get("title").asString)
        assertEquals(listOf("# Your submissions", id, "d-2", "# Supported submissions", "d-3", "# Submissions", "d-1"), rows(submissions))
        // The contest's result intent carries "refresh" set to true.
        assertTrue(shadowOf(contest).resultIntent.getBooleanExtra("refresh", false))
    }

    @Test
    fun endedContestOpensOnItsWinnersWithoutTheVoteButton() {
        // "dateTimeEnd" is set one day back, so the contest has ended and opens on the winners
        // tab, position 2.
        contestDate("dateTimeEnd", -1)
        val driver = openContest("u-ana")
        driver.settle { tab<ContestWinnerFragment>(it, 2) != null }
        assertEquals(2, pager(driver).currentItem)
        val winners = tab<ContestWinnerFragment>(driver, 2)!!
        driver.settle { rows(winners).isNotEmpty() }
        // Only the submissions with votes win
        assertEquals(listOf("d-3"), rows(winners))
        // On a winner's page there is no visible vote button; the extra `settle` lets the page
        // finish loading before that check.
        tapRow(winners, "d-3")
        driver.settle { it.front is DocumentSwitchActivity }
        driver.settle()
        assertFalse(voteButton(driver).visibility == View.VISIBLE)
    }

    @Test
    fun tabsShowTheirDocumentsEachTimeTheyComeBack() {
        // An ended contest fills all three tabs; `expected` is indexed by tab position.
        contestDate("dateTimeEnd", -1)
        val driver = openContest("u-ana")
        val expected = listOf(listOf("# Your submissions", "d-2", "# Supported submissions", "d-3", "# Submissions", "d-1"), listOf("d-3", "d-1", "d-2"), listOf("d-3"))
        // The visit order 1, 0, 1, 2, 0 shows every tab again after leaving it, and each time its
        // rows must match.
        for (position in listOf(1, 0, 1, 2, 0)) {
            pager(driver).currentItem = position
            driver.settle { rows(tab(it, position)!!) == expected[position] }
            assertEquals(expected[position], rows(tab(driver, position)!!))
        }
    }
}
