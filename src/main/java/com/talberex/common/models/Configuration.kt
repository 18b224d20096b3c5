/*
 * Holds the app's remote configuration as one immutable object, read from JSON by a
 * Moshi-generated adapter. Each property maps one JSON key, and Kotlin defaults fill any key that
 * is absent. The only computed member turns the subscription end text into a Date.
 */
package com.talberex.common.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.talberex.common.utils.BottomTab
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The generated adapter applies a constructor default only when its key is missing. searchTerms
 * has no default, so JSON without that key fails to parse. An explicit JSON null is refused for
 * non-nullable properties such as categories or signupVisitorModal.
 */
@JsonClass(generateAdapter = true)
data class Configuration(
        @Json(name = "types") val types: List<Type>? = listOf(),
        @Json(name = "categs") val categories: List<Category> = listOf(),
        @Json(name = "places") val places: List<Place> = listOf(),
        @Json(name = "searchTerms") val searchTerms: List<String>,
        @Json(name = "notifTel") val notificationsPhone: Map<String, String> = mapOf(),
        @Json(name = "notifChannels") val notifChannels: List<NotifInfo> = listOf(),
        @Json(name = "notifGroups") val notifGroups: List<NotifInfo> = listOf(),
        @Json(name = "mapStyleURL") val mapStyleURL: String? = null,
        @Json(name = "satelliteStyleURL") val satelliteStyleURL: String? = null,
        @Json(name = "loginURL") val loginURL: String? = "https://login.app.example/session/SignIn",
        @Json(name = "subscribeURL") val subscribeURL: String? = "https://login.app.example/session/SignUp",
        @Json(name = "goodPracticesURL") val goodPracticesURL: String? = null,
        @Json(name = "forgotPasswordURL") val forgotPasswordURL: String? = null,
        @Json(name = "baseURLImageDoc") val baseURLImageDoc: String? = null,
        @Json(name = "baseURLImageUser") val baseURLImageUser: String? = null,
        @Json(name = "baseURLMapBox") val baseURLMapBox: String? = null,
        @Json(name = "feedBackOptionsProfil") val feedBackProfil: List<Feedback>? = null,
        @Json(name = "feedBackOptionsDoc") val feedBackDoc: List<Feedback>? = null,
        @Json(name = "badges") val badges: List<Badge>? = null,
        @Json(name = "urlVideoOnboarding") val urlVideoOnboarding: String? = null,
        @Json(name = "backgroundLoginVideo") val backgroundLoginVideo: String? = null,
        @Json(name = "termsURL") val termsURL: String? = "https://app.example/terms",
        @Json(name = "privacyURL") val privacyURL: String? = "https://app.example/privacy",
        @Json(name = "versions") val versions: Versions? = null,
        @Json(name = "popup") val popup: Popup? = null,
        @Json(name = "text1Onboarding") val text1Onboarding: String? = null,
        @Json(name = "text2Onboarding") val text2Onboarding: String? = null,
        @Json(name = "text3Onboarding") val text3Onboarding: String? = null,
        @Json(name = "openingTab") val openingTab: BottomTab? = BottomTab.TALBEREX,
        @Json(name = "apiURL") val apiUrl: String? = null,
        @Json(name = "uploadURL") val uploadURL: String? = null,
        @Json(name = "cguaURL") val cguaURL: String? = "https://app.example/cgua",
        @Json(name = "signupSubscriberModal") val signupSubscriberModal: Boolean? = false,
        @Json(name = "signupVisitorModal") val signupVisitorModal: Boolean = false,
        @Json(name = "subscription") val subscription: String? = null,
        @Json(name = "subscriptionEnd") val subscriptionEnd: String? = null,
        @Json(name = "contactURL") val contactUrl: String? = null,
        @Json(name = "partnersURL") val partnersUrl: String? = null,
        @Json(name = "premium") val premium: Boolean? = null
) {
    // Returns the Date of the subscription's end
    val subscriptionEndDate: Date?
        get() {
            // A new formatter is built on every read because SimpleDateFormat is not thread-safe
            // and must not be shared. The pattern needs seconds and an RFC 822 offset such as
            // +0100. Locale.FRANCE fixes locale-dependent formatting rules independently of the
            // device.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE)
            // Any parse failure is swallowed, so callers see only a Date or null and never an
            // exception.
            try {
                // A null subscriptionEnd is passed as an empty string. That throws a
                // ParseException, so it follows the same path as malformed text and ends at null.
                // Text after a valid prefix is ignored.
                return date.parse(subscriptionEnd ?: "")
            } catch (ignored: Exception) {
            }
            // Reached only when parsing threw.
            return null
        }
}
