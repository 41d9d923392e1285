/*
 * Assembles a PremiumReportItem for each IabEvent from state shared across calls. That state is
 * the Google account stored by loadSignedInAccount, whose email becomes gname, and the aid
 * captured on an InitPremium event. reportEvent builds the item from those values as they stand,
 * then reads PremiumService's current pay info. fillPremiumInfo copies in the premium flags, order
 * id and plan, PremiumError adds the error details, and the timestamp is set last.
 */
package com.bravonex.app.iab

import android.content.Context

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.release.GdprCheckUtils

object IabReporter {

    /**
     * Stays null until loadSignedInAccount finds an account; while null, items carry an empty
     * gname.
     */
    private var signedInAccount: GoogleSignInAccount? = null
    /**
     * Assigned only by an InitPremium event; until then items carry an empty aId.
     */
    private var aid: String? = null

    /**
     * A Throwable from the sign-in lookup becomes an InitGoogleFail event instead of propagating,
     * and the account stored earlier is left unchanged.
     */
    fun loadSignedInAccount(context: Context) {
        try {
            val account = GoogleSignIn.getLastSignedInAccount(context)
            signedInAccount = if (account == null) {
                null
            } else {
                account
            }
        } catch (e: Throwable) {
            reportEvent(IabEvent.InitGoogleFail(e))
        }
    }

    /**
     * The three premium flags always come from IabUtils; order id and plan are filled only when
     * payInfo is non-null, otherwise the item keeps an empty order id and plan 0.
     */
    private fun fillPremiumInfo(item: PremiumReportItem, payInfo: PremiumService.BillingState?) {
        item.setPremium2(IabUtils.isPremiumUserWithoutBackend)
        item.setBackendPremium(IabUtils.isPremiumUserFromBackend())
        item.setNoAdPremium(IabUtils.isPayingUser)
        payInfo?.let {
            item.setPlan(payInfo.planId)
            item.setOrderId(payInfo.orderId)

            // The plan written last is 1 when isFirstPlan, 2 when only isSecondPlan, and 3
            // otherwise; isFirstPlan is checked first, so a state with both flags set yields 1.
            if (payInfo.isFirstPlan) {
                item.setPlan(1)
            } else {
                if (payInfo.isSecondPlan) {
                    item.setPlan(2)
                } else {
                    item.setPlan(3)
                }
            }
        }
    }

    fun reportEvent(event: IabEvent) {
        Logger.log("setEvent $event")

        val account = signedInAccount?.email ?: ""
        val smallItem = PremiumReportItem(aId = aid ?: "", gname = account)
        val payInfo = PremiumService.getIns().premiumPayInfo

        when (event) {
            is IabEvent.InitPremium -> {
                // The item above was already built with the previous aid, so the first InitPremium
                // item has an empty aId and the new value appears only in items from later events.
                aid = GdprCheckUtils.getAid()
                Logger.log("setEvent aid $aid")
                fillPremiumInfo(smallItem, payInfo)

            }
            is IabEvent.RefreshPremium -> {
                fillPremiumInfo(smallItem, payInfo)

            }
            is IabEvent.RefreshPremiumFinish -> {
                fillPremiumInfo(smallItem, payInfo)

            }
            is IabEvent.InitGoogle -> {
                Logger.log("info ${signedInAccount?.email}")
                smallItem.setGname(signedInAccount?.email ?: "")
                fillPremiumInfo(smallItem, payInfo)

            }
            is IabEvent.UpdatePremium -> {
                smallItem.setPremium2(IabUtils.isPremiumUserWithoutBackend)
                smallItem.setBackendPremium(IabUtils.isPremiumUserFromBackend())
                smallItem.setNoAdPremium(IabUtils.isPayingUser)
                // Uses the pay info carried by the event instead of the value read from
                // PremiumService at the top.
                fillPremiumInfo(item = smallItem, payInfo = event.premiumInfo)

            }
            is IabEvent.PremiumError -> {
                smallItem.setCode(event.errorCode)
                // Joins the exception's message and localized message, plus those of its cause
                // when there is one, with "###"; a null exception gives just "###".
                val exMsg = buildString {
                    append(event.exception?.message ?: "")
                    append("###")
                    append(event.exception?.localizedMessage ?: "")
                    event.exception?.cause?.let {
                        append("###")
                        append(it.message ?: "")
                        append("###")
                        append(it.localizedMessage ?: "")
                    }
                }
                // Double quotes and backslashes both become underscores, e.g. C:\"x" turns into
                // C:__x_.
                smallItem.setExMag(exMsg.replace("\"", "_").replace("\\", "_"))
                event.exception?.let {
                    // canonicalName is null for anonymous and local classes, and the Elvis
                    // operator turns that into an empty middle part.
                    smallItem.setExName(buildString {
                        append(it.javaClass.name)
                        append("###")
                        append(it.javaClass.canonicalName ?: "")
                        append("###")
                        append(it.javaClass.simpleName ?: "")
                    })
                }
                event.errorCode
                fillPremiumInfo(smallItem, payInfo)


            }
            is IabEvent.InitHook -> {
                fillPremiumInfo(smallItem, payInfo)
            }
            is IabEvent.IabConnect -> {
                fillPremiumInfo(smallItem,payInfo)
            }
            is IabEvent.IabDisconnect -> {
                fillPremiumInfo(smallItem,payInfo)
            }
            is IabEvent.IabException -> {
                fillPremiumInfo(smallItem,payInfo)
            }
            else -> {}

        }
        // The timestamp is in milliseconds and is set only after every other field.
        smallItem.setTs(System.currentTimeMillis())

    }

}
