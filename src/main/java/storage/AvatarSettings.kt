package storage

import android.content.Context
import app.di2.AppPreferences

/**
 * App and device settings kept in the shared preferences: the store currency, the HDR display flag,
 * the partner code, the video-information overlay flag and the signature that busts the avatar image cache.
 */
class AvatarSettings(context: Context) {

    private val preferences = context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)

    /** The store's price currency (the `currency` header); null until the store was asked, "" without one. */
    fun getCurrency(): String? = preferences.getString(KEY_CURRENCY, null)

    fun setCurrency(currency: String?) = preferences.edit().putString(KEY_CURRENCY, currency).apply()

    fun isHdr(): Boolean = preferences.getBoolean(KEY_HDR, false)

    fun setDisplayFlag(hdr: Boolean) = preferences.edit().putBoolean(KEY_HDR, hdr).apply()

    fun setPendingData(data: String?) = preferences.edit().putString(KEY_PENDING_DATA, data).apply()

    fun getDisplayVideoInfo(): Boolean = preferences.getBoolean(KEY_DISPLAY_VIDEO_INFO, false)

    fun setDisplayVideoInfo(display: Boolean) = preferences.edit().putBoolean(KEY_DISPLAY_VIDEO_INFO, display).apply()

    fun getPartnerCode(): String? = preferences.getString(KEY_PARTNER_CODE, null)

    fun setPartnerCode(code: String?) = preferences.edit().putString(KEY_PARTNER_CODE, code).apply()

    /** Changes after each avatar upload, so that image loads keyed on it fetch the new avatar. */
    val avatarSignature: String
        get() = preferences.getLong(KEY_AVATAR_SIGNATURE, 0L).toString()

    fun reload() = preferences.edit().putLong(KEY_AVATAR_SIGNATURE, System.currentTimeMillis()).apply()

    private companion object {
        const val KEY_CURRENCY = "currency"
        const val KEY_HDR = "hdr"
        const val KEY_PENDING_DATA = "pendingData"
        const val KEY_DISPLAY_VIDEO_INFO = "displayVideoInfo"
        const val KEY_PARTNER_CODE = "partnerCode"
        const val KEY_AVATAR_SIGNATURE = "avatarSignature"
    }
}
