/*
 * Loads the user's notifications from the repository into live data, and reports the user id and
 * login state from the config store.
 */
package app.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.UserRepository
import config.ConfigStore
import app.upload.BaseViewModel
import com.talberex.common.models.Notification
import com.talberex.common.models.ResponseWrapper
import kotlinx.coroutines.launch

class NotificationViewModel(private val userStorage: ConfigStore, private val userRepository: UserRepository) : BaseViewModel() {
    private val _notifications = MutableLiveData<ResponseWrapper<List<Notification>>>()

    // Every read starts a fresh load before handing out the live data
    val notifications: LiveData<ResponseWrapper<List<Notification>>>
        get() {
            loadNotifications()
            return _notifications
        }

    /**
     * A null search is sent as an empty string and the limit defaults to 20; results go to the
     * same _notifications that the notifications getter returns.
     */
    fun loadNotifications(search: String? = null, limit: Int? = 20) {
        request(_notifications) {
            userRepository.getNotifications(search ?: "", limit)
        }
    }

    fun readAll() {
        launch {
            network {
                userRepository.deleteNotifications()
            }
        }
    }

    fun markAsRead(notificationId: String) {

    }


    fun getUserId() = userStorage.getUserId()
    /**
     * Being logged in means the store currently returns a non-null user.
     */
    fun isLoggedIn() = userStorage.getUser() != null
}
