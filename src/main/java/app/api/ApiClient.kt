/*
 * Builds and holds the Retrofit instance that API calls go through. It is backed by an OkHttp
 * client whose interceptor adds device, locale, app version, display, store and credential headers
 * to every request. The base URL comes from a stored preference, then a system property, then a
 * built-in default. setEndpoint saves a new URL and replaces retrofit with a copy that has the new
 * base URL, so callers should read retrofit on each use rather than keep it.
 */
package app.api

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.talberex.R
import app.di2.AppPreferences
import storage.AvatarSettings
import config.ConfigStore
import app.support.PlatformDetector
import app.support.ViewUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.talberex.common.utils.BottomTab
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.TimeUnit

class ApiClient(private val context: Context, private val userStorage: ConfigStore, private val appStorage: AvatarSettings) {

    /**
     * Set once at construction and replaced only through setEndpoint.
     */
    var retrofit = buildRetrofit()
        private set

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
                .client(buildOkHttpClient())
                .baseUrl(getEndpoint())
                .addConverterFactory(MoshiConverterFactory.create(buildMoshi()).asLenient())
                .build()
    }

    /**
     * This is a computed getter with no backing field, so it still works while retrofit is being
     * initialized above it. A stored property declared here would still be null at that point.
     */
    private val defaultEndpoint: String
        get() = System.getProperty("talberex.apiUrl") ?: "https://api.photoapp.example/"

    private fun buildMoshi(): Moshi {
        return Moshi.Builder()
                .add(BottomTab::class.java, EnumJsonAdapter.create(BottomTab::class.java).withUnknownFallback(BottomTab.TALBEREX))
                .build()
    }

    private fun buildOkHttpClient(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY)

        val telephonyService = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val carrier = telephonyService?.networkOperatorName

        val headerInterceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                // The code inside intercept runs for each request, so locale, version name and
                // stored values are read as they are at send time.
                val tag = context.getString(R.string.locale)
                val originalRequest = chain.request()

                val builder = originalRequest.newBuilder()
                builder.addHeader("local", tag)
                builder.addHeader("Accept", "application/json")

                val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                builder.addHeader("application", "PhotoApp/Android Version/$versionName")

                builder.addHeader("hdr", appStorage.isHdr().toString())
                builder.addHeader("width", ViewUtils.screenWidth(context).toString())
                builder.addHeader("height", ViewUtils.getScreenHeight(context).toString())

                appStorage.getCurrency()?.let {
                    builder.addHeader("currency", it)
                }

                builder.addHeader("os", PlatformDetector.detectPlatform(context))

                builder.addHeader("deviceModel", Build.MODEL)
                builder.addHeader("deviceType", Build.MANUFACTURER)

                builder.addHeader("stores", PlatformDetector.installedStores(context).toString())
                builder.addHeader("countryStore", Locale.getDefault().country)
                builder.addHeader("mobileServicesProvider", PlatformDetector.mobileServicesName(context))
                // addHeader throws IllegalArgumentException for characters not allowed in header
                // values, and a carrier name can contain them. In that case the request is sent
                // without this header.
                if (carrier != null) {
                    try {
                        builder.addHeader("carrier", carrier)
                    } catch (e: IllegalArgumentException) {
                        Timber.d("Unable to set carrier header $carrier")
                    }

                }

                // header, unlike addHeader, replaces any User-Agent already on the request. For
                // manufacturer X, model Y and SDK 33 it sends "X/Y Android 33".
                builder.header("User-Agent", Build.MANUFACTURER + "/" + Build.MODEL + " Android " + Build.VERSION.SDK_INT)

                // The apikey and deviceKey headers are sent only when ConfigStore holds a value.
                // Missing values are skipped, not sent empty.
                userStorage.getToken()?.let {
                    builder.addHeader("apikey", it)
                }

                val partnerKey = "examplepartner".toUpperCase(Locale.ROOT)
                builder.addHeader("partnerKey", partnerKey)

                userStorage.getDeviceKey()?.let {
                    builder.addHeader("deviceKey", it)
                }

                // Stores the URL of the request being sent as a Crashlytics key, so a crash report
                // shows the last call made.
                FirebaseCrashlytics.getInstance().setCustomKey("url", chain.request().url.toString())

                return chain.proceed(builder.build())
            }
        }

        // The header interceptor runs once per call as an application interceptor. The BASIC
        // logger is a network interceptor, so it also sees redirects and retries.
        return OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build()
    }

    /**
     * newBuilder keeps the existing client and converter factory and changes only the base URL.
     */
    private fun rebuildRetrofit() {
        retrofit = retrofit.newBuilder()
                .baseUrl(getEndpoint())
                .build()
    }

    /**
     * A null endpoint is ignored. The URL must be valid and end with '/', as Retrofit requires,
     * for relative paths such as documents/{id}/product to resolve.
     */
    fun setEndpoint(endpoint: String?) {
        if (endpoint == null) {
            return
        }
        // commit writes synchronously, so the value is saved before rebuildRetrofit reads it back
        // through getEndpoint.
        context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)
                .edit()
                .putString("endpoint", endpoint)
                .commit()
        rebuildRetrofit()
    }

    fun getEndpoint(): String {
        // The stored value wins. The elvis operator covers getString returning null.
        return context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)
                .getString("endpoint", defaultEndpoint) ?: defaultEndpoint
    }

    /**
     * Forwards each OkHttp log line to Timber under the tag OkHttp.
     */
    internal class HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.tag("OkHttp").d(message)
        }
    }

    companion object

}
