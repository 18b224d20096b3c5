/*
 * Serves the main screen at startup with the opening tab, the signed-in user's profile,
 * configuration popups, and premium and beta flags. getConnectedUser fetches the profile only when
 * logged in. It copies the result into the shared UserSession and stored age, and logs out when
 * the server returns 401. Popup calls go through configurationRepository. isPremium prefers the
 * session user, so its answer can change after getConnectedUser has run.
 */
package app.home

import app.api.ConfigurationRepository
import app.api.UserRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

import config.ConfigStore

import app.support.UserSession

import app.upload.BaseViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics

import com.talberex.common.models.Popup
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.User
import com.talberex.common.utils.BottomTab

class MainViewModel(
    private val userStorage: ConfigStore,
    private val userRepository: UserRepository,
    private val configurationRepository: ConfigurationRepository
) : BaseViewModel() {

    /**
     * When the configuration sets no opening tab, this falls back to TALBEREX.
     */
    fun getOpeningTab2() : BottomTab =
        configurationRepository.getConfiguration().openingTab  ?: BottomTab.TALBEREX




    /**
     * Returns the profile response whether or not it succeeded. If the user is not logged in, or
     * the call throws, it returns an empty wrapper instead.
     */
    suspend fun getConnectedUser(): ResponseWrapper<User> {
        val responseWrapper = ResponseWrapper<User>()
        if (userRepository.isLoggedIn()) {
            try {
                val response = network { userRepository.getProfile() }
                if (response.isSuccessful) {
                    UserSession.currentUser = response.get()
                    FirebaseCrashlytics.getInstance().setUserId(response.get().id)
                    // If the profile has no age, the session age is set to 0.
                    UserSession.userAge = response.get().age ?: 0

                    // Age is written to storage only when storage still holds 0 and the profile
                    // has an age. A previously stored age is never overwritten here.
                    if (userStorage.getUserAge() == 0 && response.get().age != null)
                        userStorage.setUserAge(response.get().age)
                }
                response.error?.let {
                    // Only a 401 error logs the user out. Other error codes leave the stored
                    // session in place.
                    if (it.errorCode == 401)
                        userStorage.logout()
                }

                return response
            } catch (e : Exception)
            {
                // The exception is logged and swallowed, so the method falls through to the empty
                // wrapper below.
                Timber.tag("TalbeRex").e(e)
            }
        }

        return responseWrapper
    }

    suspend fun getPopup(): Popup? {
        val configuration = configurationRepository.loadConfiguration()
        return configuration?.popup
    }

    suspend fun updateCurrentUser(userId : String)
    {
        userRepository.registerAndroidToken(userId)
    }

    suspend fun refreshConfiguration()
    {
        configurationRepository.loadConfiguration()
    }

    fun removePopup(popup : Popup)
    {
        // This is fire-and-forget on the IO dispatcher and is not tied to the ViewModel's
        // lifecycle.
        GlobalScope.launch(Dispatchers.IO){
            network{ configurationRepository.fetchPopup(popup.id ?: "")!!}
        }
        // Local removal happens immediately, without waiting for the background call above.
        configurationRepository.removePopup(popup)
    }


    fun isConnected(): Boolean = userRepository.isLoggedIn()

    /**
     * Returns true only when the configured API URL contains "beta". A null URL gives false.
     */
    fun isBeta() = configurationRepository.getConfiguration().apiUrl?.contains("beta") ?: false

    /**
     * Falls back in this order: the session user's subscribed flag, then the configuration's
     * premium flag, then false. For example, with no session user and premium set to true in the
     * configuration, the result is true.
     */
    fun isPremium() = UserSession.currentUser?.subscribed ?: configurationRepository.getConfiguration().premium ?: false

}
