/*
 * Holds product details decoded by a generated Moshi adapter. When their keys are absent, list
 * fields default to empty lists and the other fields default to null, while @Keep protects the
 * class from code shrinking.
 */
package com.talberex.common.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ProductInfo(
  @Json(name = "title") val title: String? = null,
  @Json(name = "subtitle") val subtitle: String? = null,
  @Json(name = "features") val features: List<Feature> = listOf(),
  @Json(name = "offers") val offers: List<Offer> = listOf(),
  @Json(name = "legal_informations_android") val legalInformations: String? = null,
  @Json(name = "links") val links: List<Link> = listOf(),
  @Json(name = "need_contrib_button") val displayContribButton: Boolean? = null
)
