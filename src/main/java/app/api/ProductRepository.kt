/*
 * Wraps two product endpoints behind suspend functions: one fetches product info for a document
 * id, and the other posts a purchase token and SKU as form fields.
 */
package app.api

import com.talberex.common.models.ProductInfoResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class ProductRepository(private val apiClient: ApiClient) {

    interface ProductApi {
        @GET("documents/{id}/product")
        suspend fun getProductInfo(@Path("id") id: String?): ProductInfoResult

        @POST("profile/receipt")
        @FormUrlEncoded
        suspend fun postReceipt(@Field("Token") token: String?, @Field("Sku") sku: String?): Any
    }

    /**
     * A new service proxy is created from apiClient.retrofit on each call, so an endpoint set
     * through setEndpoint applies to the next request.
     */
    suspend fun getProductInfo(productId: String?): ProductInfoResult {
        return apiClient.retrofit
            .create(ProductApi::class.java)
            .getProductInfo(productId)
    }

    suspend fun postReceipt(token: String?, sku: String?): Any {
        return apiClient.retrofit
            .create(ProductApi::class.java)
            .postReceipt(token, sku)
    }
}
