/*
 * Shows a looping splash animation while the remote configuration and, when needed, the
 * subscription price currency are loaded, then sends the user to onboarding, the main screen or an
 * update dialog. onStart launches a coroutine that fetches the currency before loading the
 * configuration, and it registers an animation listener; the coroutine sets configurationReady and
 * the listener sets animationEnded. Whichever side finishes second calls routeToNextScreen. A deep
 * link skips the animation once the configuration loads, a null configuration shows a no-internet
 * snackbar and closes the screen, and onStop ends the billing connection.
 */
package com.talberex.home.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.upload.BaseActivity
import app.billing.BillingRepository
import com.android.billingclient.api.BillingClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import app.api.ConfigurationRepository
import app.support.styleSnackbar
import kotlinx.android.synthetic.main.activity_splashscreen.animationView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import app.di2.AppPreferences
import storage.AvatarSettings
import config.ConfigStore
import update.UpdateChecker
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SplashScreenActivity : BaseActivity() {

    // DI -------------------------------------------------------------------------------------------------------------

    private val configRepository by inject<ConfigurationRepository>()
    private val sessionStore by inject<ConfigStore>()
    private val currencyStore by inject<AvatarSettings>()
    private val updateChecker by inject<UpdateChecker>()
    private val billingManager by inject<BillingRepository>()

    // State ----------------------------------------------------------------------------------------------------------

    private var animationEnded = false
    /**
     * Set only by the coroutine when the configuration loads; together with animationEnded it
     * makes routing wait for both the load and one full animation cycle.
     */
    private var configurationReady = false

    override fun getScreenName(): String {
        return "Splashscreen"
    }

    // Lifecycle ------------------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        // Looping is what makes onAnimationRepeat fire; the first repeat marks the end of one full
        // cycle.
        animationView.loop(true)
    }

    override fun onStart() {
        super.onStart()

        val bundle = intent.extras
        val link = bundle?.getString("link")

        // fetchCurrency runs first, so any wait for the billing state also delays the
        // configuration load.
        lifecycleScope.launch {
            fetchCurrency()
            val model = configRepository.loadConfiguration()

            // If user is opening app from a deep link, wait for the config to be loaded
            if (link != null && model != null) {
                // Deep-link launches route right after the load, without waiting for the
                // animation.
                animationView.cancelAnimation()
                routeToNextScreen(link)
                return@launch
            }

            animationView.visibility = View.VISIBLE
            animationView.playAnimation()
            if (model != null) {
                configurationReady = true;
                if (animationEnded) {
                    routeToNextScreen(link)
                }
            } else {
                configurationReady = false;
                // Show error
                Snackbar.make(window.decorView, getString(R.string.error_nointernet_message), Snackbar.LENGTH_LONG).styleSnackbar(R.color.cherry).show()
                // Keeps the screen open for four seconds so the long snackbar can be read before
                // the activity closes.
                delay(4000)
                finish()
            }
        }

        // The listener removes itself on the first repeat, so this side can trigger routing at
        // most once per registration.
        animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: Animator?) {
                super.onAnimationRepeat(animation)
                animationView.removeAllAnimatorListeners()
                animationEnded = true
                if (configurationReady) {
                    routeToNextScreen(link)
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Closes the billing connection that fetchCurrency may have opened; if the screen stops
        // before routing, the next onStart runs the whole sequence again.
        billingManager.endConnection()
        animationView.cancelAnimation()
    }

    // Helpers --------------------------------------------------------------------------------------------------------

    private fun showMandatoryUpdateDialog() {

        val viewMarketIntent = Intent(Intent.ACTION_VIEW).apply {
            data =  Uri.parse("https://play.google.com/store/apps/details?id=com.talberex")
            setPackage("com.android.vending")
        }

        AlertDialog.Builder(this, R.style.WhiteDialog)
                .setTitle(getString(R.string.update_mandatory_title))
                .setMessage(getString(R.string.update_mandatory_message))
                .setCancelable(false)
                .setPositiveButton(R.string.update_mandatory_button) { dialog, _ ->
                    dialog.dismiss()
                }
                .setOnDismissListener(DialogInterface.OnDismissListener {
                    // The dialog cannot be cancelled and its only button just dismisses it, so
                    // every way out opens the store listing and the user never reaches the app
                    // from here.
                    startActivity(viewMarketIntent)
                }).create().show()
    }

    private fun showRecommendedUpdateDialog(intent: Intent) {

        val viewMarketIntent = Intent(Intent.ACTION_VIEW).apply {
            data =  Uri.parse("https://play.google.com/store/apps/details?id=com.talberex")
            setPackage("com.android.vending")
        }

        AlertDialog.Builder(this, R.style.WhiteDialog)
                .setTitle(getString(R.string.update_recommended_title))
                .setMessage(getString(R.string.update_recommended_message))
                .setCancelable(true)
                .setPositiveButton(R.string.update_recommended_button_update) { dialog, _ ->
                    startActivity(viewMarketIntent)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.update_recommanded_button_later) { dialog, _ ->
                    startAndFinish(intent)
                    dialog.dismiss()
                }
                .setOnDismissListener(DialogInterface.OnDismissListener {
                    // The "later" button has already called startAndFinish, so this check stops a
                    // second launch; after the "update" button the activity is not finishing, so
                    // the main screen is opened here as well.
                    if (!isFinishing) {
                        startAndFinish(intent)
                    }
                }).create().show()
    }

    private fun startAndFinish(intent: Intent) {
        startActivity(intent)
        finish()
    }

    private suspend fun fetchCurrency() {

        // Without Play services an empty currency is stored and billing is skipped; a currency
        // already stored as non-null also skips the billing query.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) != ConnectionResult.SUCCESS) {
            currencyStore.setCurrency("")
            return;
        } else if (currencyStore.getCurrency() != null) {
            return
        }

        billingManager.startConnection()

        // Wait for the first billing state, then stop observing
        val isConnected = suspendCoroutine<Boolean> {
            // The observer is removed as soon as the first state arrives, because resuming the
            // same continuation a second time throws IllegalStateException.
            billingManager.observeState().observe(this, object : Observer<BillingRepository.BillingState> {
                override fun onChanged(state: BillingRepository.BillingState) {
                    it.resume(state is BillingRepository.BillingState.ConnectedState)
                    billingManager.observeState().removeObservers(this@SplashScreenActivity)
                }
            })
        }

        // Only a ConnectedState as the first state leads to the price query; any other first state
        // leaves the stored currency unchanged.
        if (isConnected) {
            updateCurrency()
        }
    }

    fun routeToNextScreen(link: String?) {
        // Clearing both flags means that when one side has routed, the other side's check fails
        // later and the screen is not routed twice, for example when the listener is still
        // attached after a deep-link launch.
        animationEnded = false
        configurationReady = false;

        // Generate a sessionId if missing from the previous session
        if (sessionStore.getSessionId() == null) {
            sessionStore.setSessionId(UUID.randomUUID().toString())
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val windowManager = windowManager;
            val display = windowManager.defaultDisplay;
            currencyStore.setDisplayFlag(false);
        }
        currencyStore.setPendingData(null);

        val mainIntent = Intent(applicationContext, MainActivity::class.java)
        // The deep link and the launching intent's data URI are passed on as string extras, and
        // either can be null.
        mainIntent.putExtra("link", link)
        val intent = intent
        val data = intent.data
        mainIntent.putExtra("intentData", data?.toString())

        var isUserOnboarded = false;
        val preferences = AppPreferences
        val sharedPref = applicationContext.getSharedPreferences(preferences.preferencesName, Context.MODE_PRIVATE)
        // The onboarding flag defaults to false when it is missing, so a fresh install takes the
        // first-run branch.
        isUserOnboarded = sharedPref.getBoolean("onboarding", false)

        // If it's first time the user opens the app
        if (!isUserOnboarded) {
            // On the first run the update checks are skipped. The flag is then written as true, so
            // every later launch goes through the mandatory and then the recommended update check.
            if (sessionStore.getUser() == null) {
                startAndFinish(Intent(applicationContext, OnBoardingActivity::class.java))
            } else {
                startAndFinish(mainIntent)
            }
            // Set onBoarding went to true
            val sharedPref = applicationContext.getSharedPreferences(preferences.preferencesName, Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putBoolean("onboarding", true)
            editor.apply()

        //If user is onboarded but update is mandatory
        } else if(updateChecker.isUpdateMandatory()) {

           // Mandatory is checked before recommended, so when both apply the user only sees the
           // blocking dialog.
           showMandatoryUpdateDialog()

        }  else if(updateChecker.isUpdateRecommended()){

            showRecommendedUpdateDialog(mainIntent)

            // Here user is onboarded and update is not mandatory
        } else {
            startAndFinish(mainIntent)
        }
    }

    private suspend fun updateCurrency() {
        val skus = listOf("com.talberex.monthly.regular")

        // A failed query leaves the currency unset
        val details = try {
            // Queries the single monthly subscription SKU; any exception becomes null instead of
            // failing the coroutine.
            billingManager.querySkuDetails(BillingClient.SkuType.SUBS, skus)
        } catch (e : Exception) {
            null
        }

        // Stores the currency code of the first result. A null or empty result stores null, so the
        // currency is still unset and the next launch queries billing again.
        currencyStore.setCurrency(details?.firstOrNull()?.priceCurrencyCode)
    }

}
