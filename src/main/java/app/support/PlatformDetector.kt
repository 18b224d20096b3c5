/*
 * Reports facts about the device as strings and JSON. The platform label is HARMONY_OS for a
 * Huawei device without Google Play services; otherwise it is ANDROIDTV or ANDROID, depending on
 * the current UI mode. The services label is derived only from the Google Play services
 * availability check. Installed app stores are found by matching package names against a fixed
 * set, then turned into display names.
 */
package app.support

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import com.google.android.gms.common.GoogleApiAvailability
import org.json.JSONArray

object PlatformDetector {

    fun detectPlatform(context: Context): String {
        val m = Build.MANUFACTURER.lowercase()
        // Example: a Huawei phone where the Play services check fails gives HARMONY_OS. A Huawei
        // phone that has Play services falls through to the TV check, as does every other
        // manufacturer.
        return if (m =="huawei" && mobileServicesName(context) == "HMS") "HARMONY_OS" else platformLabel(isTv(context))
    }

    /**
     * Any result other than available, including missing, outdated or disabled services, is
     * reported as HMS.
     */
    fun mobileServicesName(context: Context): String {
        // 0 means the services are available
        return if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) "GMS"
        else "HMS"
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun installedStores(context: Context): JSONArray {
        val pm = context.packageManager
        return storeNamesToJson(
            pm.getInstalledApplications(PackageManager.GET_META_DATA)
                .filter {
                        (it.packageName == "com.android.vending") ||
                        (it.packageName == "com.sec.android.app.samsungapps") ||
                        (it.packageName == "com.bbk.appstore") ||
                        (it.packageName == "com.oppo.market") ||
                        (it.packageName == "com.huawei.appmarket") ||
                        (it.packageName == "com.xiaomi.mipicks")
                }
            .map {
                it.packageName
            })
    }

    /**
     * Each package name adds exactly one label, so the output has as many entries as the input, in
     * the same order.
     */
    private fun storeNamesToJson (installedaPackages: List<String>): JSONArray {
        val arrayStore = JSONArray()
        installedaPackages.map {
            when (it) {
                "com.huawei.appmarket" -> arrayStore.put("HUAWEI AppGallery")
                "com.xiaomi.mipicks" -> arrayStore.put("Xiaomi GetApps")
                "com.bbk.appstore" -> arrayStore.put("Vivo App Store")
                "com.oppo.market" -> arrayStore.put("OPPO App Market")
                "com.sec.android.app.samsungapps" -> arrayStore.put("Samsung Galaxy Store")
                "com.android.vending" -> arrayStore.put("Google Play Store")
                else -> arrayStore.put("UNKNOWN")
            }
        }
        return arrayStore
    }

    /**
     * The result is true only when the current mode type is television.
     */
    private fun isTv(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    private fun platformLabel(isTv: Boolean): String {
        return if (isTv) "ANDROIDTV" else "ANDROID"
    }

}
