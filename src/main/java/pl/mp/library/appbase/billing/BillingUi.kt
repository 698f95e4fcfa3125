package pl.mp.library.appbase.billing

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's own screens for paid content.
 */
interface BillingUi {
    fun showPaidContentMsg(activity: AppCompatActivity)
    fun showPurchaseFlow(activity: AppCompatActivity)
}
