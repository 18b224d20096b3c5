package app.api

import com.talberex.common.models.ProductInfoResult
import sg.c_2
import sg.e_2
import sg.f_2
import sg.o_2
import sg.s_2

class ProductRepository(private val apiClient: ApiClient) {

    interface ProductApi {
        @f_2("documents/{id}/product")
        suspend fun getProductInfo(@s_2("id") id: String): ProductInfoResult

        @o_2("profile/receipt")
        @e_2
        suspend fun postReceipt(@c_2("Token") token: String, @c_2("Sku") sku: String): Any
    }

    suspend fun getProductInfo(productId: String): ProductInfoResult {
        return apiClient.retrofit
            .b(ProductApi::class.java)
            .getProductInfo(productId)
    }

    suspend fun postReceipt(token: String, sku: String): Any {
        return apiClient.retrofit
            .b(ProductApi::class.java)
            .postReceipt(token, sku)
    }
}
