/*
 * Posts any key-value map as diagnostic data. It wraps the map in a body under the datas key and
 * sends it through a Retrofit proxy built from the shared client on each call.
 */
package com.talberex.common.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.api.ApiClient
import retrofit2.http.Body
import retrofit2.http.POST

class DiagnosticRepository(private val service: ApiClient) {
    interface DiagnosticApi {
        @POST("diagnostic")
        suspend fun postDiagnostic(@Body diagnosticBody: DiagnosticBody): Any
    }

    suspend fun postDiagnostic(map: HashMap<String, Any>): Any {
        val diagnosticBody = DiagnosticBody(datas = map)
        return service.retrofit.create(DiagnosticApi::class.java)
            .postDiagnostic(diagnosticBody)
    }

    @JsonClass(generateAdapter = true)
    data class DiagnosticBody(
        @Json(name = "datas") val datas: Map<String, Any>
    )

}
