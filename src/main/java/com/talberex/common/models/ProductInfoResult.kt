package com.talberex.common.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
/**
 * FR - Représente le résultat d'une requête d'information, contient les informations légales de
 *      l'application.
 */
data class ProductInfoResult(
        @param:Json(name = "product") val product: ProductInfo? = null
)
