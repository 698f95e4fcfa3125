package pl.mp.library.appbase.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.util.Calendar
import timber.log.Timber

/**
 * The store's billing client for the subscriptions in skuSubsList, connected while an observing
 * screen is alive. One instance is shared by the application.
 */
class BillingClientLifecycle private constructor(
    private val app: Application,
    private val skuSubsList: List<String>,
) : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /** The current purchases, as the store reports them */
    val purchases = MutableLiveData<List<Purchase>>()

    /** The subscriptions' details by product id */
    val skusWithSkuDetails = MutableLiveData<Map<String, ProductDetails>>()

    private var billingClient: BillingClient? = null

    override fun onCreate(owner: LifecycleOwner) {
        if (billingClient?.isReady == true) return
        billingClient = BillingClient.newBuilder(app)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
            .also { it.startConnection(this) }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Timber.d("BillingClient setup: ${billingResult.responseCode}")
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        val client = billingClient ?: return
        val products = skuSubsList.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.SUBS).build()
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK)
                skusWithSkuDetails.postValue(details.associateBy { it.productId })
        }
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) processPurchases(list)
        }
    }

    override fun onBillingServiceDisconnected() {
        Timber.w("BillingClient disconnected")
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) processPurchases(list ?: listOf())
    }

    private fun processPurchases(list: List<Purchase>) {
        purchases.postValue(list)
        list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }.forEach {
            billingClient?.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) {}
        }
    }

    fun getPurchase(sku: String): Purchase? =
        purchases.value?.firstOrNull { sku in it.products && it.purchaseState == Purchase.PurchaseState.PURCHASED }

    fun checkIfPurchased(sku: String): Boolean = getPurchase(sku) != null

    /**
     * The purchase time plus the subscription's billing period (a year when its details are not
     * known yet).
     */
    fun getPurchaseExpirationTime(purchase: Purchase): Long {
        val period = purchase.products.firstNotNullOfOrNull { skusWithSkuDetails.value?.get(it) }
            ?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.billingPeriod
        val months = period?.let { BillingProvider.getMonthsFromDuration(it) }?.takeIf { it > 0 } ?: 12
        return Calendar.getInstance().apply {
            timeInMillis = purchase.purchaseTime
            add(Calendar.MONTH, months)
        }.timeInMillis
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int =
        billingClient?.launchBillingFlow(activity, params)?.responseCode
            ?: BillingClient.BillingResponseCode.SERVICE_DISCONNECTED

    companion object {
        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        fun getInstance(app: Application, skuSubsList: List<String>): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(app, skuSubsList).also { INSTANCE = it }
            }

        /**
         * Drops the shared client, so the next getInstance connects anew.
         */
        fun clear() {
            INSTANCE?.billingClient?.endConnection()
            INSTANCE = null
        }
    }
}
