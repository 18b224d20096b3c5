/*
 * Reads a version string from the configuration and compares it with the installed app's
 * versionName, part by part, as dot-separated integers.
 */
package update

import android.content.Context
import app.api.ConfigurationRepository

/**
 * Compares the app's version with the configuration's `versions`: below `min_android_version` the update is
 * mandatory, below `current_android_version` it is recommended.
 */
class UpdateChecker(private val context: Context, private val configurationRepository: ConfigurationRepository) {

    fun isUpdateMandatory(): Boolean = isOlderThan(configurationRepository.getConfiguration().versions?.minVersion)

    fun isUpdateRecommended(): Boolean = isOlderThan(configurationRepository.getConfiguration().versions?.currentVersion)

    /**
     * A missing or blank version counts as not older, and so does an app without a versionName.
     * Parts that aren't numbers count as 0, and the shorter list is padded with zeros. So
     * installed 1.2 against 1.2.1 compares 0 with 1 and returns true.
     */
    private fun isOlderThan(version: String?): Boolean {
        if (version.isNullOrBlank()) return false
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: return false
        val mine = installed.split('.').map { it.toIntOrNull() ?: 0 }
        val wanted = version.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(mine.size, wanted.size)) {
            val difference = mine.getOrElse(i) { 0 } - wanted.getOrElse(i) { 0 }
            // The first part that differs decides the result; equal versions get through the loop
            // and return false.
            if (difference != 0) return difference < 0
        }
        return false
    }
}
