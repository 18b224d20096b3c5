/*
 * Parses a configuration body into `Configuration` through a Moshi instance built with no added
 * factories. The tests check four things: JSON keys map onto differently named model fields,
 * unknown keys are skipped, absent keys keep their defaults, and a body missing the required
 * search terms fails with an error that names them.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.talberex.common.utils.BottomTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The configuration body read through the app's own generated-style Moshi adapters. */
class ConfigurationJsonAdapterTest {

    private val adapter = Moshi.Builder().build().adapter(Configuration::class.java)

    @Test
    fun readsConfigurationThroughTheAppAdapters() {
        // Key mapping: "apiURL" goes to `apiUrl`, "categs" to `categories`, "min_android_version"
        // inside "versions" to `minVersion`, and the "SEARCH" string to the enum value; the whole
        // "unknownKey" object is skipped.
        val configuration = adapter.fromJson(
            """{"searchTerms":["sea"],"categs":[{"id":"c1","title":"Nature"}],"types":[{"id":"PHOTO","title":"Photos"}],
               "versions":{"min_android_version":"2.0.0"},"openingTab":"SEARCH","apiURL":"http://127.0.0.1:8080/",
               "badges":[{"id":"b1","nbLevels":3}],"unknownKey":{"skipped":true}}"""
        )!!
        assertEquals("http://127.0.0.1:8080/", configuration.apiUrl)
        assertEquals("Nature", configuration.categories.single().title)
        assertEquals("Photos", configuration.types!!.single().title)
        assertEquals("2.0.0", configuration.versions!!.minVersion)
        assertEquals(BottomTab.SEARCH, configuration.openingTab)
        assertEquals(3, configuration.badges!!.single().nbLevels)
        // Keys left out keep the model's defaults.
        assertEquals("https://app.example/terms", configuration.termsURL)
    }

    @Test
    fun refusesConfigurationWithoutRequiredSearchTerms() {
        // `runCatching` captures the thrown exception instead of failing the test; with only
        // "apiURL" given, the error must be a JsonDataException whose message names "searchTerms".
        val error = runCatching { adapter.fromJson("""{"apiURL":"http://127.0.0.1:8080/"}""") }.exceptionOrNull()
        assertTrue(error is JsonDataException)
        assertTrue(error!!.message!!.contains("searchTerms"))
    }
}
