/*
 * Seven bottom tab constants, serialized by name through Moshi and kept from code shrinking.
 */
package com.talberex.common.utils

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = false)
enum class BottomTab {
    TALBEREX, COMMUNITY, FOUNDATION, SEARCH, PROFILE, SETTINGS, CAMERA
}
