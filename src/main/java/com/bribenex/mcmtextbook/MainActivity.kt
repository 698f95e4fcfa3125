/*
 * A splash screen that gives SplashActivity its remote-config resource, its layout and the
 * MenuActivity intent to open next. It also registers the app's billing lifecycle as an observer.
 */
package com.bribenex.mcmtextbook

import android.content.Intent
import android.os.Bundle
import pl.mp.library.appbase.banners.BannersUpdate
import pl.mp.library.appbase.billing.BillingClientLifecycle
import pl.mp.library.appbase.billing.BillingProvider
import pl.mp.library.appbase.custom.SplashActivity
import pl.mp.library.appbase.kotlin.AppConfig

class MainActivity : SplashActivity() {
    override val config get() = R.xml.remote_config
    override val layoutRes get() = R.layout.activity_splash
    override val intentToStart get() = Intent(this, MenuActivity::class.java)

    private var billingClientLifecycle: BillingClientLifecycle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application must implement BillingProvider or the cast throws; a null
        // billingLifecycle leaves the field null with no observer added.
        billingClientLifecycle = (application as BillingProvider)
            .billingLifecycle
            ?.also { lifecycle.addObserver(it) }
    }

    override fun afterFetch() {
        // Config parsing and the banner refresh run before super.afterFetch().
        AppConfig.parseFirebaseRemoteConfig(this)
        BannersUpdate(applicationContext).update()
        super.afterFetch()
    }
}
