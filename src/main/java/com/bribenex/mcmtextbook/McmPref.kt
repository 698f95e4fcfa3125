/*
 * Preferences stored through Kotpref: terms acceptance, the free-app notice, paid state and
 * licence reminder settings.
 */
package com.bribenex.mcmtextbook

import com.chibatching.kotpref.KotprefModel

object McmPref : KotprefModel() {
    var acceptedTerms by booleanPref(default = false)
    var acceptedTermsDate by longPref(default = 0)
    var showFreeAppNotice by booleanPref(default = true)

    var paid by booleanPref(default = false)
    var reminderNextDate by longPref(default = 0)
    /**
     * With no default given, these int preferences fall back to Kotpref's default of zero.
     */
    var license_daysAfterStart by intPref()
    var license_daysAfterActivation by intPref()
    var license_daysToRegister by intPref()
    var license_remindToSubscribeAfterDays by intPref()
    var license_remindToSubscribeBeforeExpireDays by intPref()
}
