/*
 * One Robolectric test walks from the awards count on my profile to BadgesActivity, an onboarded,
 * signed-in session against the stub server. On the first visit, three dialogs come in order:
 * DIALOG_TUTO, then DIALOG_TUTO_NEXT, then the badge info, each confirmed before the next is read.
 * After that it checks the saved preference flag and the detail dialogs of a held badge and one
 * not held.
 */
package com.talberex.user.badges

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.di2.AppPreferences
import com.talberex.R
import com.talberex.user.views.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.AppDriver
import stubserver.AppUnderTest

/** J16: the badges from my profile: the configuration's badges with mine, the tutorial, levels and progress. */
@RunWith(RobolectricTestRunner::class)
class BadgesTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Finds the dialog fragment by tag and taps its button; the cast and !! throw if no such
     * fragment is shown or its dialog is not created.
     */
    private fun confirm(activity: BadgesActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.findViewById<Button>(R.id.dialogButton).performClick()

    @Test
    fun badgesShowTutorialLevelsAndProgress() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://profile")
        (driver.front as ProfileActivity).findViewById<View>(R.id.profileNumberAwards).performClick()
        driver.settle()
        val badges = driver.front as BadgesActivity
        val grid = badges.findViewById<RecyclerView>(R.id.recyclerViewAwards)
        // The grid shows three badges: Explorer, Photographer and Storyteller.
        assertEquals(3, grid.adapter!!.itemCount)
        assertTrue(driver.screenTexts().containsAll(listOf("Explorer", "Photographer", "Storyteller")))

        // First visit: the two steps of the tutorial, then what badges are
        assertTrue(driver.screenTexts().contains(context.getString(R.string.user_badge_tuto_first)))
        confirm(badges, "DIALOG_TUTO")
        driver.settle()
        assertTrue(driver.screenTexts().contains(context.getString(R.string.user_badge_tuto_second)))
        confirm(badges, "DIALOG_TUTO_NEXT")
        driver.settle()
        assertTrue(driver.screenTexts().contains(context.getString(R.string.user_badge_info)))
        driver.dialog()!!.findViewById<Button>(R.id.closeButton).performClick()
        // Closing the info dialog stores awards_tuto as true in the app's preferences file.
        assertTrue(context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE).getBoolean("awards_tuto", false))

        // A badge of mine with levels: its progress; one I don't have: its description
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Explorer is held at 7 of 10 for its next level; 10 − 7 gives the "3 more" in its text.
        driver.settle { it.screenTexts().contains("7 / 10") }
        assertTrue(driver.screenTexts().containsAll(listOf("Explorer", "Share medias from new places: 3 more for the next level.", "7 / 10")))
        driver.dialog()!!.findViewById<Button>(R.id.closeButton).performClick()
        // A dialog still showing after the close tap is dismissed, so the next dialog() is the one
        // the next tap opens.
        driver.dialog()!!.dismiss()
        // Position 2 is Storyteller, which is not held, so its dialog gives the description
        // instead of progress.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        driver.settle()
        assertTrue(driver.screenTexts().containsAll(listOf("Storyteller", "Write articles that others like.")))
    }
}
