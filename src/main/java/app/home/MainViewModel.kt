package app.home

import app.api.ConfigurationRepository
import app.api.UserRepository

import app.coroutines.CoroutineDispatchers
import app.coroutines.CoroutineDispatchersMain
import app.coroutines.launch

import app.logging.Log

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

    fun getOpeningTab2() : BottomTab =
        configurationRepository.getConfiguration().openingTab  ?: BottomTab.TALBEREX




    suspend fun getConnectedUser(): ResponseWrapper<User> {
        val responseWrapper = ResponseWrapper<User>()
        if (userRepository.isConnected()) {
            try {
                val response = safeRequest { userRepository.fetchUser() }
                if (response.isSuccessful) {
                    UserSession.currentUser = response.get()
                    FirebaseCrashlytics.getInstance().setUserId(response.get().id)
                    UserSession.userAge = response.get().age ?: 0

                    if (userStorage.getUserAge() == 0 && response.get().age != null)
                        userStorage.setUserAge(response.get().age)
                }
                response.error?.let {
                    if (it.errorCode == 401)
                        userStorage.logout()
                }

                return response
            } catch (e : Exception)
            {
                Log.tag("TalbeRex").error(e)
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
        userRepository.updateUser(userId)
    }

    suspend fun refreshConfiguration()
    {
        configurationRepository.loadConfiguration()
    }

    fun removePopup(popup : Popup)
    {
        CoroutineDispatchers.launch(CoroutineDispatchersMain.io){
            safeRequest{ configurationRepository.fetchPopup(popup.id ?: "")}
        }
        configurationRepository.removePopup(popup)
    }


    fun isConnected(): Boolean = userRepository.isConnected()

    fun isBeta() = configurationRepository.getConfiguration().apiUrl?.contains("beta") ?: false

    fun isPremium() = UserSession.currentUser?.subscribed ?: configurationRepository.getConfiguration().premium ?: false

}
