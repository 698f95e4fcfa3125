/*
 * Checks whether an app module is covered by a store purchase. The module code is mapped to a SKU
 * through SKU_MAPPING, and the answer comes from the optional billing lifecycle. The companion
 * also builds a link to the store's subscription page and turns a period string such as "P1Y" into
 * a number of months.
 */
package pl.mp.library.appbase.billing

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.util.regex.Pattern

interface BillingProvider {

    val billingUi: BillingUi
    val billingLifecycle: BillingClientLifecycle?
    val skuSubsList: List<String>

    fun checkIfPurchased(name: String): Boolean {
        // A module code with no entry is looked up as an empty SKU rather than failing.
        val sku = SKU_MAPPING[name] ?: ""
        // With no billing lifecycle the answer is false, so nothing counts as purchased.
        return billingLifecycle?.checkIfPurchased(sku) ?: false
    }

    /**
     * Implementers can override this to widen eligibility beyond a plain purchase check.
     */
    fun userEligible(name: String): Boolean {
        return checkIfPurchased(name)
    }

    companion object {

        const val TEXTBOOK_SKU = "textbook_annual_subscription"
        const val MCM_CODE = "31"
        const val MCM_SAE_CODE = "78"

        //Several app modules can share one SKU
        val SKU_MAPPING = mapOf(
            MCM_CODE to TEXTBOOK_SKU,
            MCM_SAE_CODE to TEXTBOOK_SKU,
        )

        const val RESTRICTION_TYPE_NONE = 0
        const val RESTRICTION_TYPE_PAID_CONTENT = 1
        const val RESTRICTION_TYPE_APP_TRIAL = 2
        const val RESTRICTION_TYPE_FREE_CONTENT = 3
        const val RESTRICTION_TYPE_REGISTERED = 4

        private const val PERIOD_REGEX = "^P((\\d)*Y)?((\\d)*M)?"

        /**
         * Opens the store's subscription page filtered to this SKU and to the calling app's
         * package.
         */
        fun getStoreIntent(ctx: Context, productId: String): Intent {
            return Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?sku=$productId&package=${ctx.packageName}")
            )
        }

        /**
         * Because the pattern is anchored with ^, it matches at most once, and only at the start.
         * For example, "P1Y" gives 12, "P6M" gives 6 and "P1Y6M" gives 18. A string that does not
         * start with P gives 0.
         */
        fun getMonthsFromDuration(duration: String): Int {
            var output = 0
            val p = Pattern.compile(PERIOD_REGEX)
            val matcher = p.matcher(duration)
            while (matcher.find()) {
                if (matcher.group(1) != null) {
                    output += matcher.group(2).toInt() * 12
                }
                if (matcher.group(3) != null) {
                    output += matcher.group(4).toInt() * 1
                }
            }
            return output
        }
    }
}
