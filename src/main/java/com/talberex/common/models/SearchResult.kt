package com.talberex.common.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * FR: Correspond au résultat de la recherche.
 *
 * @param results Contient une liste des résultats pour une requête donnée
 */
@Keep
@JsonClass(generateAdapter = true)
data class SearchResult (
        @param:Json(name = "id") val id: String? = null,
        @param:Json(name = "results") val results: List<Document>,
        @param:Json(name = "sugs") val suggestions: List<Suggestion>,
        @param:Json(name = "nbResult") val nbResult: Int
)
