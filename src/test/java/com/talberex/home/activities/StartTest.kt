/*
 * Checks where the splash screen sends a start: to Main, to sign-in, to onboarding, or it stops on
 * an update dialog or a no-internet message. Each test seeds the onboarding flag, stored
 * credentials or the server configuration, then launches through AppDriver and reads the front
 * activity and what was stored.
 */
package com.talberex.home.activities

import android.content.Context
import app.di2.AppPreferences
import app.support.UserSession
import com.talberex.user.views.SignInActivity
import config.ConfigStore
import com.google.gson.JsonObject
import com.talberex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.AppDriver
import stubserver.AppUnderTest

/** J1: the app starts against the stand-in server and routes from the splash screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The "onboarding" flag makes the splash skip the onboarding screen; commit() stores it before
     * the launch.
     */
    private fun onboarded() =
        context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE).edit().putBoolean("onboarding", true).commit()

    /**
     * Puts the minimum and current Android versions into the configuration the splash reads.
     */
    private fun versions(min: String, current: String) {
        val versions = JsonObject()
        versions.addProperty("min_android_version", min)
        versions.addProperty("current_android_version", current)
        server.data().getAsJsonObject("configuration").add("versions", versions)
    }

    @Test
    fun startReachesMainActivity() {
        onboarded()
        val driver = AppDriver().launch()
        assertEquals(MainActivity::class.java, driver.front.javaClass)
        // The splash is the first activity reached and finishes once it hands over to Main.
        assertTrue(driver.reached.first().isFinishing)
    }

    @Test
    fun signedInStartLoadsTheProfile() {
        onboarded()
        val driver = AppDriver().signedInAs(server, "u-ana").launch()
        assertEquals(MainActivity::class.java, driver.front.javaClass)
        assertEquals("Ana Lima", UserSession.getCurrentUser()?.displayName)
        // The age is read from ConfigStore, so loading the profile also stores it there.
        assertEquals(30, ConfigStore(context).getUserAge())
    }

    @Test
    fun refusedApiKeySignsOutAndAsksToSignIn() {
        onboarded()
        // A token the server does not accept; on launch the session is cleared and sign-in shown.
        ConfigStore(context).setToken("stale-key")
        ConfigStore(context).setUserId("u-ana")
        val driver = AppDriver().launch()
        assertEquals(null, ConfigStore(context).getToken())
        assertEquals(SignInActivity::class.java, driver.front.javaClass)
    }

    @Test
    fun firstRunWithoutUserGoesToOnBoarding() {
        val driver = AppDriver().launch()
        assertEquals(OnBoardingActivity::class.java, driver.front.javaClass)
        // The flag is true after the launch, so showing onboarding sets it.
        assertTrue(context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE).getBoolean("onboarding", false))
    }

    @Test
    fun mandatoryUpdateStopsAtItsDialog() {
        onboarded()
        // A minimum of 99.0.0 is above the app's version, so the splash stays in front with the
        // mandatory dialog.
        versions(min = "99.0.0", current = "99.0.0")
        val driver = AppDriver().launch()
        assertEquals(SplashScreenActivity::class.java, driver.front.javaClass)
        assertTrue(driver.screenTexts().contains(context.getString(R.string.update_mandatory_title)))
    }

    @Test
    fun recommendedUpdateLaterGoesOnToMainActivity() {
        onboarded()
        // The minimum 1.0.0 is met while the current version is higher, so the update is only
        // recommended; the negative button, "later", lets the start go on.
        versions(min = "1.0.0", current = "3.0")
        val driver = AppDriver().launch()
        val dialog = driver.dialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        driver.settle()
        assertEquals(MainActivity::class.java, driver.front.javaClass)
    }

    @Test
    fun noConfigurationShowsNoInternetAndFinishes() {
        onboarded()
        // With the server stopped, the configuration cannot load.
        server.stop()
        val noInternet = context.getString(R.string.error_nointernet_message)
        // The launch waits until the no-internet message is on screen.
        val driver = AppDriver().launch { it.screenTexts().contains(noInternet) }
        assertTrue(driver.screenTexts().contains(noInternet))
        driver.settle()
        // Only the splash was reached, and it is finishing.
        assertEquals(1, driver.reached.size)
        assertTrue(driver.front.isFinishing)
    }
}
