/*
 * Connects the Play Billing client with the backend product API for subscription purchases.
 * Callers call startConnection before querying SKUs or launching a flow, and onCleared ends that
 * connection. Backend calls go through network, and their results are mapped into ResponseWrapper
 * values holding either data or the error. A typical flow fetches product info, queries
 * subscription SKU details, launches billing, observes purchases and then posts the receipt token.
 */
package app.billing

import android.app.Activity
import androidx.lifecycle.LiveData
import app.api.ProductRepository
import app.api.UserRepository
import config.ConfigStore
import app.upload.BaseViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.talberex.common.models.ProductInfo
import com.talberex.common.models.ResponseWrapper

open class PurchaseViewModel(
    private val billingRepository: BillingRepository,
    userRepository: UserRepository,
    protected val purchaseRepository: ProductRepository,
    userStorage: ConfigStore
) : BaseViewModel() {

    fun startConnection() {
        billingRepository.startConnection()
    }

    override fun onCleared() {
        super.onCleared()
        billingRepository.endConnection()
    }

    suspend fun getProductInfo(productId: String?): ResponseWrapper<ProductInfo> {
        val result = network { purchaseRepository.getProductInfo(productId) }
        return if(result.isSuccessful) {
            // Caches the fetched product before returning it; on failure the previously cached
            // value stays unchanged.
            product = result.get().product
            ResponseWrapper(result.get().product)
        }
        else ResponseWrapper(error = result.error)
    }

    private var product : ProductInfo? = null

    /**
     * Queries only the SUBS type; a null list returns null without touching billing, while an
     * empty list is still passed through.
     */
    suspend fun getProducts(productSkuArray: List<String>?): List<SkuDetails>? {
        return if(productSkuArray == null) null
        else billingRepository.querySkuDetails(BillingClient.SkuType.SUBS, productSkuArray)
    }

    fun getPurchases(): LiveData<List<Purchase>> = billingRepository.observePurchases()

    fun getBillingState() = billingRepository.observeState()

    fun launchBillingFlow(activity: Activity, productDetails: SkuDetails?) {
        // A null SkuDetails skips the flow silently, with no error reported to the caller.
        productDetails?.let { billingRepository.launchBillingFlow(activity, it) }
    }

    suspend fun refreshPurchases() {
        billingRepository.queryPurchasesAsync()
    }

    suspend fun sendSubscribeInfo(purchaseToken: String?, productId: String?): ResponseWrapper<Boolean> {
        val result = network { purchaseRepository.postReceipt(purchaseToken, productId) }
        // Success maps to true, but failure carries the error instead of false.
        return if (result.isSuccessful) ResponseWrapper(true)
        else ResponseWrapper(error = result.error)
    }
}
