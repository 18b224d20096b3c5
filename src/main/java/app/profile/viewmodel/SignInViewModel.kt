/*
 * Signs a user in with an Apple, Facebook or Google token, fetches the profile and stores the
 * session locally. Each login runs its repository call inside the base class's network block on a
 * coroutine, then passes the callback the API key on success or null on failure. The two consent
 * flags are read inside the coroutine, so set them before starting a login. saveUserProfile writes
 * the user into UserSession and ConfigStore, then refreshes configuration.
 */
package app.profile.viewmodel

import app.api.ConfigurationRepository
import app.api.UserRepository
import config.ConfigStore
import app.support.UserSession
import app.upload.BaseViewModel
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SignInViewModel(
    private val userStorage: ConfigStore,
    private val userRepository: UserRepository,
    private val configurationRepository: ConfigurationRepository
) : BaseViewModel() {
    /**
     * Sent with every social login request together with marketingOptIn.
     */
    var termsAccepted: Boolean = false
    var marketingOptIn: Boolean = false

    fun getUserProfile(callback: (response: ResponseWrapper<User>) -> Unit) {
        // The callback runs on the main dispatcher and gets the wrapper whether the request
        // succeeded or failed.
        launch(Dispatchers.Main) {
            callback(
                network {
                    userRepository.getProfile()
                }
            )
        }
    }

    fun loginWithApple(
        token: String,
        code: String,
        firstName: String?,
        lastName: String?,
        function: (String?) -> Unit
    ) {
        launch {
            val apiKeyWrapper =
                network {
                    // Null names become empty strings; the repository takes lastName before
                    // firstName.
                    userRepository.loginWithApple(token, code, lastName ?: "", firstName ?: "", true, termsAccepted, marketingOptIn)
                }
            // get() is only reached after isSuccessful, so a failed call yields null.
            val key = if (apiKeyWrapper.isSuccessful) apiKeyWrapper.get().apiKey else null
            function(key)
        }
    }

    fun loginWithFacebook(token: String, function: (String?) -> Unit) {
        launch {
            val apiKeyWrapper =
                network {
                    userRepository.loginWithFacebook(token, true, termsAccepted, marketingOptIn)
                }
            val key = if (apiKeyWrapper.isSuccessful) apiKeyWrapper.get().apiKey else null
            function(key)
        }
    }

    fun loginWithGoogle(token: String, function: (String?) -> Unit) {
        launch {
            val apiKeyWrapper =
                network {
                    userRepository.loginWithGoogle(token, true, termsAccepted, marketingOptIn)
                }
            val key = if (apiKeyWrapper.isSuccessful) apiKeyWrapper.get().apiKey else null
            function(key)
        }
    }

    fun logout() {
        userStorage.logout()
    }

    fun saveToken(token: String) {
        userStorage.setToken(token)
    }

    fun saveUserProfile(user: User) {
        // The later setCurrentUser call replaces this copy with the passed instance itself.
        UserSession.setCurrentUser(user.copy())
        // save the user id and age to the local storage
        userStorage.setUserId(user.id)
        userStorage.setUserAge(user.age)
        // clear the stored user name
        userStorage.setUserName(null)
        // A missing age becomes 0 in the session, while ConfigStore keeps the null.
        UserSession.setUserAge(user.age ?: 0)
        UserSession.setCurrentUser(user)
        configurationRepository.refreshFromNetwork()
    }
}
