package com.bribenex.mcmtextbook

import androidx.work.Configuration
import com.bribenex.mcmtextbook.paid.ContentAccessUtils
import com.bribenex.mcmtextbook.paid.McmBillingUi
import com.chibatching.kotpref.Kotpref
import com.google.firebase.FirebaseApp
import pl.mp.library.appbase.LocaleManager
import pl.mp.library.appbase.billing.BillingClientLifecycle
import pl.mp.library.appbase.billing.BillingProvider
import pl.mp.library.appbase.custom.Analytics
import pl.mp.library.appbase.custom.AppConfigProvider
import pl.mp.library.appbase.custom.CustomLocaleApplication
import pl.mp.library.appbase.kotlin.AppConfig
import timber.log.Timber

/**
 * The application: sets up what the libraries need and provides billing and the remote
 * configuration to them. WorkManager starts on first use with the default configuration.
 */
open class McMasterApp : CustomLocaleApplication(), BillingProvider, AppConfigProvider, Analytics, Configuration.Provider {

    override val billingUi = McmBillingUi()

    override val skuSubsList = listOf(BillingProvider.TEXTBOOK_SKU)

    override val billingLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this, skuSubsList)

    override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
        LocaleManager.init(setOf(LocaleManager.LANGUAGE_ENGLISH), LocaleManager.LANGUAGE_ENGLISH)
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        FirebaseApp.initializeApp(this)
    }

    /**
     * Any of the app's accesses (subscription, sign-in, code, trial) opens the content.
     */
    override fun userEligible(name: String) = ContentAccessUtils().userEligible(this)

    override fun get(): AppConfig = AppConfig.CONFIG

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
