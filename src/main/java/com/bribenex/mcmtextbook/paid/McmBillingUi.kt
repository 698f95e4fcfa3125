/*
 * Implements the billing UI hooks: showing the paid-content dialog and starting the Play purchase
 * flow for the annual subscription. Both rely on the application acting as BillingProvider. The
 * dialog uses the same "paid_dialog" tag as the reminder in ContentAccessUtils.
 */
package com.bribenex.mcmtextbook.paid

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.bribenex.mcmtextbook.AppFlavour
import pl.mp.library.appbase.billing.BillingClientLifecycle
import pl.mp.library.appbase.billing.BillingProvider
import pl.mp.library.appbase.billing.BillingUi
import pl.mp.library.appbase.legacy.LegacyServerInfo
import timber.log.Timber

class McmBillingUi : BillingUi {
    override fun showPaidContentMsg(activity: AppCompatActivity) {
        if (activity.application !is BillingProvider)
            return

        // Any dialog already under this tag is removed synchronously, with state loss allowed, so
        // the new one replaces it instead of stacking.
        val fragment = activity.supportFragmentManager.findFragmentByTag("paid_dialog")
        if (fragment != null) {
            activity.supportFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }

        val serverInfo = LegacyServerInfo.get(AppFlavour.serverId)
        // A stored login counts as linked and leads to the subscription screen; otherwise the
        // trial-ended screen is shown.
        val linked = serverInfo != null && serverInfo.login != null

        val level = if (linked) PaidDialog.SCREEN_SUBSCRIPTION_SCREEN else PaidDialog.SCREEN_TRIAL_ENDED

        PaidDialog().also {
            it.arguments = bundleOf("screen" to level)
        }.show(activity.supportFragmentManager, "paid_dialog")
    }

    override fun showPurchaseFlow(activity: AppCompatActivity) {
        val billingLifecycle =
            (activity.application as BillingProvider).billingLifecycle
        // Nothing happens until the product details map has loaded. getValue throws if the annual
        // product is missing, and the first offer's token is used.
        billingLifecycle?.let { lifecycle ->
            lifecycle.skusWithSkuDetails?.value?.let { skuDetailsMap ->
                val productDetailsAnnualRenewable =
                    skuDetailsMap.getValue("textbook_annual_subscription")

                val offerToken =
                    productDetailsAnnualRenewable.subscriptionOfferDetails?.first()?.offerToken

                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsAnnualRenewable)
                        .setOfferToken(offerToken!!)
                        .build()
                )

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                        productDetailsParamsList,
                    )
                    .build()
                val result = lifecycle.launchBillingFlow(activity, billingFlowParams)
                // On a disconnected service the shared billing client lifecycle is cleared and the
                // activity goes back.
                if (result == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    Timber.w("BillingClient: SERVICE_DISCONNECTED")
                    BillingClientLifecycle.clear()
                    activity.onBackPressed()
                }
            }
        }
    }
}
