/*
 * Runs the onboarding screen: a muted, looping background video sits behind a pager of onboarding
 * pages, and the sign-in actions on those pages either launch SignInActivity or skip straight to
 * MainActivity. onCreate builds the player and sizes the video view to twice the screen width. It
 * then shifts the view sideways as the pager scrolls, so the video pans across the pages. The
 * pager content stays hidden until PlayerEventListener reports the first rendered frame. Each
 * sign-in launch uses request code 42, and onDestroy detaches and releases the player that
 * onCreate created.
 */
package com.talberex.home.activities

import adapters.OnBoardingPagerAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewpager.widget.ViewPager
import app.api.ConfigurationRepository
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.talberex.R
import com.talberex.user.views.SignInActivity
import app.di.ViewIds
import kotlin.math.roundToInt
import org.koin.android.ext.android.inject
import app.support.AnalyticsTracker
import timber.log.Timber
import app.upload.BaseActivity

class OnBoardingActivity : BaseActivity() {

    /**
     * Finishing after starting MainActivity removes onboarding from the back stack, so Back on the
     * main screen does not return here.
     */
    private fun navigateToMain() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
    }

    override fun getScreenName() = "OnBoarding"

    private val configManager: ConfigurationRepository by inject()

    /**
     * Assigned in onCreate and released in onDestroy; being lateinit, reading it before onCreate
     * runs would throw.
     */
    private lateinit var player: SimpleExoPlayer

    /**
     * When the first video frame is drawn, this swaps the spinner for the pager content and the
     * Next button.
     */
    private val playerListener = PlayerEventListener {
        findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
        findViewById<Group>(ViewIds.groupContent).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.buttonNext).visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying data for request 42 moves on to MainActivity; cancelled or
        // data-less results leave the user on the pages to choose another option.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK && data != null) {
            Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_TOKEN"))
            AnalyticsTracker.logEvent("Clicked", "Onboarding_Signin_Success")
            navigateToMain()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actvity_onboarding)

        // Create a default TrackSelector
        val bandwidthMeter = DefaultBandwidthMeter.Builder(applicationContext).build()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(applicationContext, videoTrackSelectionFactory)

        // Create player
        player = SimpleExoPlayer.Builder(applicationContext).setTrackSelector(trackSelector).build()
        val userAgent = Util.getUserAgent(applicationContext, resources.getString(R.string.app_name))
        // Connect and read timeouts are both 8000 ms, and the bandwidth meter observes transfers
        // so it can inform the adaptive track selection.
        val dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter)
            .setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true)
        val dataSourceFactory2 = DefaultDataSourceFactory(applicationContext, bandwidthMeter, dataSourceFactory)
        val factory = ProgressiveMediaSource.Factory(dataSourceFactory2)
        val cachedConfig = configManager.getCachedConfiguration()
        // Falls back to a fixed video address when there is no cached configuration or it has no
        // onboarding video URL.
        val url = cachedConfig?.urlVideoOnboarding ?: "https://cdn.example/img/onboarding-mobile.mp4"
        val mediaSource = factory.createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        player.prepare(mediaSource)

        // Hook the player and view
        val playerView = findViewById<PlayerView>(ViewIds.exoPlayer)
        playerView.player = player
        // Muted and without controls, the video serves only as a looping backdrop.
        player.volume = 0F
        playerView.setControllerAutoShow(false)
        playerView.useController = false
        playerView.hideController()
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.playWhenReady = true
        player.addAnalyticsListener(playerListener)
        // Hidden until playerListener sees the first rendered frame, so the page text never shows
        // over an empty player.
        findViewById<Group>(ViewIds.groupContent).visibility = View.GONE

        // Adapt size
        val displayMetrics = resources.displayMetrics
        // The video view becomes twice the screen width, and animOffset is a third of that width.
        // For example, a 1080 px screen gives a 2160 px view and a 720 px offset.
        val pctVideo = 2F
        val screenWidth = displayMetrics.widthPixels * pctVideo
        val animOffset = screenWidth / 3
        val layoutParams = playerView.layoutParams as ConstraintLayout.LayoutParams

        layoutParams.width = screenWidth.roundToInt()
        playerView.layoutParams = layoutParams
        // Posted so the starting offset is applied after the new layout params. This offset
        // matches what onPageScrolled gives page 0 at rest.
        playerView.post {
            playerView.translationX = animOffset
        }

        // Attach pager
        val pager = findViewById<ViewPager>(ViewIds.viewPager)

        val config = configManager.getConfiguration()
        // Any action string other than the five listed is treated as skip and goes straight to
        // MainActivity without signing in.
        val adapter = OnBoardingPagerAdapter(applicationContext, config) { action ->
            when (action) {
                "google" -> {
                    AnalyticsTracker.logEvent("Clicked", "Onboarding_Signin_Google")
                    startActivityForResult(SignInActivity.createIntent(applicationContext, false, "login", connectGoogle = true), 42)
                }
                "facebook" -> {
                    AnalyticsTracker.logEvent("Clicked", "Onboarding_Signin_Facebook")
                    startActivityForResult(SignInActivity.createIntent(applicationContext, false, "login", connectFacebook = true), 42)
                }
                "apple" -> {
                    AnalyticsTracker.logEvent("Clicked", "Onboarding_Signin_Apple")
                    startActivityForResult(SignInActivity.createIntent(applicationContext, false, "login", connectApple = true), 42)
                }
                "email" -> {
                    AnalyticsTracker.logEvent("Clicked", "Onboarding_Signup_Email")
                    startActivityForResult(SignInActivity.createIntent(applicationContext, false, "register"), 42)
                }
                "login" -> {
                    AnalyticsTracker.logEvent("Clicked", "Onboarding_Signin_Email")
                    startActivityForResult(SignInActivity.createIntent(applicationContext, false, "login"), 42)
                }
                else -> {
                    // Skip
                    AnalyticsTracker.logEvent("Clicked", "Onboarding_Signin_Skip")
                    navigateToMain()
                }
            }
        }

        pager.adapter = adapter

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // A zero or above-one offset counts as a fully settled page, so pctSlide becomes
                // 1. Otherwise pctSlide is the fraction scrolled toward the next page.
                val pctSlide = if (positionOffset == 0f || positionOffset > 1f) 1f else positionOffset
                // While scrolling, pct is the page being approached; when settled, it is the
                // current page.
                val pct = if (pctSlide < 1f) position + 1 else position

                // With animOffset 720, the video sits at 720 on page 0, 360 halfway to page 1, 0
                // on page 1, -360 halfway to page 2 and -720 on page 2. Any later page also stays
                // at -720.
                val translation = when (pct) {
                    0 -> animOffset * pctSlide
                    1 -> animOffset - animOffset * pctSlide
                    else -> -(animOffset * pctSlide)
                }

                findViewById<View>(ViewIds.exoPlayer).translationX = translation
                Timber.tag("OnBoarding").d("$pct - $pctSlide - $positionOffsetPixels => $translation")
            }

            override fun onPageSelected(position: Int) {
                // The Next arrow shows only at positions 0 and 1, so it disappears from the third
                // page on.
                findViewById<ImageView>(ViewIds.buttonNext).visibility = if (position < 2) View.VISIBLE else View.GONE
            }
        })

        findViewById<ImageView>(ViewIds.buttonNext).setOnClickListener {
            // Moves one page forward with animation, which drives onPageScrolled and so pans the
            // video as a swipe would.
            findViewById<ViewPager>(ViewIds.viewPager).apply { setCurrentItem(currentItem + 1, true) }
        }
    }

    override fun onDestroy() {

        // The view is detached before release so it no longer refers to the released player.
        val playerView = findViewById<PlayerView>(ViewIds.exoPlayer)
        playerView.player = null

        // Release player
        player.playWhenReady = false
        // Unregistering first means the view-updating callback is no longer attached when the
        // player is released.
        player.removeAnalyticsListener(playerListener)
        player.release()

        super.onDestroy()
    }

    /**
     * Adapts AnalyticsListener's onRenderedFirstFrame event into a plain callback, calling it each
     * time the player reports a rendered first frame.
     */
    class PlayerEventListener(private val callback: () -> Unit) : AnalyticsListener {
        override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
            callback()
        }
    }
}
