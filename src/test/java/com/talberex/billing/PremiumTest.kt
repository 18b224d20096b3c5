/*
 * Drives the paywall of premium document d-7 in Robolectric against the stub server. Each test
 * opens the document from the home screen, signed in or not, then checks the offers, the consent
 * dialog, the billing client's answer, and what reaches the server's receipts and user records.
 * BillingClient.store sets the store's behaviour for one test and is cleared after it. The
 * companion's purchase builds the purchases that store returns.
 */
package com.talberex.billing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.api.DocumentRepository
import app.document.detail.DocumentHandler
import app.support.PlayerController
import app.support.UiAction
import app.upload.BaseActivity
import com.google.android.exoplayer2.ui.PlayerView
import com.talberex.R
import com.talberex.document.views.DocumentSwitchActivity
import com.talberex.document.views.FullScreenPortraitVideoActivity
import com.talberex.home.activities.MainActivity
import legal.CguaDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubserver.AppDriver
import stubserver.AppUnderTest

/** J20: the paywall of a premium document, its offers, the consent and the purchase. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    /**
     * Provides the running app and its stub server. server and context are getters, so they are
     * read again on each access.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context get() = RuntimeEnvironment.getApplication()

    /** A store behind the billing stand-in, set by these tests only: it sells and holds what they say. */
    private class TestStore(private val sells: Boolean, private val owned: List<Purchase>) : BillingClient.Store {
        // Every purchases query returns the same owned list, whatever the sku type.
        override fun purchases(skuType: String): List<Purchase> = owned
        // With sells false, buy returns null. Otherwise it returns a purchase built by the
        // companion's purchase, with token token-bought.
        override fun buy(details: SkuDetails): Purchase? = if (sells) purchase(details.sku, "token-bought") else null
    }

    @After
    fun stop() {
        // Clears the store so that the next test starts without one, as the tests that set none
        // expect.
        BillingClient.store = null
    }

    /** From the home screen, opens the premium document as a deep link to it does (its page, which finds it premium). */
    private fun openPaywall(user: String? = null): AppDriver {
        // Onboarded, so the launch lands on the home screen; a user id, when given, is signed in
        // on the stub server before the launch.
        val driver = AppDriver().onboarded()
        user?.let { driver.signedInAs(server, it) }
        driver.launch()
        (driver.front as BaseActivity).navigateTo(UiAction.OpenItem("d-7"))
        // Waits until the paywall is in front and its progress view is gone, which is when the
        // offers have been built.
        driver.settle { it.front is PremiumDocumentActivity && it.front.findViewById<View>(R.id.progressContent).visibility == View.GONE }
        return driver
    }

    private fun offers(driver: AppDriver): List<Button> {
        // A screen without the features layout has no offers. Only Button children count as
        // offers.
        val features = driver.front.findViewById<LinearLayout>(R.id.premiumViewFeatures) ?: return emptyList()
        return (0 until features.childCount).map { features.getChildAt(it) }.filterIsInstance<Button>()
    }

    /** Taps an offer, then gives the consent and confirms. */
    private fun buy(driver: AppDriver, offer: Int) {
        // offer is an index into offers; an index past the end of the list throws.
        offers(driver)[offer].performClick()
        driver.settle { legal(it) != null }
        // Both boxes are ticked before the confirm button is pressed, because the terms box alone
        // leaves it disabled.
        val view = legal(driver)!!.requireView()
        view.findViewById<CheckBox>(R.id.checkTerms).performClick()
        view.findViewById<CheckBox>(R.id.checkMajority).performClick()
        view.findViewById<Button>(R.id.buttonDialog).performClick()
    }

    /**
     * Null while no CguaDialogFragment sits in frameLegalDialog.
     */
    private fun legal(driver: AppDriver) =
        (driver.front as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frameLegalDialog) as? CguaDialogFragment

    /**
     * Receipts the server has stored; a missing array counts as none.
     */
    private fun receipts() = server.data().getAsJsonArray("receipts")?.map { it.asJsonObject } ?: emptyList()

    /**
     * Reads the user's subscribed flag from the server's data.
     */
    private fun subscribed(user: String) = server.user(user).get("subscribed").asBoolean

    @Test
    fun paywallShowsTheOffersThenTheConsentThenTheStoreAnswersUnpaid() {
        val driver = openPaywall()
        assertEquals(PremiumDocumentActivity::class.java, driver.front.javaClass)
        val texts = driver.screenTexts()
        assertTrue(texts.containsAll(listOf("Talberex Premium", "All the premium stories and videos", "Terms of sale")))
        // the price templates filled from the store's details: plain price, intro price, free trial
        assertEquals(listOf("€4.99 / month\nCancel at any time", "€0.99 / month for 1 month\nthen €4.99 / month",
            "7 days free\nthen €39.99 / year"), offers(driver).map { it.text.toString() })

        // Index 0 is the plain monthly offer.
        offers(driver)[0].performClick()
        driver.settle { legal(it) != null }
        val consent = legal(driver)!!.requireView()
        val confirm = consent.findViewById<Button>(R.id.buttonDialog)
        consent.findViewById<CheckBox>(R.id.checkTerms).performClick()
        // With only the terms ticked, confirm stays disabled; it needs the majority box too.
        assertFalse(confirm.isEnabled)
        consent.findViewById<CheckBox>(R.id.checkMajority).performClick()
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // Waits for the alert that replaces the consent.
        driver.settle { it.dialog() != null }

        // no store here: the purchase can't be made, the consent is gone and nothing reached the server
        assertNull(legal(driver))
        // The code is BILLING_UNAVAILABLE because this test sets no store.
        assertTrue(driver.screenTexts().containsAll(listOf(context.getString(R.string.modal_alert_in_app_error_title),
            "Code: ${BillingClient.BillingResponseCode.BILLING_UNAVAILABLE}")))
        assertTrue(receipts().isEmpty())

        // behind the offers the video plays its preview; a tap on it opens it full screen
        assertEquals("d-7", PlayerController.url)
        // A player is attached to the preview view.
        assertTrue(driver.front.findViewById<PlayerView>(R.id.playerView).player != null)
        // The alert is dismissed before the play button is tapped.
        driver.dialog()!!.dismiss()
        driver.front.findViewById<View>(R.id.playButton).performClick()
        // nextStartedActivity takes the intent off the queue of started activities.
        assertEquals(FullScreenPortraitVideoActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun closingTheConsentStartsNoPurchase() {
        // This store would sell, so a receipt would appear if closing the consent had started a
        // purchase.
        BillingClient.store = TestStore(sells = true, owned = emptyList())
        val driver = openPaywall("u-ana")
        // Index 2 is the free-trial yearly offer.
        offers(driver)[2].performClick()
        driver.settle { legal(it) != null }
        legal(driver)!!.requireView().findViewById<View>(R.id.imageClose).performClick()
        // Settles with no condition so that pending work runs before the checks.
        driver.settle()
        assertNull(legal(driver))
        assertNull(driver.dialog())
        assertTrue(receipts().isEmpty())
    }

    @Test
    fun purchaseThatFailsTheSignatureCheckIsRefused() {
        BillingClient.store = TestStore(sells = true, owned = emptyList())
        val driver = openPaywall("u-ana")
        // Index 1 is the intro-price offer.
        buy(driver, 1)
        driver.settle()
        // the store completed it, but its signature can't be checked against the app's key: no receipt, no success
        assertEquals(PremiumDocumentActivity::class.java, driver.front.javaClass)
        assertNull(driver.dialog())
        assertTrue(receipts().isEmpty())
        assertFalse(subscribed("u-ana"))
    }

    @Test
    fun purchaseTheStoreHoldsIsSentThenMainAndTheDocumentOpensStraight() {
        // sells is false, so the only way to get a receipt is the purchase the store already
        // holds.
        BillingClient.store = TestStore(sells = false, owned = listOf(purchase("com.talberex.monthly.regular", "token-held")))
        val driver = openPaywall("u-ana")
        // Nothing is tapped: the held purchase is handled once the paywall has loaded.
        driver.settle { it.dialog() != null }
        assertTrue(driver.screenTexts().contains(context.getString(R.string.modal_alert_in_app_success_title)))
        // Exactly one receipt, which pairs the signed-in user with the held token.
        assertEquals(listOf("u-ana" to "token-held"), receipts().map { it.get("user").asString to it.get("token").asString })
        assertTrue(subscribed("u-ana"))

        // button1 is the alert's positive button.
        driver.dialog()!!.findViewById<Button>(android.R.id.button1).performClick()
        // Runs the main looper's pending tasks, so the start of MainActivity gets queued.
        shadowOf(Looper.getMainLooper()).idle()
        // peekNextStartedActivity leaves the intent in the queue, unlike nextStartedActivity.
        val main = shadowOf(context).peekNextStartedActivity()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // MainActivity starts as a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        driver.settle()
        assertEquals(MainActivity::class.java, driver.front.javaClass)

        // now subscribed, the premium document opens as any other
        val document = runBlocking { KoinContextHandler.get().get<DocumentRepository>().getDocument("d-7") }
        DocumentHandler(document, "").openDocument(driver.front)
        // Opening the document now starts DocumentSwitchActivity instead of the paywall.
        assertEquals(DocumentSwitchActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun documentWithoutProductShowsTheErrorAndNoOffer() {
        // Removes the first of the server's products before the paywall loads.
        server.data().getAsJsonArray("products").remove(0)
        val driver = openPaywall()
        assertEquals(PremiumDocumentActivity::class.java, driver.front.javaClass)
        assertTrue(driver.screenTexts().contains(context.getString(R.string.modal_alert_in_app_error_title)))
        assertTrue(offers(driver).isEmpty())
        // The progress view is hidden even though loading ended with an error.
        assertEquals(View.GONE, driver.front.findViewById<View>(R.id.progressContent).visibility)
    }

    companion object {
        /** A purchase as the store signs it; the signature is one that the app's key did not make. */
        fun purchase(sku: String, token: String) = Purchase(
            "{\"orderId\":\"GPA.$token\",\"packageName\":\"com.talberex\",\"productId\":\"$sku\"," +
                "\"purchaseTime\":1797336000000,\"purchaseState\":0,\"purchaseToken\":\"$token\",\"autoRenewing\":true}",
            "c2lnbmVkIGJ5IGFub3RoZXIga2V5"
        )
    }
}
