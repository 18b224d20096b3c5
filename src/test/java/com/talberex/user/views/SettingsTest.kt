/*
 * Drives the settings screen in Robolectric against the stub server, opened from the profile menu
 * or from the signed-out sign-in screen. It checks the listed items, the external intents they
 * start, the values kept on the device, the legal web pages, the diagnostic stored on the server,
 * and the per-notification switches shown below Android O. `settingsFromMyProfile` opens the
 * screen for a signed-in user. `get` fetches a page from the server over HTTP, so a test can check
 * what the web view was told to load.
 */
package com.talberex.user.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.talberex.R
import com.talberex.common.views.WebViewActivity
import config.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import storage.AvatarSettings
import stubserver.AppDriver
import stubserver.AppUnderTest
import java.net.HttpURLConnection
import java.net.URL

/** J21: the settings screen, from my profile's menu or the sign-in screen: its items, pages, diagnostic and switches. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The rule supplies the app and its stub server for each test, and the getters below read
     * through it on every access.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Signed in: my profile (its deep link), then Settings in its menu. */
    private fun settingsFromMyProfile(userId: String): AppDriver {
        val driver = AppDriver().onboarded().signedInAs(server, userId).launch("talberex://profile")
        driver.front.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.settings, 0)
        // The logout item's presence marks the screen as built for a signed-in user.
        driver.settle { it.front is SettingsActivity && it.front.findViewById<View>(R.id.textLogout) != null }
        return driver
    }

    private fun AppDriver.click(id: Int) = front.findViewById<View>(id).performClick()

    /**
     * Returns the HTTP status together with the body. The body is read from the error stream when
     * the status is 400 or above.
     */
    private fun get(url: String): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        val status = connection.responseCode
        return status to (if (status < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
    }

    @Test
    fun settingsFromMyProfileMenu() {
        val driver = settingsFromMyProfile("u-ana")
        val texts = driver.screenTexts()
        // The screen lists its items, the app version and this device's key from `ConfigStore`.
        assertTrue(texts.toString(), texts.containsAll(listOf("Settings", "Manage my subscription", "Privacy policy",
            "Send a diagnostic", "Log out", "v2.1.12", ConfigStore(context).getDeviceKey())))

        // Android O and later: the system's notification settings of the app; the store's subscriptions; the store's page
        val before = driver.external.size
        // The three taps each start an external intent, and the driver records them in its
        // `external` list.
        driver.click(R.id.textManageNotifications)
        driver.click(R.id.textManageSubscription)
        driver.click(R.id.textRateApp)
        driver.settle { it.external.size == before + 3 }
        // (the driver takes the intents started at once last first)
        val (store, subscriptions, notifications) = driver.external.drop(before)
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notifications.action)
        assertEquals("com.talberex", notifications.getStringExtra("android.provider.extra.APP_PACKAGE"))
        assertEquals("https://play.google.com/store/account/subscriptions", subscriptions.dataString)
        assertEquals("market://details?id=com.talberex", store.dataString)

        // The video-information switch and the partner code are kept on the device
        val settings = AvatarSettings(context)
        // The switch starts off and is written to `AvatarSettings` as soon as it is clicked.
        assertFalse(settings.getDisplayVideoInfo())
        driver.front.findViewById<SwitchMaterial>(R.id.switchDisplayVideoInformation).performClick()
        assertTrue(settings.getDisplayVideoInfo())
        val code = driver.front.findViewById<EditText>(R.id.editPartnerCode)
        code.setText("PARTNER-7")
        // The partner code is saved only when the editor gets the done action, not as it is typed.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("PARTNER-7", settings.getPartnerCode())

        // Back to the profile, and again: the screen shows what was kept
        driver.front.onBackPressed()
        driver.settle { it.front is ProfileActivity }
        driver.front.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.settings, 0)
        driver.settle { it.front is SettingsActivity && it.front.findViewById<View>(R.id.editPartnerCode) != null }
        assertEquals("PARTNER-7", driver.front.findViewById<EditText>(R.id.editPartnerCode).text.toString())
        assertTrue(driver.front.findViewById<SwitchMaterial>(R.id.switchDisplayVideoInformation).isChecked)
    }

    @Test
    fun signedOutTheLegalPagesOpenInTheAppsWebPage() {
        val driver = AppDriver().onboarded().launch()
        driver.click(R.id.imageProfile)
        driver.settle { it.front is SignInActivity }
        driver.click(R.id.buttonSettings)
        driver.settle { it.front is SettingsActivity && it.front.findViewById<View>(R.id.textLogout) != null }
        // With no session, the logout item is not listed.
        assertFalse(driver.screenTexts().contains("Log out"))

        // Each entry pairs an item with the title of its page and the page's path under the
        // server's base URL.
        for ((id, title, page) in listOf(Triple(R.id.textPrivacy, "Privacy policy", "privacy"),
                Triple(R.id.textTerms, "Terms of use", "terms"), Triple(R.id.textCgua, "Terms of sale", "cgua"),
                Triple(R.id.textFeedback, "Contact us", "contact"), Triple(R.id.textPartners, "Our partners", "partners"))) {
            driver.click(id)
            driver.settle { it.front is WebViewActivity }
            val web = driver.front
            val url = shadowOf(web.findViewById<WebView>(R.id.webview_activity)).lastLoadedUrl
            // The web view was told to load the page from the server.
            assertEquals(server.baseUrl() + "pages/" + page, url)
            assertEquals(title, web.title.toString())
            // The stand-in serves that page (Robolectric's WebView loads and draws nothing)
            val (status, html) = get(url)
            assertEquals(200, status)
            assertTrue(html, html.contains("<h1>$title</h1>"))
            // The cross (the toolbar's home button) closes the page
            shadowOf(web).clickMenuItem(android.R.id.home)
            driver.settle { it.front is SettingsActivity }
            assertTrue(web.isFinishing)
        }
        // A path with no page returns 404.
        assertEquals(404, get(server.baseUrl() + "pages/nothing").first)
    }

    @Test
    fun sendDiagnosticStoresItOnTheServer() {
        val driver = settingsFromMyProfile("u-ana")
        driver.click(R.id.textSendDiagnostic)
        // The array is kept so `settle` can poll its size until the diagnostic arrives.
        val diagnostics = server.data().getAsJsonArray("diagnostics")
        driver.settle { diagnostics.size() == 1 && it.screenTexts().contains("Diagnostic sent, thank you") }
        val stored = diagnostics[0].asJsonObject
        assertEquals("u-ana", stored.get("user").asString)
        assertEquals(ConfigStore(context).getDeviceKey(), stored.get("deviceKey").asString)
        // The diagnostic carries the API URL, the stored user and session, the network and local
        // configuration, the permissions and the local storage values.
        val datas = stored.getAsJsonObject("datas")
        assertEquals(server.baseUrl(), datas.get("ApiUrl").asString)
        assertEquals("u-ana", datas.getAsJsonObject("UserStorage").get("userId").asString)
        assertEquals("key-ana", datas.getAsJsonObject("UserStorage").get("token").asString)
        assertEquals("Ana Lima", datas.getAsJsonObject("UserStorage").getAsJsonObject("user").get("displayName").asString)
        assertEquals(server.baseUrl() + "pages/terms", datas.getAsJsonObject("networkConfiguration").get("termsURL").asString)
        assertEquals(server.baseUrl() + "pages/terms", datas.getAsJsonObject("ConfigurationLocal").get("termsURL").asString)
        assertFalse(datas.getAsJsonObject("permissions").get("CAMERA").asBoolean)
        assertTrue(datas.getAsJsonObject("LocalStorage").has("displayVideoInfo"))
        assertTrue(driver.screenTexts().contains("Diagnostic sent, thank you"))
    }

    /** Below Android O the screen has a switch per notification of the configuration, stored on the server. */
    @Test
    fun notificationSwitchesBeforeAndroidO() {
        // Keeps the real SDK level, to put back afterwards.
        val sdk = Build.VERSION.SDK_INT
        val driver = AppDriver().onboarded().signedInAs(server, "u-ben").launch("talberex://profile")
        try {
            // Android 7.1 (API 25) is faked only while settings opens, so the screen builds the
            // switch layout used below Android O.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
            driver.front.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.settings, 0)
            driver.settle { it.front is SettingsActivity && it.front.findViewById<View>(R.id.textLogout) != null }
        } finally {
            // Restored in `finally`, so later code sees the real level even if opening the screen
            // fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val layout = driver.front.findViewById<LinearLayout>(R.id.layoutSwitchNotifications)
        val switches = (0 until layout.childCount).map { layout.getChildAt(it) as Switch }
        // There is one switch per configured notification. u-ben starts with likes on and new
        // followers off.
        assertEquals(listOf("Likes", "New followers"), switches.map { it.text.toString() })
        assertEquals(listOf(true, false), switches.map { it.isChecked })
        assertEquals(View.GONE, driver.front.findViewById<View>(R.id.textManageNotifications).visibility)
        assertTrue(driver.screenTexts().contains("Notifications"))

        // Turning on new followers must leave likes on. Turning likes off must then leave exactly
        // those two keys on the server.
        switches[1].performClick()
        val notifTel = { server.user("u-ben").getAsJsonObject("notifTel") }
        driver.settle { notifTel().get("follows").asBoolean }
        assertTrue(notifTel().get("follows").asBoolean)
        assertTrue(notifTel().get("likes").asBoolean)
        switches[0].performClick()
        driver.settle { !notifTel().get("likes").asBoolean }
        assertEquals(mapOf("likes" to false, "follows" to true),
            notifTel().entrySet().associate { it.key to it.value.asBoolean })
    }
}
