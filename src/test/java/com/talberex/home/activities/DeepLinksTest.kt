package com.talberex.home.activities

import android.app.ActivityThread
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import com.talberex.R
import com.talberex.common.views.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.AppUnderTest

/**
 * J22: the link forms of `DeepLinkParser` that no area's own test covers, from the start, through the `link` extra
 * and through the launch intent's data; an unknown link leaves the user on Main. (The popup's button, LINK
 * notifications and documents with a `deepLink` are run by HomeFeedTest, NotificationsTest and DocumentReadTest;
 * a push message's link by PushTest.)
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinksTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun tipsSeen() {
        // The tabs' tips were seen
        context.getSharedPreferences(app.di2.AppPreferences.preferencesName, Context.MODE_PRIVATE).edit()
            .putBoolean("onboarding_the_explorers", true).putBoolean("onboarding_community", true)
            .putBoolean("onboarding_organization", true).commit()
    }

    /** Starts the app as Android does for a link opened from outside: the launcher with the link as its data. */
    private fun launchWithData(link: String): AppDriver =
        AppDriver().onboarded().open(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(context, AppDriver.LAUNCHER))

    private fun toolbarTitle(driver: AppDriver) = driver.front.findViewById<TextView>(R.id.toolbarTitle).text.toString()

    /** The activities the start reached after the splash, by class. */
    private fun reached(driver: AppDriver) = driver.reached.drop(1).map { it.javaClass }

    @Test
    fun tabLinksOpenMainOnTheirTab() {
        val home = context.getString(R.string.app_name)
        for ((link, title) in listOf("talberex://navigation/foundation" to context.getString(R.string.organisation_page_title),
                "talberex://navigation/community" to context.getString(R.string.community_page_title),
                "talberex://navigation/the_explorers" to home, "talberex://navigation/profile" to home,
                "talberex://navigation/setting" to home)) {
            val driver = AppDriver().onboarded().launch(link)
            // The splash routes the link once: Main with the link, which opens Main on the tab
            assertEquals(link, listOf(MainActivity::class.java, MainActivity::class.java), reached(driver))
            assertEquals(link, title, toolbarTitle(driver))
        }
        // The same through the launch intent's data, and the web form of the home tab
        val driver = launchWithData("https://media-app.example/inventory")
        assertEquals(listOf(MainActivity::class.java, MainActivity::class.java), reached(driver))
        assertEquals("https://media-app.example/inventory", driver.reached[1].intent.getStringExtra("intentData"))
        assertEquals(home, toolbarTitle(driver))
    }

    @Test
    fun cameraTabLinkAsksASignedOutUserToSignIn() {
        val driver = AppDriver().onboarded().launch("talberex://navigation/camera")
        driver.settle { it.front.javaClass == MainActivity::class.java && it.dialog() != null }
        val dialog: Dialog? = driver.dialog()
        assertNotNull(dialog)
        assertTrue(driver.screenTexts().toString(), driver.screenTexts().contains(context.getString(R.string.modal_alert_post_title)))
    }

    @Test
    fun webLinksThroughTheLaunchData() {
        // …search?section=<id>: the section's list
        var driver = launchWithData("https://media-app.example/search?section=s-reading")
        assertEquals(SectionListActivity::class.java, driver.front.javaClass)
        driver.settle { it.front.title == "Worth reading" }
        assertEquals("Worth reading", driver.front.title)

        // Any other web address: the app's web page on it
        val page = server.baseUrl() + "pages/partners"
        driver = launchWithData(page)
        assertEquals(WebViewActivity::class.java, driver.front.javaClass)
        assertEquals(page, shadowOf(driver.front.findViewById<WebView>(R.id.webview_activity)).lastLoadedUrl)
        assertEquals(context.getString(R.string.app_name), driver.front.title.toString())
    }

    @Test
    fun aLinkThatReachesTheRunningMainIsFollowed() {
        val driver = AppDriver().onboarded().launch()
        val link = Intent(context, MainActivity::class.java).putExtra("link", "talberex://section/s-reading")
        (RuntimeEnvironment.getActivityThread() as ActivityThread).instrumentation.callActivityOnNewIntent(driver.front, link)
        driver.settle { it.front is SectionListActivity }
        assertEquals(SectionListActivity::class.java, driver.front.javaClass)
    }

    @Test
    fun unknownLinksLeaveTheUserOnMain() {
        for (link in listOf("talberex://nowhere/1", "talberex://navigation", "talberex://navigation/moon",
                "https://media-app.example/doc?ref=1")) {
            val driver = AppDriver().onboarded().launch(link)
            assertEquals(link, listOf(MainActivity::class.java), reached(driver))
            assertEquals(link, context.getString(R.string.app_name), toolbarTitle(driver))
        }
        val driver = launchWithData("talberex://document")
        assertEquals(listOf(MainActivity::class.java), reached(driver))
    }
}
