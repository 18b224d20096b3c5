package app.api

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.talberex.R
import app.di2.AppPreferences
import storage.AvatarSettings
import config.ConfigStore
import app.support.InstalledStores
import app.support.ViewUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi
import com.talberex.common.network.LoggingInterceptor
import com.talberex.common.utils.BottomTab
import ef.a0_2
import ef.e0_2
import ef.x_2
import qg.u_2
import java.util.Locale
import java.util.concurrent.TimeUnit

class ApiClient(private val context: Context, private val userStorage: ConfigStore, private val appStorage: AvatarSettings) {

    var retrofit = buildRetrofit()
        private set

    private fun buildRetrofit(): u_2 {
        return u_2.b_2()
                .f(buildOkHttpClient())
                .c(defaultEndpoint)
                .a(rg.a_2.g(buildMoshi()).f())
                .d()
    }

    private val defaultEndpoint: String
        get() = "https://api.photoapp.example/"

    private fun buildMoshi(): Moshi {
        return Moshi.Builder()
                .add(BottomTab::class.java, ad.a_2.a(BottomTab::class.java).d(BottomTab.TALBEREX))
                .build()
    }

    private fun buildOkHttpClient(): a0_2 {
        val loggingInterceptor = qf.a_2(HttpLogger()).c(qf.a_2.a_3.BODY)

        val telephonyService = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val carrier = telephonyService?.networkOperatorName

        val headerInterceptor = object : x_2 {
            override fun a(chain: x_2.a_2): e0_2 {
                val tag = context.getString(R.string.locale)
                val originalRequest = chain.h()

                val builder = originalRequest.h()
                builder.a("local", tag)
                builder.a("Accept", "application/json")

                val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                builder.a("application", "PhotoApp/Android Version/$versionName")

                builder.a("hdr", appStorage.isHdr().toString())
                builder.a("width", ViewUtils.getScreenWidth(context).toString())
                builder.a("height", ViewUtils.getScreenHeight(context).toString())

                appStorage.getCurrency()?.let {
                    builder.a("currency", it)
                }

                builder.a("os", InstalledStores.getOs(context))

                builder.a("deviceModel", Build.MODEL)
                builder.a("deviceType", Build.MANUFACTURER)

                builder.a("stores", InstalledStores.getDefaultStore(context).toString())
                builder.a("countryStore", Locale.getDefault().country)
                builder.a("mobileServicesProvider", InstalledStores.getMobileServicesProvider(context))
                if (carrier != null) {
                    try {
                        builder.a("carrier", carrier)
                    } catch (e: IllegalArgumentException) {
                        tg.a_2.a("Unable to set carrier header $carrier")
                    }

                }

                builder.c("User-Agent", Build.MANUFACTURER + "/" + Build.MODEL + " Android " + Build.VERSION.SDK_INT)

                userStorage.getToken()?.let {
                    builder.a("apikey", it)
                }

                val partnerKey = "examplepartner".toUpperCase(Locale.ROOT)
                builder.a("partnerKey", partnerKey)

                userStorage.getDeviceKey()?.let {
                    builder.a("deviceKey", it)
                }

                FirebaseCrashlytics.getInstance().setCustomKey("url", chain.h().j().toString())

                return chain.b(builder.b())
            }
        }

        return a0_2.a_2()
                .b(headerInterceptor)
                .e(120, TimeUnit.SECONDS)
                .M(120, TimeUnit.SECONDS)
                .a(LoggingInterceptor(LoggingInterceptor.Level.BASIC))
                .c()
    }

    private fun rebuildRetrofit() {
        retrofit = retrofit.d()
                .c(getEndpoint())
                .d()
    }

    fun setEndpoint(endpoint: String?) {
        if (endpoint == null) {
            return
        }
        context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)
                .edit()
                .putString("endpoint", endpoint)
                .commit()
        rebuildRetrofit()
    }

    fun getEndpoint(): String {
        return context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)
                .getString("endpoint", defaultEndpoint) ?: defaultEndpoint
    }

    internal class HttpLogger : qf.a_2.b_2 {
        override fun a(message: String) {
            tg.a_2.e("OkHttp").a(message)
        }
    }

    companion object

}
