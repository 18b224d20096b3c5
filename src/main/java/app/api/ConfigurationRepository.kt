/*
 * Keeps one app configuration in memory, backed by a private file named "configuration" and
 * refreshed from a URL held in AppPreferences. getConfiguration and getCachedConfiguration load
 * the file into the field on first use. loadConfiguration returns the in-memory value if there is
 * one, otherwise tries the network and then the file. A successful network read saves the file,
 * sets image base URLs and the API endpoint, sets login state, rebuilds notification channels, and
 * only then stores a copy in the field. The field is read and written from IO, Default and Main
 * coroutines.
 */
package app.api

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.di2.AppPreferences
import app.support.UserSession
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi
import com.talberex.common.models.Configuration
import com.talberex.common.models.Popup
import com.talberex.common.network.ImageUrls
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url
import timber.log.Timber

class ConfigurationRepository(
    private val retrofitService: ApiClient,
    private val application: Application
) {
    /**
     * A new Retrofit proxy is created from retrofitService.retrofit on each call rather than kept.
     */
    interface ConfigurationService {
        @GET("popupview/{id}")
        suspend fun getPopup(@Path("id") id: String): Configuration?

        @GET
        suspend fun getConfigurationFromUrl(@Url url: String): Configuration
    }

    /**
     * Stays null until a file or network read succeeds; removePopup replaces it with a modified
     * copy.
     */
    private var configuration: Configuration? = null

    /**
     * Throws instead of returning null, so callers fail when neither the file nor the network has
     * supplied a configuration.
     */
    private fun getConfigurationField(): Configuration {
        return configuration
            ?: throw UninitializedPropertyAccessException("lateinit property configuration has not been initialized")
    }

    /**
     * On success it also sets the image base URLs and the field. A missing file, blank content or
     * a parse failure returns null and leaves the field unchanged.
     */
    private fun readConfigurationFile(): Configuration? {
        try {
            return application.openFileInput("configuration")
                .use {
                    val json = it.reader(Charset.defaultCharset()).readText()
                    // An empty file counts as no configuration and is not passed to Moshi.
                    if (json.isBlank()) {
                        null
                    } else {
                        val moshi = Moshi.Builder()
                        val config = moshi.build()
                            .adapter(Configuration::class.java)
                            .fromJson(json)
                        config?.let { conf ->
                            updateImageBaseUrls(conf)
                            configuration = conf
                        }
                        config
                    }
                }
        } catch (e: Throwable) {
            // Catching Throwable turns a missing file and malformed JSON alike into null.
            return null
        }
    }

    /**
     * Replaces the whole file. Write errors propagate, so in readFromNetwork they land in its
     * catch before the field is set.
     */
    private fun writeConfigurationFile(configuration: Configuration) {
        val moshi = Moshi.Builder()
        val json = moshi.build()
            .adapter(Configuration::class.java)
            .toJson(configuration)
        application.openFileOutput("configuration", Context.MODE_PRIVATE)
            .use { stream ->
                stream.write(json.toByteArray())
            }
    }

    private fun updateApiUrl(configuration: Configuration) {
        retrofitService.setEndpoint(configuration.apiUrl)
    }

    /**
     * Only non-empty values replace the global URLs, so a configuration without one keeps the
     * earlier URL.
     */
    private fun updateImageBaseUrls(configuration: Configuration) {
        if (!configuration.baseURLImageDoc.isNullOrEmpty()) {
            ImageUrls.setImageBaseUrl(configuration.baseURLImageDoc)
        }
        if (!configuration.baseURLImageUser.isNullOrEmpty()) {
            ImageUrls.setUserImageBaseUrl(configuration.baseURLImageUser)
        }
    }

    /**
     * Runs only on API 26+. It makes the system match the configuration by id: if the system has
     * channels a and b and the configuration lists b and c, then a is deleted, b is updated and c
     * is created. Groups are created before channels so each channel's group exists.
     */
    private fun syncNotificationChannels(configuration: Configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // delete channels not in the list anymore
            notificationManager.notificationChannels.forEach { notificationChannel ->
                if (configuration.notifChannels.none { notificationChannel.id == it.id }) {
                    notificationManager.deleteNotificationChannel(notificationChannel.id)
                }
            }
            // delete groups not in the list anymore
            notificationManager.notificationChannelGroups.forEach { notificationChannelGroup ->
                if (configuration.notifGroups.none { notificationChannelGroup.id == it.id }) {
                    notificationManager.deleteNotificationChannelGroup(notificationChannelGroup.id)
                }
            }

            // create/update groups
            configuration.notifGroups.forEach {
                notificationManager.createNotificationChannelGroup(
                    NotificationChannelGroup(
                        it.id,
                        it.name
                    )
                )
            }

            // create/update channels
            configuration.notifChannels.forEach {
                val notificationChannel =
                    NotificationChannel(it.id, it.name, it.importance ?: NotificationManager.IMPORTANCE_LOW)
                notificationChannel.group = it.group
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }

    /**
     * Throws if the file also yields nothing.
     */
    fun getConfiguration(): Configuration {
        if (configuration == null) {
            readConfigurationFile()
        }
        return getConfigurationField()
    }

    internal suspend fun fetchConfigurationFromApi(): Configuration {
        return retrofitService
            .retrofit
            .create(ConfigurationService::class.java)
            .getConfigurationFromUrl(AppPreferences.getConfigurationUrl())
    }

    /**
     * Same lazy load as getConfiguration, but returns null instead of throwing.
     */
    fun getCachedConfiguration(): Configuration? {
        if (configuration == null) {
            readConfigurationFile()
        }
        return configuration
    }

    /**
     * An in-memory value short-circuits: image URLs are reapplied and no request is made.
     */
    suspend fun loadConfiguration(): Configuration? {
        configuration?.let {
            updateImageBaseUrls(it)
            return getConfigurationField()
        }
        val network = GlobalScope.async(Dispatchers.IO) { readFromNetwork() }
        // falls back to the stored file when the network gives no configuration
        return network.await()
               ?: withContext(Dispatchers.IO)
               {
                   readConfigurationFile()
               }
    }

    /**
     * If a step after the fetch throws, the catch only logs it, and the fetched value is still
     * returned even though the field was not set.
     */
    suspend fun readFromNetwork(): Configuration? {
        var localConfiguration: Configuration? = null
        try {
            localConfiguration = fetchConfigurationFromApi()
            writeConfigurationFile(localConfiguration)
            updateImageBaseUrls(localConfiguration.copy())
            updateApiUrl(localConfiguration)
            // A null signupSubscriberModal counts as false.
            UserSession.setLoggedIn(localConfiguration.signupSubscriberModal ?: false)
            // The caller suspends until the channel sync on the main thread finishes.
            withContext(Dispatchers.Main) {
                syncNotificationChannels(localConfiguration.copy())
            }

            configuration = localConfiguration.copy()
        } catch (e: Exception) {
            // Errors are reported to Crashlytics and logged, not rethrown, so callers see only a
            // null result.
            FirebaseCrashlytics.getInstance()
                .recordException(RuntimeException("ConfigurationRepository : Error while requesting configuration : $e"))
            Timber.tag("ConfigurationRepository").d(e, "Error while requesting configuration")
        }
        return localConfiguration
    }

    /**
     * Runs in GlobalScope on Default; the returned Job lets the caller join or cancel it.
     */
    fun refreshFromNetwork(): Job {
        return GlobalScope.launch(Dispatchers.Default) { readFromNetwork() }
    }

    fun removePopup(popup: Popup) {
        // Throws if no configuration is loaded.
        val conf = getConfigurationField()
        configuration = conf.copy(popup = null)
        // The field is read again when the coroutine runs, so the file gets whatever configuration
        // is current at that moment.
        GlobalScope.launch(Dispatchers.IO) { writeConfigurationFile(getConfigurationField()) }
    }

    /**
     * The result is returned as is, without being cached or stored in the field.
     */
    suspend fun fetchPopup(id: String): Configuration? {
        return retrofitService
            .retrofit
            .create(ConfigurationService::class.java)
            .getPopup(id)
    }
}
