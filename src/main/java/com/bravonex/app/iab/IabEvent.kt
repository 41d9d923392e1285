/*
 * Closed set of billing diagnostic events: those that carry a response code, an exception or a
 * billing state are classes, and the rest are singleton objects.
 */
package com.bravonex.app.iab

/**
 * Billing diagnostics that IabReporter turns into a PremiumReportItem.
 */
sealed class IabEvent {
    class InitGoogleFail(val exception: Throwable) : IabEvent()
    object InitPremium : IabEvent()
    object RefreshPremium : IabEvent()
    object RefreshPremiumFinish : IabEvent()
    object InitGoogle : IabEvent()
    class UpdatePremium(val premiumInfo: PremiumService.BillingState?) : IabEvent()
    class PremiumError(val errorCode: Int, val exception: Throwable?) : IabEvent()
    object InitHook : IabEvent()
    class IabConnect(val code: Int) : IabEvent()
    class IabDisconnect(val code: Int) : IabEvent()
    object IabException : IabEvent()
    class IabInit(val code: Int) : IabEvent()
    class IabError(val code: Int, val exception: Throwable) : IabEvent()

    /**
     * Prints only the subclass name, so IabConnect(3) gives "IabConnect" without its code.
     */
    override fun toString(): String = javaClass.simpleName
}
