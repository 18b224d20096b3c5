/*
 * Robolectric tests for document video. Each test installs VideoDevice first and releases the
 * shared PlayerController afterwards, so no player outlives its test. Tests launch the app by deep
 * link or through openDocument and wait for the backdrop image to be hidden, which they take as
 * the sign that the video has drawn. They then inspect the controller's player, the PlayerViews
 * bound to it, and the settings sheets shown as dialogs. The helpers tapText, sheetTexts and
 * fullScreen read dialog texts, tap a label or its clickable parent, and open the full-screen
 * activity. The server's stored document shows the reported watch time and views.
 */
package com.talberex.document.views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ImageView
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.home.sections.StickyHeaderLayout
import com.talberex.common.views.WebViewActivity
import com.talberex.home.activities.OnBoardingActivity
import app.support.PlayerController
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.R as ExoR
import com.talberex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.AppDriver
import stubserver.AppUnderTest
import stubserver.VideoDevice

/** J7 (video): a document's video inline, full screen, its settings and tracks, and the watch time it reports. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VideoDevice.SurfaceViewWithSurface::class])
class VideoTest {

    /**
     * Gives each test its app and server; server is a getter that reads the rule's current value.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server

    @Before
    fun installVideoDevice() {
        // Runs before each test, so the video device is set up before any launch builds a player.
        VideoDevice.install()
    }

    @After
    fun stop() {
        // PlayerController holds the player statically, so it is released here to keep one test's
        // player out of the next.
        PlayerController.release()
    }

    private fun page(driver: AppDriver) = documentPage(driver.front)

    /**
     * The page's still image; the tests treat its GONE visibility as the sign that the video has
     * drawn a frame.
     */
    private fun backdrop(driver: AppDriver): ImageView = page(driver).requireView().findViewById(R.id.backdrop)

    @Test
    fun documentVideoPlaysInPlaceAndReportsItsWatchTime() {
        val driver = AppDriver().onboarded().launch("talberex://document/d-3")
        // The still gives way to the video once its first frame is drawn
        driver.settle { backdrop(it).visibility == View.GONE }
        assertEquals(View.GONE, backdrop(driver).visibility)
        // The controller's player must be the one bound to the page's PlayerView, loaded from the
        // server's m3u8 playlist, set to play and out of the idle state.
        val player = PlayerController.player!!
        assertEquals(server.baseUrl() + "media/video.m3u8", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertSame(player, page(driver).requireView().findViewById<PlayerView>(R.id.playerView).player)
        assertTrue(player.playWhenReady && player.playbackState != Player.STATE_IDLE)
        // The page counts a view, and the watch time goes to the server while the video plays
        driver.settle { (server.document("d-3").get("timeWatched")?.asInt ?: 0) > 0 }
        val stored = server.document("d-3")
        assertTrue(stored.get("timeWatched").asInt > 0)
        assertTrue(stored.get("nbViews").asInt > 60)
    }

    @Test
    fun reportingThePlayingVideoKeepsTheOpenSheetWhileItsWatchTimeIsSent() {
        val driver = openDocument(server, "d-3", user = "u-ana")
        driver.settle { backdrop(it).visibility == View.GONE }
        page(driver).requireView().findViewById<View>(R.id.buttonInformation).performClick()
        driver.settle()
        val sheet = driver.dialog()!!.window!!.decorView
        sheet.findViewById<View>(R.id.buttonReportContent).performClick()
        // A watch time is sent, and its answer updates the document, while the sheet is open
        val watched = { server.document("d-3").get("timeWatched")?.asInt ?: 0 }
        val before = watched()
        driver.settle { watched() > before }
        driver.settle()
        // The sheet must still show the document's tags after that answer has updated the
        // document.
        assertEquals(listOf("sea", "whales"), driver.texts(sheet.findViewById(R.id.layoutTags)))
        sheet.findViewById<View>(R.id.textReason).performClick()
        driver.settle()
        sendReport(driver, sheet, "nudity", "Not for everyone")
        assertEquals("Nudity", sheet.findViewById<TextView>(R.id.textReason).text.toString())
        driver.settle { server.array("feedback").size() > 0 }
        val report = server.array("feedback").single().asJsonObject
        assertEquals(listOf("d-3", "nudity", "Not for everyone", "u-ana"),
            listOf("id", "option", "comment", "user").map { report.get(it).asString })
    }

    /**
     * Searches depth first for the first TextView whose text equals the label. If that view has no
     * click listener, its parent is clicked instead, since the label sits inside a clickable row.
     * The !! fails the test when no such text exists.
     */
    private fun tapText(root: View, text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        (find(root)?.let { if (it.hasOnClickListeners()) it else it.parent as View })!!.performClick()
    }

    /**
     * Returns an empty list when no dialog is showing, so waits on it keep checking rather than
     * throwing.
     */
    private fun sheetTexts(driver: AppDriver): List<String> = driver.dialog()?.window?.decorView?.let { driver.texts(it) } ?: emptyList()

    /** Opens the page's full screen once its video plays. */
    private fun fullScreen(driver: AppDriver): FullScreenPortraitVideoActivity {
        // Waits for the inline video before tapping the full-screen button, then returns the
        // activity once it is in front.
        driver.settle { backdrop(it).visibility == View.GONE }
        page(driver).requireView().findViewById<View>(R.id.exo_fullscreen).performClick()
        driver.settle { it.front is FullScreenPortraitVideoActivity }
        return driver.front as FullScreenPortraitVideoActivity
    }

    @Test
    fun fullScreenPlaysTheSameVideoAndGivesItBack() {
        val driver = AppDriver().onboarded().launch("talberex://document/d-3")
        val full = fullScreen(driver)
        val player = PlayerController.player!!
        // The full screen uses the same player instance, still set to play, and hides its own
        // full-screen button.
        assertSame(player, full.findViewById<PlayerView>(R.id.playerView).player)
        assertTrue(player.playWhenReady)
        assertEquals(View.GONE, full.findViewById<View>(R.id.exo_fullscreen).visibility)

        // Back: the page holds the same player, where it was
        driver.settle { player.currentPosition > 1000 }
        val position = player.currentPosition
        full.findViewById<View>(R.id.buttonBack).performClick()
        driver.settle()
        assertTrue(driver.front is DocumentSwitchActivity)
        assertSame(player, page(driver).requireView().findViewById<PlayerView>(R.id.playerView).player)
        assertTrue(player.currentPosition >= position)
    }

    @Test
    fun qualitySheetPinsARenditionAndAutoLetsThePlayerChooseAgain() {
        val driver = AppDriver().onboarded().launch("talberex://document/d-3")
        val full = fullScreen(driver)
        // Mapped track info is null until tracks are known. The first renderer's index is used as
        // the video renderer for overrides, and groups re-reads the track groups on each call.
        driver.settle { PlayerController.trackSelector.currentMappedTrackInfo != null }
        val video = PlayerController.renderers[0].rendererIndex
        val groups = { PlayerController.trackSelector.currentMappedTrackInfo!!.getTrackGroups(video) }

        full.findViewById<View>(R.id.buttonVideoSettings).performClick()
        driver.settle { sheetTexts(it).contains("Quality") }
        // The full screen's sheet has one entry more than the page's: the video information
        // switch.
        assertEquals(listOf("Quality", "Help", "Display video information"), sheetTexts(driver))
        tapText(driver.dialog()!!.window!!.decorView, "Quality")
        driver.settle { sheetTexts(it).contains("Auto") }
        // The stand-in's one rendition (320x180) under its label, after "Auto"
        assertEquals(listOf("Auto", "240p"), sheetTexts(driver))
        // Choosing a rendition closes the sheet and sets a selection override on the video
        // renderer's track groups.
        tapText(driver.dialog()!!.window!!.decorView, "240p")
        driver.settle { it.dialog() == null }
        assertTrue(PlayerController.trackSelector.parameters.hasSelectionOverride(video, groups()))

        // The sheet again: "240p" is the checked one; "Auto" drops the override
        full.findViewById<View>(R.id.buttonVideoSettings).performClick()
        driver.settle { sheetTexts(it).contains("Quality") }
        tapText(driver.dialog()!!.window!!.decorView, "Quality")
        driver.settle { sheetTexts(it).contains("Auto") }
        // The rows are found by going two parents up from one trackName view; check finds a row by
        // its label and returns the visibility of its check mark.
        val rows = (driver.dialog()!!.window!!.decorView.findViewById<View>(R.id.trackName).parent.parent as ViewGroup)
        val check = { name: String -> (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.trackName).text == name }.findViewById<View>(R.id.check).visibility }
        // With the override set, the pinned rendition is checked and Auto is not; choosing Auto
        // then removes the override.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(check("Auto"), check("240p")))
        tapText(driver.dialog()!!.window!!.decorView, "Auto")
        driver.settle { it.dialog() == null }
        assertFalse(PlayerController.trackSelector.parameters.hasSelectionOverride(video, groups()))
    }

    @Test
    fun debugOverlayShowsTheVideosFormatOnceSwitchedOnAndStaysOn() {
        val driver = AppDriver().onboarded().launch("talberex://document/d-3")
        var full = fullScreen(driver)
        // A lambda, so each call reads from the current full, which is reassigned for the second
        // full screen.
        val overlay = { full.findViewById<View>(R.id.debugVideoView) }
        assertEquals(View.GONE, overlay().visibility)
        full.findViewById<View>(R.id.buttonVideoSettings).performClick()
        driver.settle { sheetTexts(it).contains("Quality") }
        // The switch is toggled and the sheet dismissed without choosing any row.
        driver.dialog()!!.window!!.decorView.findViewById<Switch>(R.id.switchDisplayVideoInformation).performClick()
        driver.dialog()!!.dismiss()
        // The overlay fills in at the player's next event: here the user pauses it
        full.findViewById<View>(ExoR.id.exo_pause).performClick()
        driver.settle { full.findViewById<TextView>(R.id.debugCurrentResolution).text.isNotEmpty() }
        assertEquals(View.VISIBLE, overlay().visibility)
        // The resolution and the codec label are taken from the playing video's format.
        assertEquals("320x180", full.findViewById<TextView>(R.id.debugCurrentResolution).text.toString())
        assertTrue(full.findViewById<TextView>(R.id.debugVideo).text.startsWith("AVC"))

        // The choice is kept: the next full screen shows the overlay from the start
        full.findViewById<View>(R.id.buttonBack).performClick()
        driver.settle()
        // A new full-screen activity; the overlay must turn visible without the switch being
        // touched again.
        full = fullScreen(driver)
        full.findViewById<View>(ExoR.id.exo_pause).performClick()
        driver.settle { overlay().visibility == View.VISIBLE }
        assertEquals("320x180", full.findViewById<TextView>(R.id.debugCurrentResolution).text.toString())
    }

    @Test
    fun pageVideoSettingsOpenTheQualitySheetAndTheHelpPage() {
        val driver = AppDriver().onboarded().launch("talberex://document/d-3")
        driver.settle { backdrop(it).visibility == View.GONE }
        // The page shows its own settings button once the video plays.
        val settings = driver.front.findViewById<View>(R.id.buttonVideoSettings)
        assertEquals(View.VISIBLE, settings.visibility)
        settings.performClick()
        driver.settle { sheetTexts(it).contains("Quality") }
        // One audio track and no subtitles: no "Audio and subtitles"
        assertEquals(listOf("Quality", "Help"), sheetTexts(driver))
        tapText(driver.dialog()!!.window!!.decorView, "Quality")
        driver.settle { sheetTexts(it).contains("Auto") }
        assertEquals(listOf("Auto", "240p"), sheetTexts(driver))
        driver.dialog()!!.dismiss()

        // The same button opens the sheet again after the dismiss above.
        settings.performClick()
        driver.settle { sheetTexts(it).contains("Help") }
        tapText(driver.dialog()!!.window!!.decorView, "Help")
        driver.settle { it.front is WebViewActivity }
        // Help opens WebViewActivity with the server's contact page URL under the extra_url key.
        assertEquals(server.baseUrl() + "pages/contact", driver.front.intent.getStringExtra("extra_url"))
    }

    @Test
    fun homeHeaderPlaysItsVideoMutedOverItsImage() {
        val driver = AppDriver().onboarded().launch()
        // Finds the first StickyHeaderLayout in the front activity's view tree, depth first.
        fun header(): StickyHeaderLayout? {
            fun find(view: View): StickyHeaderLayout? = when (view) {
                is StickyHeaderLayout -> view
                is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
                else -> null
            }
            return find(driver.front.window.decorView)
        }
        // Waits until the controller's url holds the document id and its player is playing.
        driver.settle { PlayerController.url == "d-3" && PlayerController.player?.isPlaying() == true }
        val player = PlayerController.player!!
        assertEquals(server.baseUrl() + "media/video.m3u8", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // A volume of 0 means the header plays muted.
        assertEquals(0f, player.volume)
        // The first child of ViewPager2 is its internal RecyclerView, whose position 0 is the
        // first header page.
        val pages = header()!!.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        val first = pages.findViewHolderForAdapterPosition(0)!!.itemView
        assertSame(player, first.findViewById<PlayerView>(R.id.playerView).player)
        // Its first frame drawn, the page's image fades out
        driver.settle { first.findViewById<View>(R.id.image).alpha == 0f }
        assertEquals(0f, first.findViewById<View>(R.id.image).alpha)
    }

    @Test
    fun onboardingShowsItsPagesOnceItsVideoDrawsItsFirstFrame() {
        // Without onboarded(), the onboarding activity comes first; its player loads the
        // onboarding mp4 from the server.
        val driver = AppDriver().launch()
        val onBoarding = driver.front as OnBoardingActivity
        val player = onBoarding.findViewById<PlayerView>(R.id.exoPlayer).player!!
        assertEquals(server.baseUrl() + "media/onboarding.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The content and the next button must be shown, and the progress hidden, once the video
        // has drawn its first frame.
        driver.settle { onBoarding.findViewById<View>(R.id.groupContent).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, onBoarding.findViewById<View>(R.id.groupContent).visibility)
        assertEquals(View.VISIBLE, onBoarding.findViewById<View>(R.id.buttonNext).visibility)
        assertEquals(View.GONE, onBoarding.findViewById<View>(R.id.progress).visibility)
    }
}
