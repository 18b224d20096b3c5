package config

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.di2.AppPreferences
import com.talberex.common.models.User
import java.util.UUID

/**
 * The signed-in session, kept in the app's shared preferences: the api key that signs every request,
 * the user's id, name and age, the push token, the session id and this device's key.
 */
class ConfigStore(context: Context) {

    private val context = context.applicationContext
    private val preferences = context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)

    /** The api key returned by the login; null when no one is signed in. */
    fun getToken(): String? = preferences.getString(KEY_TOKEN, null)

    fun setToken(token: String?) = preferences.edit().putString(KEY_TOKEN, token).apply()

    fun getUserId(): String? = preferences.getString(KEY_USER_ID, null)

    fun setUserId(userId: String?) = preferences.edit().putString(KEY_USER_ID, userId).apply()

    fun setUserName(userName: String?) = preferences.edit().putString(KEY_USER_NAME, userName).apply()

    /** The stored user (id and name), or null when no user id is stored. */
    fun getUser(): User? = getUserId()?.let { User(it, name = preferences.getString(KEY_USER_NAME, null)) }

    fun getUserAge(): Int = preferences.getInt(KEY_USER_AGE, 0)

    fun setUserAge(age: Int?) = preferences.edit().putInt(KEY_USER_AGE, age ?: 0).apply()

    fun getPushToken(): String? = preferences.getString(KEY_PUSH_TOKEN, null)

    fun setPushToken(pushToken: String?) = preferences.edit().putString(KEY_PUSH_TOKEN, pushToken).apply()

    /** Push messages are registered only while the user lets the app notify. */
    fun isPushEnabled(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun getSessionId(): String? = preferences.getString(KEY_SESSION_ID, null)

    fun setSessionId(sessionId: String?) = preferences.edit().putString(KEY_SESSION_ID, sessionId).apply()

    /** A random key made once for this installation. */
    fun getDeviceKey(): String = preferences.getString(KEY_DEVICE_KEY, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_DEVICE_KEY, it).apply() }

    /** Forgets the signed-in user: api key, id, name, age and push token. */
    fun logout() = preferences.edit()
        .remove(KEY_TOKEN).remove(KEY_USER_ID).remove(KEY_USER_NAME).remove(KEY_USER_AGE).remove(KEY_PUSH_TOKEN)
        .apply()

    private companion object {
        const val KEY_TOKEN = "apikey"
        const val KEY_USER_ID = "userId"
        const val KEY_USER_NAME = "userName"
        const val KEY_USER_AGE = "userAge"
        const val KEY_PUSH_TOKEN = "pushToken"
        const val KEY_SESSION_ID = "sessionId"
        const val KEY_DEVICE_KEY = "deviceKey"
    }
}
