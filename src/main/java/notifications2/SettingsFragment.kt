/*
 * Builds a settings screen whose rows open web pages, store pages or system notification settings,
 * toggle stored preferences, or send a diagnostic report. onAttach keeps the activity as host when
 * it implements Reloadable, and the logout row calls its reload. Below Android O, one switch is
 * inflated per key in the configuration's notificationsPhone map. Toggling a switch updates the
 * in-memory user at once, sends the profile through userRepository in a coroutine, and reverts
 * both the map and the switch if that fails. sendDiagnostic collects preferences, session data,
 * permission states and configuration into one nested map and posts it, reporting the outcome in a
 * Snackbar.
 */
package notifications2

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.api.ApiClient
import app.api.ConfigurationRepository
import app.api.UserRepository
import app.di.ViewIds
import app.di2.AppPreferences
import storage.AvatarSettings
import config.ConfigStore
import app.support.AnalyticsTracker
import app.support.UserSession
import app.support.hideKeyboard
import app.support.styleSnackbar
import app.upload.BaseFragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.talberex.R
import com.talberex.common.models.User
import com.talberex.common.network.DiagnosticRepository
import com.talberex.common.views.WebViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import timber.log.Timber

class SettingsFragment : BaseFragment() {

    /**
     * Stays null when the attaching context does not implement Reloadable, in which case the safe
     * call in the logout listener makes the row do nothing.
     */
    private var host: Reloadable? = null

    /**
     * Each inject() delegate resolves its dependency from Koin lazily on first access, so a
     * missing binding fails at the first use and not when the fragment is constructed.
     */
    private val configRepository: ConfigurationRepository by inject()
    private val userRepository: UserRepository by inject()
    private val videoPreferences: AvatarSettings by inject()
    private val deviceInfo: ConfigStore by inject()
    private val diagnosticRepository: DiagnosticRepository by inject()
    private val apiConfig: ApiClient by inject()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Reloadable) {
            host = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun getScreenName(): String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logout does no work here; it only asks the host activity to reload.
        view.findViewById<TextView>(ViewIds.textLogout).setOnClickListener { host?.reload() }

        view.findViewById<TextView>(ViewIds.textAppVersion).apply { text = "v2.1.12" }

        // When no current user exists, the switches below default to checked and their listener
        // ignores every change, because it runs only inside user?.let.
        val user = UserSession.getCurrentUser()

        // Logged-in state is judged only by a stored token, not by the user object; it controls
        // the legacy notification section and the logout row.
        val isUserLogged = deviceInfo.getToken() != null

        // Android O and later: notifications are managed in the system settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.findViewById<LinearLayout>(ViewIds.layoutSwitchNotifications).apply {
                visibility = View.GONE
            }

            view.findViewById<TextView>(ViewIds.sectionNotifications).apply {
                visibility = View.GONE
            }

            view.findViewById<TextView>(ViewIds.textManageNotifications).apply {
                setOnClickListener {
                    AnalyticsTracker.logEvent("Clicked", "Settings_Manage_Notifications")
                    // The action and the package extra are passed as raw strings; any exception
                    // from startActivity, including no activity handling the action, shows a
                    // Snackbar anchored to the same row.
                    val intent = Intent()
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
                    try {
                        startActivity(intent)
                    }
                    catch (e: Exception) {
                        Snackbar.make(
                            requireView().findViewById<TextView>(ViewIds.textManageNotifications),
                            "Unable to open notifications settings",
                            Snackbar.LENGTH_SHORT
                        ).styleSnackbar().show()
                    }
                }
            }
        }
        else {
            view.findViewById<TextView>(ViewIds.textManageNotifications).apply {
                visibility = View.GONE
            }

            view.findViewById<LinearLayout>(ViewIds.layoutSwitchNotifications).apply {
                visibility = if (isUserLogged) View.VISIBLE else View.GONE
            }

            view.findViewById<TextView>(ViewIds.sectionNotifications).apply {
                visibility = if (isUserLogged) View.VISIBLE else View.GONE
            }

            // Each key becomes one switch whose label is the map value and whose tag is the key,
            // so the rollback in updateNotificationPreference can find it with findViewWithTag.
            val notifications = configRepository.getConfiguration().notificationsPhone
            for (key in notifications.keys) {
                // Inflating with the parent but attachToRoot false gives the switch the parent's
                // layout params without adding it; the addView call after the apply block adds it.
                // The cast requires the layout's root to be a Switch.
                val switchButton: Switch = LayoutInflater.from(context).inflate(
                    R.layout.content_settings_switch_notification,
                    view.findViewById<LinearLayout>(ViewIds.layoutSwitchNotifications),
                    false
                ) as Switch
                switchButton.apply {
                    text = notifications[key]
                    tag = key
                    // A missing user or a key absent from the user's map both give true, so for a
                    // map holding only "news" to false, a "promo" switch starts checked.
                    isChecked = user?.notification?.get(key) ?: true
                    // The listener also fires when isChecked is set in code. It is set after the
                    // initial isChecked, and the STARTED check skips changes while the view is
                    // still being set up. The comparison with the stored value skips the rollback
                    // in updateNotificationPreference, which writes the map before flipping the
                    // switch.
                    setOnCheckedChangeListener { _, _ ->
                        user?.let { user ->
                            val isStarted = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                            // isChecked here is the switch's new state, read through the apply
                            // receiver.
                            val notification = isChecked
                            // A key missing from the user's map reads as null, which never equals
                            // a Boolean, so the first toggle of such a key always sends an update.
                            if(isStarted && user.notification[key] != notification) {
                                AnalyticsTracker.logEvent("Clicked", "Settings_Notif")
                                updateNotificationPreference(
                                    user, key, notification
                                )
                            }
                        }
                    }
                }
                view.findViewById<LinearLayout>(ViewIds.layoutSwitchNotifications).addView(switchButton)
            }
        }



        // Each web-page row uses the configured URL when present, else the default URL from
        // AppPreferences. The event is logged after startActivity, so it is skipped if the launch
        // throws.
        view.findViewById<TextView>(ViewIds.textPrivacy).setOnClickListener {
            startActivity(
                WebViewActivity.createIntent(
                    requireContext(),
                    configRepository.getConfiguration().privacyURL ?: AppPreferences.getDefaultUrl(),
                    getString(R.string.settings_privacy_policy)
                )
            )
            AnalyticsTracker.logEvent("Clicked", "Settings_Privacy")
        }


        view.findViewById<TextView>(ViewIds.textTerms).setOnClickListener {
            startActivity(
                WebViewActivity.createIntent(
                    requireContext(),
                    configRepository.getConfiguration().termsURL ?: AppPreferences.getDefaultUrl(),
                    getString(R.string.settings_terms)
                )
            )
            AnalyticsTracker.logEvent("Clicked", "Settings_Terms")
        }

        view.findViewById<TextView>(ViewIds.textCgua).setOnClickListener {
            startActivity(
                WebViewActivity.createIntent(
                    requireContext(),
                    configRepository.getConfiguration().cguaURL ?: AppPreferences.getDefaultUrl(),
                    getString(R.string.settings_cgua)
                )
            )
            AnalyticsTracker.logEvent("Clicked", "Settings_Cgua")
        }

        view.findViewById<TextView>(ViewIds.textFeedback).setOnClickListener {
            startActivity(
                WebViewActivity.createIntent(
                    requireContext(),
                    configRepository.getConfiguration().contactUrl ?: AppPreferences.getDefaultUrl(),
                    getString(R.string.settings_feedback)
                )
            )
            AnalyticsTracker.logEvent("Clicked", "Settings_Feedbacks")
        }

        view.findViewById<TextView>(ViewIds.textSendDiagnostic).setOnClickListener {
            sendDiagnostic()
            AnalyticsTracker.logEvent("Clicked", "Settings_Send_Diagnostic")
        }

        // Unlike the rate-app row, this launch has no fallback or catch when no app can view the
        // URI.
        view.findViewById<TextView>(ViewIds.textManageSubscription).setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions")
                )
            )
            AnalyticsTracker.logEvent("Clicked", "Settings_Manage_Subscription")
        }

        view.findViewById<TextView>(ViewIds.textPartners).setOnClickListener {
            startActivity(
                WebViewActivity.createIntent(
                    requireContext(),
                    configRepository.getConfiguration().partnersUrl ?: AppPreferences.getDefaultUrl(),
                    getString(R.string.settings_partners)
                )
            )
            AnalyticsTracker.logEvent("Clicked", "Settings_Partners")
        }

        // apply sets the stored value before the listener is attached, so restoring the state
        // neither writes it back nor logs an event.
        view.findViewById<SwitchMaterial>(ViewIds.switchDisplayVideoInformation).apply {
            isChecked = videoPreferences.getDisplayVideoInfo()
        }.setOnCheckedChangeListener { buttonView, isChecked ->
            AnalyticsTracker.logEvent("Clicked", "Settings_SpecVideo")
            videoPreferences.setDisplayVideoInfo(isChecked)
        }

        view.findViewById<TextView>(ViewIds.textDeviceKey).text = deviceInfo.getDeviceKey()

        view.findViewById<TextView>(ViewIds.textRateApp).setOnClickListener {
            // The market: scheme is tried first; if no app handles it, ActivityNotFoundException
            // triggers the web-page fallback below with the same package id.
            val uri = Uri.parse("market://details?id=" + requireContext().packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store page out of the back stack once the user leaves it, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
                        or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )

            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().packageName)
                    )
                )
            }
            AnalyticsTracker.logEvent("Clicked", "Settings_RateApp")
        }

        // Prefilled only when a partner code is stored; otherwise the field keeps its layout
        // default.
        videoPreferences.getPartnerCode()?.let{
            view.findViewById<EditText>(ViewIds.editPartnerCode).setText(it)
        }

        view.findViewById<EditText>(ViewIds.editPartnerCode).clearFocus()

        // The code is saved only on the Done action, which returns true to consume the event; any
        // other action returns false and gets the default handling.
        view.findViewById<EditText>(ViewIds.editPartnerCode).setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val code = view.findViewById<EditText>(ViewIds.editPartnerCode).text.toString()
                videoPreferences.setPartnerCode(code)
                requireContext().hideKeyboard(view.findViewById<EditText>(ViewIds.editPartnerCode))
                handled = true
            }
            handled
        }
        view.findViewById<TextView>(ViewIds.textLogout).apply {
            visibility = if(isUserLogged) View.VISIBLE else View.GONE
        }

    }

    /**
     * Launched in lifecycleScope on the main dispatcher, so the coroutine is cancelled when the
     * fragment's lifecycle is destroyed, and every read below runs on the main thread.
     */
    private fun sendDiagnostic(): Job {
        return lifecycleScope.launch(Dispatchers.Main) {
            val localStorage = hashMapOf<String, Any?>(
                "currency" to videoPreferences.getCurrency(),
                "displayVideoInfo" to videoPreferences.getDisplayVideoInfo(),
                "glideSignature" to videoPreferences.avatarSignature,
                "partnerCode" to videoPreferences.getPartnerCode(),
                "isHdr" to videoPreferences.isHdr()
            )
            val userStorage = hashMapOf<String, Any?>(
                "age" to UserSession.getUserAge(),
                "user" to UserSession.getCurrentUser(),
                "isNotConnectedSubscriber" to UserSession.isLoggedIn(),
                "deviceId" to deviceInfo.getDeviceKey(),
                "userId" to deviceInfo.getUserId(),
                "pushToken" to deviceInfo.getPushToken(),
                "token" to deviceInfo.getToken()
            )
            // Each value is true only when the permission check returns PERMISSION_GRANTED at the
            // moment of sending.
            val permissions = hashMapOf<String, Boolean>(
                "ACCESS_FINE_LOCATION" to (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED),
                "CAMERA" to (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED),
                "WRITE_EXTERNAL_STORAGE" to (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED),
                "READ_PHONE_STATE" to (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED)
            )
            // A null cached or network configuration becomes "{}", so both keys always carry a
            // value in the payload.
            val configurationLocal = configRepository.getCachedConfiguration() ?: "{}"
            val networkConfiguration = configRepository.readFromNetwork() ?: "{}"
            val apiUrl = apiConfig.getEndpoint()

            // Only the post and the success Snackbar are inside the try; exceptions from the data
            // collection above are not caught by it.
            try {
                diagnosticRepository.postDiagnostic(
                    hashMapOf(
                        "LocalStorage" to localStorage,
                        "UserStorage" to userStorage,
                        "ConfigurationLocal" to configurationLocal,
                        "networkConfiguration" to networkConfiguration,
                        "ApiUrl" to apiUrl,
                        "permissions" to permissions
                    )
                )
                // requireView throws if the view is already gone, which lands in the catch; the
                // error path uses view?.let and simply skips the Snackbar in that case.
                Snackbar.make(requireView(), R.string.settings_send_diagnostic_success, Snackbar.LENGTH_SHORT).styleSnackbar(R.color.green).show()
            }
            catch (e: Exception) {
                Timber.e(e, e.message)
                view?.let {
                    Snackbar.make(it, R.string.generic_error, Snackbar.LENGTH_SHORT).styleSnackbar().show()
                }
            }
        }
    }

    /**
     * The change is applied to the user's map before the request, so the switch and the map agree
     * right away, and it is undone only on failure.
     */
    private fun updateNotificationPreference(
        user: User,
        key: String,
        enabled: Boolean
    ) {
        // Builds a new map with the key replaced instead of mutating the old one; for example
        // {"news" to true} plus ("news" to false) yields {"news" to false}.
        user.notification = user.notification + (key to enabled)
        // GlobalScope is not tied to the fragment, so the request finishes even after the screen
        // is closed. With no dispatcher given, it runs on Dispatchers.Default; on success the
        // server's returned user becomes the session user.
        GlobalScope.launch {
            try {
                val updated = userRepository.updateProfile(user)
                UserSession.setCurrentUser(updated)
            } catch (error: Exception) {
                Timber.tag("Settings").e(error, "Unable to update user notification preference for $key")
                // The rollback touches views, so it switches to Main. The map is reverted before
                // the switch so the listener sees equal values and does not send another update.
                // If the view is gone, only the map is reverted.
                withContext(Dispatchers.Main) {
                    user.notification = user.notification + (key to !enabled)
                    view?.findViewById<LinearLayout>(ViewIds.layoutSwitchNotifications)
                        ?.findViewWithTag<Switch>(key)?.isChecked = !enabled
                    view?.let {
                        Snackbar.make(it, R.string.generic_error, Snackbar.LENGTH_SHORT).styleSnackbar().show()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Takes no arguments, so the fragment needs no Bundle to be recreated.
         */
        fun newInstance(): SettingsFragment = SettingsFragment()

    }
}
