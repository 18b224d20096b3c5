/*
 * Drives MainActivity's home feed under Robolectric. Each test first edits the rule's server data
 * or the app's shared preferences, then launches through AppDriver and checks the views, the
 * intents that taps record and the values the server stores afterwards. home() marks the user
 * onboarded and, unless tips are wanted, marks the three tab tips seen so no tip covers the feed.
 * section() finds one feed section by a title it shows. until() awaits background work, and
 * nextStarted() reads a started activity's intent from Robolectric's record without running that
 * screen.
 */
package com.talberex.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di2.AppPreferences
import com.talberex.R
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
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.talberex.common.models.Document
import com.talberex.common.views.WebViewActivity
import com.talberex.document.views.DocumentSwitchActivity
import com.talberex.home.activities.SectionListActivity
import com.talberex.user.views.ProfileActivity
import java.time.Duration
import template.CommunityFragment
import template.MobileTemplateFragment
import template.OrganisationFragment

/** J4: the home feed of MainActivity, its tabs, "see all", the tips, the popup and the rating prompt. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    /**
     * The rule gives each test its own app and server, so edits to the server data stay inside one
     * test.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    /**
     * A getter rather than a stored value, so every access reads the server the rule holds at that
     * moment.
     */
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The app's own preference file, found by the name AppPreferences declares, so flags written
     * here are the ones the app reads.
     */
    private fun prefs() = context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)

    /** Starts the app as a returning user who has seen the tips, and waits for the home tab's sections. */
    private fun home(driver: AppDriver = AppDriver(), tips: Boolean = false): AppDriver {
        // Marks the user onboarded so the splash does not route to the onboarding screen.
        driver.onboarded()
        if (!tips) {
            // commit() writes synchronously, so the flags are stored before launch() starts the
            // app that reads them.
            prefs().edit().putBoolean("onboarding_the_explorers", true).putBoolean("onboarding_community", true)
                .putBoolean("onboarding_organization", true).commit()
        }
        // launch() is expected to return once the home tab's sections are on screen, as the
        // helper's comment says.
        return driver.launch()
    }

    /**
     * The feed's sections are the children of the first child of mainView, not of mainView itself.
     */
    private fun sections(driver: AppDriver): ViewGroup =
        (driver.front.findViewById<ViewGroup>(R.id.mainView)).getChildAt(0) as ViewGroup

    /** The section view whose title is this text. */
    private fun section(driver: AppDriver, title: String): ViewGroup {
        val root = sections(driver)
        // Matches the first section whose texts contain the title anywhere, so a section that
        // merely mentions it would match too; first() throws NoSuchElementException when no
        // section does, which fails the test.
        return (0 until root.childCount).map { root.getChildAt(it) as ViewGroup }.first { driver.texts(it).contains(title) }
    }

    /**
     * idleFor moves the main looper's clock forward 100 ms and runs every task due by then,
     * including delayed posts such as animations.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Each call consumes one recorded start; it returns null when nothing was started, which the
     * !! at the call sites turns into a test failure.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Runs the main looper until the condition holds (background work gets time), at most 10 s. */
    private fun until(condition: () -> Boolean) {
        // The loop does not fail on timeout; the assertion that follows each until() reports the
        // failure.
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            // The sleep gives background threads, such as network calls to the server, real time
            // to finish, while idle() runs their results posted to the main looper.
            Thread.sleep(10)
        }
    }

    private fun recycler(view: View): RecyclerView = view.findViewById(R.id.recyclerView)

    private fun bottomTab(driver: AppDriver, id: Int) = driver.front.findViewById<View>(id).performClick()

    private fun toolbarTitle(driver: AppDriver) = driver.front.findViewById<TextView>(R.id.toolbarTitle).text.toString()

    /**
     * Reads the count from the server's data, so a test sees a view the app reported, not what the
     * screen shows.
     */
    private fun nbViews(id: String) = server.document(id).get("nbViews").asInt

    @Test
    fun homeTabShowsTheSectionsOfItsPage() {
        // a video watched in part shows how far, on a bar longer than 100
        server.document("d-3").addProperty("progress", 150)
        // With progress 150 and totalDuration 600, the bar is expected to keep both raw numbers as
        // its progress and max, a quarter filled, rather than rescaling them to percent.
        server.document("d-3").addProperty("totalDuration", 600)
        val driver = home()
        assertEquals(MainActivity::class.java, driver.front.javaClass)
        val texts = driver.screenTexts()
        // Passing the title as the assertion message makes a failure name the missing section.
        for (title in listOf("Latest discoveries", "Article of the week", "Explorers to follow", "News", "Photos", "Videos",
                "Around the world", "Activity", "Lists and contests", "Worth reading")) {
            assertTrue(title, texts.contains(title))
        }
        // the highlight header shows its documents, a premium document carries its label
        assertTrue(texts.contains("Whales off the coast"))
        // The premium label is looked up only inside Latest discoveries, so a label elsewhere on
        // the page would not pass this check.
        assertTrue(driver.texts(section(driver, "Latest discoveries")).contains(context.getString(R.string.home_section_premium)))
        // The first card of the Videos row is the one expected to carry d-3's progress and
        // duration set above.
        val progress = recycler(section(driver, "Videos")).getChildAt(0).findViewById<ProgressBar>(R.id.videoProgress)
        assertEquals(600, progress.max)
        assertEquals(150, progress.progress)
    }

    @Test
    fun documentTapReachesTheDocumentScreen() {
        // Signed in, so the document tap is not stopped by a sign-in prompt.
        val driver = home(AppDriver().signedInAs(server, "u-ana"))
        recycler(section(driver, "Latest discoveries")).getChildAt(0).performClick()
        val intent = nextStarted()!!
        assertEquals(DocumentSwitchActivity::class.java.name, intent.component!!.className)
        // The intent carries the tapped document and the id of the section it came from, here the
        // server's s-latest.
        assertEquals("d-1", intent.getParcelableExtra<Document>("extra_document")!!.id)
        assertEquals("s-latest", intent.getStringExtra("extra_search_id"))
    }

    @Test
    fun personTapOpensTheProfile() {
        val driver = home()
        // Child 1 is the second person in the row, which the server data gives as u-ben.
        recycler(section(driver, "Explorers to follow")).getChildAt(1).performClick()
        val intent = nextStarted()!!
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)
        assertEquals("u-ben", intent.getStringExtra("extra_user_id"))
    }

    @Test
    fun seeAllOpensTheSectionListAndPagesIt() {
        // a section of 25 documents: the home page gives its first 12, the list the others page after page
        val ids = server.data().getAsJsonArray("documents").let { documents ->
            (1..20).map { n ->
                val copy = server.document("d-1").deepCopy()
                // Each copy of d-1 gets its own id and title, so the twenty can be told apart and
                // checked in order.
                copy.addProperty("id", "d-page$n")
                copy.addProperty("title", "Peak $n")
                // Appending to the documents array makes the copies findable by id; the next step
                // also lists them in the section.
                documents.add(copy)
                "d-page$n"
            }
        }
        // s-latest starts with five documents, so after the twenty are added it holds 25.
        ids.forEach { server.find("sections", "s-latest").getAsJsonArray("documents").add(it) }
        val driver = home()
        val latest = section(driver, "Latest discoveries")
        // The home page shows at most 12 of the 25 documents in the section's row.
        assertEquals(12, recycler(latest).adapter!!.itemCount)
        latest.findViewById<View>(R.id.buttonViewAll).performClick()
        // settle() waits until "see all" has brought SectionListActivity to the front.
        driver.settle()
        val list = driver.front as SectionListActivity
        assertEquals("Latest discoveries", list.title)
        // near the end of the 12 it has, the list asks for the documents after the last one
        val adapter = recycler(list.window.decorView).adapter as app.home.SectionAdapter
        // The list starts with the 12 it was handed; scrolling near their end asks for the 13
        // after the last one, in one or more pages, until all 25 are held.
        until { adapter.getDocuments().size == 25 }
        // The five seeded documents come first in section order, then the twenty copies in the
        // order they were appended, so pages neither drop nor repeat items.
        assertEquals(listOf("d-1", "d-2", "d-3", "d-4", "d-7") + ids, adapter.getDocuments().map { it.id })
    }

    @Test
    fun sectionDeepLinkOpensTheSectionList() {
        AppDriver().onboarded()
        // Launching straight on the section link skips the home feed; the list's title only
        // appears once the section has loaded, hence the wait.
        val driver = AppDriver().launch("talberex://section/s-reading")
        val list = driver.front as SectionListActivity
        until { list.title == "Worth reading" }
        assertEquals("Worth reading", list.title)
        val adapter = recycler(list.window.decorView).adapter as app.home.SectionAdapter
        // s-reading lists d-4 before d-1 in the server data, and the list keeps that order.
        assertEquals(listOf("d-4", "d-1"), adapter.getDocuments().map { it.id })
    }

    @Test
    fun bannerOpensItsDocumentAndCountsAView() {
        // The count is read before launch, so any view recorded while the app starts is also
        // counted in the comparison.
        val before = nbViews("d-4")
        val driver = home()
        section(driver, "Article of the week").findViewById<View>(R.id.buttonSection).performClick()
        val intent = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The view is sent after the tap while WebViewActivity is starting, so the test polls the
        // server until the count rises by one.
        until { nbViews("d-4") == before + 1 }
        assertEquals(before + 1, nbViews("d-4"))
    }

    @Test
    fun bottomNavigationSwitchesTabsAndBackReturnsHome() {
        val driver = home()
        val main = driver.front as MainActivity
        // Tabs swap the fragment held in R.id.layout; the fragment's page text loads
        // asynchronously, hence the waits.
        bottomTab(driver, R.id.community)
        until { driver.screenTexts().contains("From the community") }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is CommunityFragment)
        assertEquals(context.getString(R.string.community_page_title), toolbarTitle(driver))
        bottomTab(driver, R.id.organisation)
        until { driver.screenTexts().contains("Our projects") }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is OrganisationFragment)
        // Back from the organisation tab goes to home, not to the community tab opened before it.
        main.onBackPressed()
        until { driver.screenTexts().contains("Latest discoveries") }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is MobileTemplateFragment)
        assertEquals(context.getString(R.string.app_name), toolbarTitle(driver))
        // Back on the home tab leaves the app: MainActivity finishes.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun scrollingFadesTheToolbarInAndReTapScrollsToTop() {
        val driver = home()
        val main = driver.front as MainActivity
        val toolbar = main.findViewById<View>(R.id.toolbar)
        // At the top of the feed the toolbar background is fully transparent.
        assertEquals(0, toolbar.background.alpha)
        val feed = main.findViewById<MainTemplateView>(R.id.mainView)
        // Scrolling 400 pixels down is expected to make the background at least partly opaque.
        feed.scrollTo(0, 400)
        idle()
        assertTrue(toolbar.background.alpha > 0)
        // Tapping the explorers tab while the feed is scrolled brings scrollY back to 0.
        bottomTab(driver, R.id.explorers)
        idle()
        assertEquals(0, feed.scrollY)
    }

    @Test
    fun eachTabShowsItsTipOnce() {
        // (the tab opened at the start is not yet on screen when its fragment checks, so its tip waits for a tap)
        val driver = home(tips = true)
        val main = driver.front as MainActivity
        val community = context.getString(R.string.onboarding_tab_community_title)
        val explorers = context.getString(R.string.onboarding_tab_explorers_title)
        bottomTab(driver, R.id.community)
        until { driver.screenTexts().contains(community) }
        assertTrue(driver.screenTexts().contains(community))
        // The flag is already true while the tip is still on screen, so it is written when the tip
        // is shown, not when it is dismissed.
        assertTrue(prefs().getBoolean("onboarding_community", false))
        // The tip's button dismisses it; the next assertion checks that its text is gone.
        main.findViewById<View>(R.id.buttonDialogOnboarding).performClick()
        idle()
        assertFalse(driver.screenTexts().contains(community))
        bottomTab(driver, R.id.explorers)
        until { driver.screenTexts().contains(explorers) }
        assertTrue(driver.screenTexts().contains(explorers))
        main.findViewById<View>(R.id.buttonDialogOnboarding).performClick()
        // back on the community tab, its tip does not come again
        bottomTab(driver, R.id.community)
        until { driver.screenTexts().contains("From the community") }
        // The stored flag keeps the community tip from appearing a second time.
        assertFalse(driver.screenTexts().contains(community))
    }

    @Test
    fun serverPopupShowsAndItsButtonFollowsTheLink() {
        val popup = JsonObject()
        popup.addProperty("id", "pop-1")
        popup.addProperty("title", "Winter contest")
        popup.addProperty("description", "Send your best snow picture")
        popup.addProperty("cta", "Take part")
        popup.addProperty("link", "talberex://section/s-reading")
        // The popup is put in the configuration before launch, so the app reads it during
        // start-up.
        server.data().getAsJsonObject("configuration").add("popup", popup)
        val driver = home(AppDriver().signedInAs(server, "u-ana"))
        until { driver.screenTexts().contains("Winter contest") }
        assertTrue(driver.screenTexts().containsAll(listOf("Winter contest", "Send your best snow picture", "Take part")))
        // The server writes nbViews and viewedBy onto the same JsonObject added here, so the test
        // polls that object for the view the app reports.
        until { popup.has("nbViews") }
        assertEquals(1, popup.get("nbViews").asInt)
        // The viewer recorded is the signed-in user the test launched as.
        assertEquals("u-ana", popup.getAsJsonArray("viewedBy")[0].asString)
        driver.front.findViewById<View>(R.id.buttonDialog).performClick()
        // The button follows the popup's section link, which opens SectionListActivity, and the
        // popup closes.
        val intent = nextStarted()!!
        assertEquals(SectionListActivity::class.java.name, intent.component!!.className)
        idle()
        assertFalse(driver.screenTexts().contains("Winter contest"))
    }

    @Test
    fun ratingPromptAfterAPostAndItsNeverButton() {
        // The flag is set as if a post had just been made, which makes the prompt due at this
        // start.
        prefs().edit().putBoolean("should_display_rating_dialog", true).commit()
        val driver = home()
        until { driver.dialog() != null }
        assertTrue(driver.screenTexts().contains(context.getString(R.string.modal_rating_title)))
        (driver.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertTrue(prefs().getBoolean("never_display_rating_dialog", false))
        assertEquals(null, driver.dialog())
        // the next start asks no more
        val again = AppDriver().launch()
        assertEquals(MainActivity::class.java, again.front.javaClass)
        assertEquals(null, again.dialog())
    }

    @Test
    fun configuredOpeningTabOpensFirst() {
        // openingTab FOUNDATION makes MainActivity open on the organisation tab instead of home.
        server.data().getAsJsonObject("configuration").addProperty("openingTab", "FOUNDATION")
        val driver = home()
        val main = driver.front as MainActivity
        until { driver.screenTexts().contains("Our projects") }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is OrganisationFragment)
        assertEquals(context.getString(R.string.organisation_page_title), toolbarTitle(driver))
        // this tab's toolbar is opaque
        assertEquals(255, main.findViewById<View>(R.id.toolbar).background.alpha)
    }

    @Test
    fun unknownSectionShowsTheError() {
        AppDriver().onboarded()
        // s-none matches no section on the server, so loading it fails.
        val driver = AppDriver().launch("talberex://section/s-none")
        assertEquals(SectionListActivity::class.java, driver.front.javaClass)
        // The wait ends once the error's button text is on screen.
        until { driver.screenTexts().contains(context.getString(R.string.error_button)) }
        assertTrue(driver.screenTexts().contains(context.getString(R.string.error_button)))
    }

    @Test
    fun missingHomePageShowsTheErrorAndItsRetryLoadsIt() {
        // find() returns the page object itself, so the same object can be put back later.
        val page = server.find("homepages", "MOBILE_TALBEREX")
        // With the home page removed, the home feed shows its error with a retry action in a
        // snackbar.
        server.data().getAsJsonArray("homepages").remove(page)
        val driver = home()
        val error = context.getString(R.string.error_button)
        assertTrue(driver.screenTexts().contains(error))
        server.data().getAsJsonArray("homepages").add(page)
        // The retry action uses the Material library's own snackbar_action id.
        val retry = driver.front.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        // The page was re-added before the tap, so the retry reloads it and the sections appear.
        retry.performClick()
        until { driver.screenTexts().contains("Latest discoveries") }
        assertTrue(driver.screenTexts().contains("Latest discoveries"))
    }
}
