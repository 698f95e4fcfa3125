/*
 * Decides which kind of content access the user currently has and derives from it the expiry time,
 * the eligibility check, the account action, the display label and the reminder schedule.
 * findAccessType is the hub that every other public method starts from. It checks, in priority
 * order, a store purchase, a valid linked legacy licence, a valid code licence and an unfinished
 * trial, and falls back to none. getExpirationDate turns that type into a millisecond timestamp
 * through the private per-type lookup, and userEligible, getExpirationDateString and
 * showReminderIfApplicable all build on that timestamp. The reminder logic keeps its state in
 * McmPref.reminderNextDate, where 0 means no reminder is scheduled.
 */
package com.bribenex.mcmtextbook.paid

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.bribenex.mcmtextbook.AppFlavour
import com.bribenex.mcmtextbook.McMasterApp
import com.bribenex.mcmtextbook.McmPref
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import pl.mp.library.appbase.Utils
import pl.mp.library.appbase.auth.LicenseResponse
import pl.mp.library.appbase.billing.BillingProvider
import pl.mp.library.appbase.custom.Analytics
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.legacy.LegacyServerInfo
import pl.mp.library.book.data.BookInfo
import timber.log.Timber

/*
Dostępy:
- subskrypcja (IAP i IAP_code)
- legacy login (mp_login)
- kod (mp_code)
- trial (mp_trial)
 */
class ContentAccessUtils {
    /**
     * Stores the current access type string as an analytics user property under the contentAccess
     * key, so it reflects the access at the moment of the call.
     */
    fun setUserProperty(ctx: Context) {
        val instance = Analytics.get(ctx)
        instance.setUserProperty(CONTENT_ACCESS, findAccessType(ctx))
    }

    /**
     * returns true if subscriptions are disabled or access has not expired yet, false - otherwise
     */
    fun userEligible(ctx: Context): Boolean {
        // When the remote flag is off every user is eligible. Otherwise an expiration of 0 (no
        // access source found) or one in the past makes the user ineligible.
        if (!FirebaseRemoteConfig.getInstance().getBoolean("android_enable_subscription"))
            return true

        if (getExpirationDate(ctx) > Date().time) {
            return true
        }
        return false
    }

    /**
     * akcje wykonywane dla konkretnego przypadku (0 - brak akcji)
     */
    fun getMpAction(ctx: Context): Int {
        // Maps access type and login state to an action. IAP without a legacy token gives
        // ACTION_COMBINE and with one gives ACTION_LOGOUT. A licence or code with a token gives
        // ACTION_LOGOUT, and a trial without a token gives ACTION_LOGIN. No access gives login or
        // logout depending on the token, and any other case stays 0.
        var action = 0
        val loginNeeded = LegacyServerInfo.get()?.token.isNullOrEmpty()
        when (findAccessType(ctx)) {
            AccessType.IAP.type, AccessType.IAP_CODE.type -> {
                action = if (loginNeeded) ACTION_COMBINE else ACTION_LOGOUT
            }
            AccessType.MP_LOGIN.type, AccessType.MP_CODE.type -> {
                if (!loginNeeded) action = ACTION_LOGOUT
            }
            AccessType.MP_TRIAL.type -> {
                //token is null -> unlinked
                if (loginNeeded) action = ACTION_LOGIN
            }
            AccessType.NONE.type -> {
                action = if (loginNeeded) ACTION_LOGIN else ACTION_LOGOUT
            }
        }
        return action
    }

    /**
     * Builds the label shown for the access source; for a linked licence it includes the stored
     * login, or "-" when none is stored.
     */
    fun getAccessTypeName(context: Context): String {
        when (findAccessType(context)) {
            AccessType.IAP.type, AccessType.IAP_CODE.type -> {
                return "Google Play Store"
            }
            AccessType.MP_LOGIN.type -> {
                val login = LegacyServerInfo.get(AppFlavour.serverId)?.login ?: "-"
                return "Linked to: $login"
            }
            AccessType.MP_CODE.type -> {
                return "Promo code"
            }
            AccessType.MP_TRIAL.type -> {
                return "Trial"
            }
            AccessType.NONE.type -> {
                return "Restricted access"
            }
        }
        return "-"
    }


    /**
     * Only store subscriptions get periodic info updates scheduled; other access types do nothing
     * here.
     */
    fun addInfoWorker(context: Context) {
        when (findAccessType(context)) {
            AccessType.IAP.type, AccessType.IAP_CODE.type -> {
                SubscrInfoWorker.addPeriodicUpdates(context)
            }
        }
    }

    //expiration en millis
    fun getExpirationDate(context: Context): Long {
        var expiration = 0L
        // scal subskrypcje i linka do oficyny
        val accessType = findAccessType(context)
        // A store purchase and a linked licence are merged because findAccessType reports IAP even
        // when a linked licence also exists. Taking the later of the two keeps the longer access:
        // a purchase ending in 30 days and a licence ending in 90 give the 90-day date.
        when (accessType) {
            AccessType.IAP.type, AccessType.MP_LOGIN.type -> {
                val expMpLogin = getExpirationDateByAccessType(context, AccessType.MP_LOGIN.type)
                val expIap = getExpirationDateByAccessType(context, AccessType.IAP.type)
                expiration = max(expMpLogin, expIap)
            }
            else -> {
                expiration = getExpirationDateByAccessType(context, accessType)
            }
        }
        return expiration
    }

    /**
     * Returns 0 for NONE and for any type with no stored data, so callers treat 0 as no known
     * expiry.
     */
    private fun getExpirationDateByAccessType(context: Context, access: String): Long {
        var expiration = 0L
        when (access) {
            AccessType.IAP.type, AccessType.IAP_CODE.type -> {
                val billingLifecycle =
                    (context.applicationContext as BillingProvider).billingLifecycle
                // Both the billing lifecycle and the annual subscription purchase must be present;
                // otherwise the expiration stays 0.
                val purchase = billingLifecycle?.getPurchase("textbook_annual_subscription")
                if (billingLifecycle != null && purchase != null)
                    expiration = billingLifecycle.getPurchaseExpirationTime(purchase)
            }
            AccessType.MP_LOGIN.type -> {
                // With the debug flag set, the linked-licence expiry is computed as the trial end
                // date plus the book's configured trial length, instead of the server's licence
                // time.
                if (AppData.showDebug) {
                    val trialEndDate = BookInfo.getTrialEndDate(AppFlavour.book.id)
                    expiration = AppFlavour.book.config.timeTrial + trialEndDate
                } else {
                    expiration =
                        LegacyServerInfo.get(AppFlavour.serverId)?.licenseExpirationTime ?: 0L
                }
            }
            AccessType.MP_CODE.type -> {
                expiration = LicenseResponse.get()?.dateInMillis ?: 0L
            }
            AccessType.MP_TRIAL.type -> {
                expiration = BookInfo.getTrialEndDate(AppFlavour.book.id)
            }
        }
        return expiration
    }

    fun getExpirationDateString(ctx: Context): String {
        val expirationDate = getExpirationDate(ctx)
        // 0 means no access source, so an empty string is returned rather than a formatted epoch
        // date.
        if (expirationDate == 0L) return ""

        // Locale.ENGLISH keeps the month name in English regardless of device language.
        val format = SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
        return format.format(Date(expirationDate))
    }


    fun showReminderIfApplicable(ctx: AppCompatActivity) {
        val context: Context = ctx
        val expirationDate = getExpirationDate(context)
        // No reminder is shown before the book is downloaded, and none when the next scheduled
        // reminder already falls after the access ends.
        if (!BookInfo.checkIfBookWasDownloaded(AppFlavour.book.id) || McmPref.reminderNextDate > expirationDate)
            return

        // Level is passed to PaidDialog as its screen argument: 4 for code or linked licences, and
        // 3 for store subscriptions without a linked login. A store subscriber who is already
        // linked, a trial or no access gets no reminder.
        val level: Int
        val accessType = findAccessType(context)
        when (accessType) {
            AccessType.MP_CODE.type, AccessType.MP_LOGIN.type -> {
                level = 4
            }
            AccessType.IAP_CODE.type, AccessType.IAP.type -> {
                val token = LegacyServerInfo.get()?.login
                if (!token.isNullOrEmpty()) return
                level = 3
            }
            else -> {
                return
            }
        }

        // A zero date means nothing is scheduled yet, so this branch only schedules and shows
        // nothing.
        if (McmPref.reminderNextDate == 0L) {
            when (level) {
                3 -> {
                    McmPref.reminderNextDate = Date().time + TimeUnit.DAYS.toMillis(7)
                }
                4 -> {
                    // Reminders step toward expiry at 14, 7 and 3 days before it. With 20 days
                    // left the next one is in 6 days, with 10 left in 3 days, with 5 left in 2
                    // days, and with 3 or fewer left in 1 day.
                    val daysLeft = TimeUnit.MILLISECONDS.toDays(expirationDate - Date().time)
                    McmPref.reminderNextDate =
                        if (daysLeft > 14) {
                            Date().time + TimeUnit.DAYS.toMillis(daysLeft - 14)
                        } else if (daysLeft > 7) {
                            Date().time + TimeUnit.DAYS.toMillis(daysLeft - 7)
                        } else if (daysLeft > 3) {
                            Date().time + TimeUnit.DAYS.toMillis(daysLeft - 3)
                        } else {
                            Date().time + TimeUnit.DAYS.toMillis(1)
                        }
                }
            }
        } else if (McmPref.reminderNextDate < Date().time) {
            // A due reminder shows the dialog with skip enabled. It then clears the date and
            // re-enters this method, so the zero-date branch schedules the following reminder.
            PaidDialog().also {
                it.arguments = bundleOf("screen" to level, "skip" to true)
            }.show(ctx.supportFragmentManager, "paid_dialog")

            McmPref.reminderNextDate = 0
            // wyznacz date kolejnego przypomnienia
            showReminderIfApplicable(ctx)
            return
        }

        // Reached after scheduling, or when the scheduled date is still in the future.
        Timber.i("Next reminder: ${Utils.DATE_FORMAT.format(Date(McmPref.reminderNextDate))}")
    }

    //sub ma priorytet
    fun findAccessType(ctx: Context): String {
        // Types are added in priority order and the list always ends with NONE. Every type string
        // is non-empty, so first returns the highest-priority type and never throws.
        val accessTypes = arrayListOf<String>()
        val app = ctx.applicationContext as McMasterApp
        if (app.checkIfPurchased("31")) {
            accessTypes.add(AccessType.IAP.type)
        }
        LegacyServerInfo.get(AppFlavour.serverId)?.let {
            if (it.isLicenseValid)
                accessTypes.add(AccessType.MP_LOGIN.type)
        }
        LicenseResponse.get()?.let {
            if (it.isLicenseValid)
                accessTypes.add(AccessType.MP_CODE.type)
        }
        if (!BookInfo.isTrialEnded(AppFlavour.book.id)) {
            accessTypes.add(AccessType.MP_TRIAL.type)
        }
        accessTypes.add(AccessType.NONE.type)
        return accessTypes.first { it.isNotEmpty() }
    }

    companion object {
        /**
         * CONTENT_ACCESS is the analytics property key; the ACTION_ values are the non-zero
         * results of getMpAction.
         */
        const val CONTENT_ACCESS = "contentAccess"
        const val ACTION_LOGIN = 1
        const val ACTION_LOGOUT = 2
        const val ACTION_COMBINE = 3

        /**
         * type holds the string that is stored and compared everywhere in place of the enum
         * itself.
         */
        enum class AccessType(val type: String) {
            NONE("none"),
            IAP("IAP"),
            IAP_CODE("IAP_code"),
            MP_LOGIN("mp_login"),
            MP_TRIAL("mp_trial"),
            MP_CODE("mp_code"),
        }
    }
}
