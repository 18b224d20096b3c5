package com.talberex.document.views

import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.document.lists.DocumentDetailFragment
import app.support.PlayerController
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.talberex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.AppDriver
import stubserver.StubServer
import stubserver.VideoDevice

/** J7 (video): a document's video inline, full screen, its settings and tracks, and the watch time it reports. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VideoDevice.SurfaceViewWithSurface::class])
class VideoTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
        AppDriver.pointAppAt(server)
        VideoDevice.install()
        org.robolectric.shadows.ShadowLog.stream = System.out
        timber.log.Timber.plant(timber.log.Timber.DebugTree())
    }

    @After
    fun stop() {
        PlayerController.release()
        server.stop()
        stopKoin()
    }

    private fun page(driver: AppDriver): DocumentDetailFragment {
        val pager = driver.front.findViewById<ViewPager>(R.id.viewPager)
        return pager.adapter!!.instantiateItem(pager, pager.currentItem) as DocumentDetailFragment
    }

    private fun backdrop(driver: AppDriver): ImageView = page(driver).requireView().findViewById(R.id.backdrop)

    @Test
    fun documentVideoPlaysInPlaceAndReportsItsWatchTime() {
        val driver = AppDriver().onboarded().launch("talberex://document/d-3")
        // The still gives way to the video once its first frame is drawn
        driver.settle { backdrop(it).visibility == View.GONE }
        assertEquals(View.GONE, backdrop(driver).visibility)
        val player = PlayerController.player!!
        assertEquals(server.baseUrl() + "media/video.m3u8", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertSame(player, page(driver).requireView().findViewById<PlayerView>(R.id.playerView).player)
        assertTrue(player.playWhenReady && player.playbackState != Player.STATE_IDLE)
        // The page counts a view, and the watch time goes to the server while the video plays
        driver.settle { (server.document("d-3").get("timeWatched")?.asInt ?: 0) > 0 }
        val stored = server.document("d-3")
        println("STORED $stored")
        assertTrue(stored.get("timeWatched").asInt > 0)
        assertTrue(stored.get("nbViews").asInt > 60)
    }
}
