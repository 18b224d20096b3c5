/*
 * Wraps a Play Billing client so the rest of the app can observe connection state and purchases as
 * LiveData. startConnection builds a fresh client and registers this object as both the purchase
 * listener and the setup listener. Setup results, disconnects and purchase updates are mapped to
 * BillingState values on stateData, while queryPurchasesAsync fills purchasesData. A disconnect
 * schedules a reconnect with exponential backoff through RetryPolicies, whose attempt counter is
 * reset by a successful setup. startConnection must run before any query or billing flow because
 * billingClient is lateinit, and endConnection closes the client and cancels this scope's job.
 */
package app.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ProductRepository
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.pow

class BillingRepository(
    private val application: Application,
    purchaseRepository: ProductRepository
) :
    PurchasesUpdatedListener,
    BillingClientStateListener,
    CoroutineScope {
    /**
     * Coroutines launched on this scope, such as processPurchase and the task from
     * launchBillingFlow, run on the main thread and are cancelled together by endConnection
     * through job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    private val job = SupervisorJob()
    val tag = "BillingRepository"
    private val purchasesData: MutableLiveData<List<Purchase>> = MutableLiveData()
    private val stateData: MutableLiveData<BillingState> = MutableLiveData()
    /**
     * Replaced on every startConnection call; reading it before the first call throws
     * UninitializedPropertyAccessException, which is why endConnection checks isInitialized.
     */
    private lateinit var billingClient: BillingClient


    /**
     * Being an object, its attempt counter is one value for the whole process, shared by every
     * BillingRepository instance.
     */
    object RetryPolicies {
        private val maxRetries = 5
        /**
         * Starts at 1 so the first retry waits 2^1 times the initial delay.
         */
        private val attemptCounter = AtomicInteger(1)
        private val initialDelayMs = 500 // 0.5 seconds
        private val taskDelayMs = 2000L


        fun launchConnectionRetry(block: () -> Unit) {
            Timber.tag("BillingRepository").d("connectionRetryPolicy")
            // A new scope is created on each call, separate from the repository's job, so
            // endConnection does not cancel a retry that is already waiting.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
            scope.launch {
                val counter = attemptCounter.getAndIncrement()
                // With maxRetries 5, only counter values 1 to 4 schedule a retry; from 5 on
                // nothing runs until resetAttemptCounter is called.
                if (counter < maxRetries) {
                    // exponential backoff: initialDelayMs * 2^attempt
                    val delayMs = (2f.pow(counter) * initialDelayMs).toLong()
                    // Worked delays: counter 1 gives 1000 ms, 2 gives 2000 ms, 3 gives 4000 ms, 4
                    // gives 8000 ms.
                    delay(delayMs)
                    block()
                }
            }
        }

        fun resetAttemptCounter() = attemptCounter.set(1)

        fun launchTaskRetry(
            billingClient: BillingClient,
            listener: BillingRepository,
            scope: CoroutineScope, task: () -> Unit
        ) {
            // The task runs after the fixed 2000 ms wait whether or not the new connection
            // finished setting up, and it runs on whatever dispatcher the given scope uses.
            scope.launch {
                if (!billingClient.isReady) {
                    Timber.tag("BillingRepository")
                        .d("taskExecutionRetryPolicy billing not ready")
                    // The listener receives onBillingSetupFinished for this reconnect, so a
                    // successful setup also updates stateData and resets the counter.
                    billingClient.startConnection(listener)
                    delay(taskDelayMs)
                }
                task()
            }
        }
    }

    /**
     * setListener(this) routes every purchase result to onPurchasesUpdated.
     */
    private fun buildBillingClient(): BillingClient = BillingClient.newBuilder(application.applicationContext)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * Each subclass is a value pushed through stateData; ErrorState carries the raw
     * BillingResponseCode and PurchaseState carries one signature-checked purchase.
     */
    sealed class BillingState {
        object DisconnectedState : BillingState()
        class ErrorState(val responseCode: Int) : BillingState()
        object UnavailableState : BillingState()
        class PurchaseState(val purchase: Purchase) : BillingState()
        object ConnectedState : BillingState()
        object LoadingState : BillingState()
    }

    /**
     * Checks the purchase's signature against the app's public key.
     */
    private fun isPurchaseValid(it: Purchase): Boolean =
        SignatureVerifier.verify(
            SignatureVerifier.publicKey, it.originalJson,
            it.signature
        )

    /**
     * Returns true only for an OK response; any other result also publishes ErrorState, using 0
     * when there is no response code.
     */
    private fun checkSubscriptionSupported(): Boolean {
        val responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)?.responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.tag(tag).w("isSubscriptionSupported() got an error response: $responseCode")
            stateData.value = BillingState.ErrorState(responseCode ?: 0)
        }
        return responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * A purchase whose signature fails verification is dropped without any state change.
     */
    private fun processPurchase(purchase: Purchase) = launch {
        if (isPurchaseValid(purchase)) {
            stateData.value = BillingState.PurchaseState(purchase)
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Set first and then overwritten by an error or a purchase; for ITEM_ALREADY_OWNED,
        // DEVELOPER_ERROR, unlisted codes, or OK without a valid purchase, the state stays
        // LoadingState.
        stateData.value = BillingState.LoadingState
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                Timber.tag(tag).i("BillingClient.BillingResponse error code: ${billingResult.responseCode}")
                stateData.value = BillingState.ErrorState(billingResult.responseCode)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Timber.tag(tag).d("already owned items")
            }
            BillingClient.BillingResponseCode.OK -> {
                // Only the first purchase in the list is processed; a null or empty list changes
                // nothing further.
                purchases?.firstOrNull()?.let { processPurchase(it) }
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                Timber.tag(tag).e(
                    String.format("%s %s %s",
                        "Your app's configuration is incorrect. Review in the Google PlayConsole. ",
                        "Possible causes of this error include: APK is not signed with ",
                        "release key; SKU productId mismatch.")
                )
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only OK and BILLING_UNAVAILABLE change stateData; every other listed code is only logged
        // and the previous state stays.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                Timber.tag(tag).i("onBillingSetupFinished with failure response code: ${billingResult.responseCode}")
            }
            BillingClient.BillingResponseCode.OK -> {
                stateData.value = BillingState.ConnectedState
                // Resetting here makes the next disconnect start its backoff at 1000 ms again.
                RetryPolicies.resetAttemptCounter()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Timber.tag(tag).w("onBillingSetupFinished but billing is not available on this device")
                stateData.value = BillingState.UnavailableState
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        stateData.value = BillingState.DisconnectedState
        Timber.tag(tag).d("onBillingServiceDisconnected")
        // The retry calls startConnection, which builds a new client rather than reconnecting the
        // old one.
        RetryPolicies.launchConnectionRetry { startConnection() }
    }

    fun startConnection() {
        // The previous client is replaced here without endConnection being called on it.
        billingClient = buildBillingClient()
        billingClient.startConnection(this)
    }

    fun endConnection() {
        if (::billingClient.isInitialized)
            billingClient.endConnection()
        // After this the job stays cancelled, so later launches on this scope, including
        // processPurchase, do not run.
        job.cancel()
    }

    fun observePurchases(): LiveData<List<Purchase>> = purchasesData
    fun observeState(): LiveData<BillingState> = stateData


    /**
     * Runs on the IO dispatcher, which is why purchasesData is updated with postValue instead of
     * value.
     */
    suspend fun queryPurchasesAsync() = withContext(Dispatchers.IO) {
        Timber.tag(tag).d("queryPurchasesAsync called")
        if (checkSubscriptionSupported()) {
            val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            // When there is no result or the result has no list, null is posted.
            purchasesData.postValue(
                result?.purchasesList
            )
            Timber.tag(tag).d("queryPurchasesAsync SUBS results: ${result?.purchasesList}")
        }

    }

    /**
     * The billing flow is launched through [RetryPolicies.launchTaskRetry], so a client
     * that isn't ready gets reconnected first.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // This object serves as both the reconnect listener and the scope, so the flow launches on
        // the main thread and is cancelled by endConnection.
        RetryPolicies.launchTaskRetry(
            billingClient, this, this
        ) {
            billingClient.launchBillingFlow(activity, billingFlowParams)
        }
    }

    /**
     * Suspends until the async callback fires: a non-OK code resumes with an
     * IllegalAccessException holding the code and debug message, and a null list becomes empty.
     */
    suspend fun querySkuDetails(skuType: String, skus: List<String>): List<SkuDetails> =
        suspendCoroutine { continuation ->
            val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(skuType)
                .build()
            Timber.tag(tag).d("querySkuDetails for $skuType")

            billingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Timber.tag(tag)
                        .w("SkuDetails query failed with response: ${billingResult.responseCode}")
                    continuation.resumeWithException(
                        IllegalAccessException(
                            billingResult.responseCode.toString() + " - " + billingResult.debugMessage
                        )
                    )
                } else {
                    Timber.tag(tag).d("SkuDetails query responded with success. List: $skuDetailsList")
                    continuation.resume(skuDetailsList.orEmpty())
                }
            }
        }
}
