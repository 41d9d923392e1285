/*
 * Shows a frameless dialog where the user picks the slideshow save quality (low, medium, high or
 * 1080p) and then saves. The choice is stored through DeviceUtils and read back to check the
 * matching radio button. Non-premium users are moved off 1080p and shown a join-premium panel. A
 * PremiumChangedEvent subscription hides that panel again, and it is disposed in onDestroy. Save,
 * close and cancel call back into the hosting PhotoGridActivity, which the casts require to be the
 * host. Showing the dialog and each button tap report to GridPlusStats and to both SavePopupReport
 * classes.
 */
package com.bravonex.app.slideshow

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import com.bravonex.app.R
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.infoc.gridplus.GridPlusStats
import com.bravonex.app.infoc.report.SavePopupReport
import com.bravonex.app.release.DeviceUtils
import com.bravonex.app.release.ParentActivity
import com.bravonex.app.release.PhotoGridActivity
import com.bravonex.app.store.event.PremiumChangedEvent
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.baselib.event.EventBus
import com.bravonex.baselib.event.RxUtils
import com.bravonex.baselib.view.IconFontTextView
import com.bravonex.baselib.view.TypefacedTextView

import java.util.Locale

/**
 * @description slideshow save 画质选择 弹框
 */
class SlideShowSaveDialog : DialogFragment(), View.OnClickListener {

    /**
     * Set only on the non-premium path of setupViews, so it stays null for premium users and
     * disposeSubscription then does nothing.
     */
    private var premiumSubscription: Disposable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Called before super.onCreateDialog so the frameless style and Theme_Dialog apply to the
        // dialog that super builds.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The layout holds every view that setupViews and onClick look up by id.
        val view = inflater.inflate(R.layout.slideshow_save_dialog, container)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs here rather than in onCreateView because setupViews reads the fragment's view,
        // which is only set after onCreateView returns.
        setupViews()
        // Show-event reports go out on every view creation, so they repeat when the view is
        // recreated.
        GridPlusStats.report(2, 0)
        SavePopupReport(
            PhotoGridActivity.portalA,
            SavePopupReport.SaveAct.SHOW_DIALOG,
            SavePopupReport.SavePath.NONE,
            SavePopupReport.Quality.NONE,
            SavePopupReport.SlideshowQuality.NONE
        ).report()

        com.bravonex.app.infoc.editor.SavePopupReport(
            PhotoGridActivity.portalB,
            com.bravonex.app.infoc.editor.SavePopupReport.PopupAction.SHOW_DIALOG,
            com.bravonex.app.infoc.editor.SavePopupReport.SavePath.NONE,
            com.bravonex.app.infoc.editor.SavePopupReport.Quality.NONE,
            com.bravonex.app.infoc.editor.SavePopupReport.SlideshowQuality.NONE
        ).report()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the premium-change listener so its callback no longer touches this fragment's
        // views.
        disposeSubscription()
    }

    companion object {

    }

    override fun dismissAllowingStateLoss() {
        // When no FragmentManager is attached the call is skipped and nothing is dismissed, so
        // callers can invoke it at any time without a check.
        fragmentManager?.let {
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Back press or an outside tap clears the host's save state, but only while the host
        // activity is still attached and not finishing.
        if (!isHostGone) {
            (context as PhotoGridActivity).setSaveState(false, false)
        }
        super.onCancel(dialog)
    }

    /**
     * Sets the premium UI first, then the radio selection, so that a 1080p value reset for a
     * non-premium user is reflected in which button is checked.
     */
    fun setupViews() {

        when {
            IabUtils.isPremiumUser() -> {
                view!!.findViewById<ConstraintLayout>(R.id.joinPremiumContainer).visibility =
                        View.GONE
                view!!.findViewById<FrameLayout>(R.id.flNotPremiumMask).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tvPremiumOnly).visibility = View.GONE
            }
            else -> {
                // A non-premium user with a stored "1080p" is moved to "medium" before the radio
                // lookup below, so rbMediumQuality ends up checked instead of rbSlideshow1080P.
                if (TextUtils.equals(DeviceUtils.getSaveVideoQuality(context),
                                "1080p")) {
                    DeviceUtils.setSaveVideoQuality(activity, "medium")
                }
                view!!.findViewById<ConstraintLayout>(R.id.joinPremiumContainer).visibility =
                        View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.joinPremiumContainer)
                        .setOnClickListener(this)
                // Consume clicks on the mask
                view!!.findViewById<FrameLayout>(R.id.flNotPremiumMask).setOnClickListener { }
                // The subscription exists only for non-premium users, because only they have
                // premium panels to hide.
                subscribeToPremiumChanges()

                GridPremiumPlanEvent.report(1, 50, "", 99)
                PremiumPlanEvent.send(1, 50, "", 99)
                VidoPremiumPlanEvent.report(1, 50, "", 99)
            }
        }

        // Matches case-insensitively, so a stored "HIGH" checks rbHighQuality. An unrecognised
        // value leaves all four buttons unchecked.
        when (DeviceUtils.getSaveVideoQuality(context).lowercase(Locale.getDefault())) {
            "medium" -> view!!.findViewById<RadioButton>(R.id.rbMediumQuality)
                    .isChecked = true
            "low" -> view!!.findViewById<RadioButton>(R.id.rbLowQuality).isChecked =
                    true
            "high" -> view!!.findViewById<RadioButton>(R.id.rbHighQuality).isChecked =
                    true
            "1080p" -> view!!.findViewById<RadioButton>(R.id.rbSlideshow1080P).isChecked =
                    true
        }

        // Each row and its radio button share the same onClick case, so a tap anywhere on the row
        // selects that quality.
        view!!.findViewById<LinearLayout>(R.id.llLowQuality).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.llMediumQuality).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.llHighQuality).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.llSlideshow1080P).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.rbLowQuality).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.rbMediumQuality).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.rbHighQuality).setOnClickListener(this)

        view!!.findViewById<RadioButton>(R.id.rbSlideshow1080P).setOnClickListener(this)
        view!!.findViewById<IconFontTextView>(R.id.slideshowCloseBtn).setOnClickListener(this)
        view!!.findViewById<TypefacedTextView>(R.id.slideshowSaveBtn).setOnClickListener(this)

        // The checkbox is routed through onClick only for reporting. Its checked state is read
        // when the save button is pressed.
        view!!.findViewById<AppCompatCheckBox>(R.id.remindMeCheckbox).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when (v.id) {
            // Reports the tap only. Whether the dialog is suppressed later depends on the checkbox
            // state at save time.
            R.id.remindMeCheckbox -> {
                GridPlusStats.report(6, 0)
                SavePopupReport(
                    PhotoGridActivity.portalA,
                    SavePopupReport.SaveAct.CLICK_DONOT_SHOW_AGAIN,
                    SavePopupReport.SavePath.NONE,
                    SavePopupReport.Quality.NONE,
                    SavePopupReport.SlideshowQuality.NONE
                ).report()

                com.bravonex.app.infoc.editor.SavePopupReport(
                    PhotoGridActivity.portalB,
                    com.bravonex.app.infoc.editor.SavePopupReport.PopupAction.CLICK_DONOT_SHOW_AGAIN,
                    com.bravonex.app.infoc.editor.SavePopupReport.SavePath.NONE,
                    com.bravonex.app.infoc.editor.SavePopupReport.Quality.NONE,
                    com.bravonex.app.infoc.editor.SavePopupReport.SlideshowQuality.NONE
                ).report()
            }
            R.id.slideshowSaveBtn -> {
                // Clears the host's save state and then starts the slideshow save. With no context
                // this is skipped, but the preference, reports and dismissal below still run.
                context?.also {
                    (it as PhotoGridActivity).also {
                        it.setSaveState(false, false)
                        it.saveSlideshow(false)
                    }
                }
                // When the checkbox is ticked, the dialog is turned off for later saves by storing
                // false for setShowSlideshowSaveDialog.
                if (view!!.findViewById<AppCompatCheckBox>(R.id.remindMeCheckbox)
                                .isChecked) {
                    AppPreferences.getInstance().setShowSlideshowSaveDialog(false)
                }
                // Reports after the save starts, so the reported quality is whatever the
                // preference holds at this point.
                reportSaveClick()
                dismissAllowingStateLoss()
            }
            // The close button resets the host's save state the same way onCancel does, then
            // dismisses the dialog without saving.
            R.id.slideshowCloseBtn -> {
                GridPlusStats.report(5, 0)

                SavePopupReport(
                    PhotoGridActivity.portalA,
                    SavePopupReport.SaveAct.CLICK_CLOSE_BUTTON,
                    SavePopupReport.SavePath.NONE,
                    SavePopupReport.Quality.NONE,
                    SavePopupReport.SlideshowQuality.NONE
                ).report()

                com.bravonex.app.infoc.editor.SavePopupReport(
                    PhotoGridActivity.portalB,
                    com.bravonex.app.infoc.editor.SavePopupReport.PopupAction.CLICK_CLOSE_BUTTON,
                    com.bravonex.app.infoc.editor.SavePopupReport.SavePath.NONE,
                    com.bravonex.app.infoc.editor.SavePopupReport.Quality.NONE,
                    com.bravonex.app.infoc.editor.SavePopupReport.SlideshowQuality.NONE
                ).report()

                (context as PhotoGridActivity).setSaveState(false, false)
                dismissAllowingStateLoss()
            }
            // Each quality case first writes the preference and then sets all four buttons
            // explicitly, so exactly one stays checked whatever grouping the layout uses.
            R.id.llLowQuality, R.id.rbLowQuality -> {
                DeviceUtils.setSaveVideoQuality(context, "low")
                view!!.findViewById<RadioButton>(R.id.rbLowQuality).isChecked = true
                view!!.findViewById<RadioButton>(R.id.rbMediumQuality).isChecked = false
                view!!.findViewById<RadioButton>(R.id.rbHighQuality).isChecked = false
                view!!.findViewById<RadioButton>(R.id.rbSlideshow1080P).isChecked = false
            }
            R.id.llMediumQuality, R.id.rbMediumQuality -> {
                DeviceUtils.setSaveVideoQuality(context, "medium")
                view!!.findViewById<RadioButton>(R.id.rbLowQuality).isChecked = false
                view!!.findViewById<RadioButton>(R.id.rbMediumQuality).isChecked = true
                view!!.findViewById<RadioButton>(R.id.rbHighQuality).isChecked = false
                view!!.findViewById<RadioButton>(R.id.rbSlideshow1080P).isChecked = false
            }
            R.id.llHighQuality, R.id.rbHighQuality -> {
                DeviceUtils.setSaveVideoQuality(context, "high")
                view!!.findViewById<RadioButton>(R.id.rbLowQuality).isChecked = false
                view!!.findViewById<RadioButton>(R.id.rbMediumQuality).isChecked = false
                view!!.findViewById<RadioButton>(R.id.rbHighQuality).isChecked = true
                view!!.findViewById<RadioButton>(R.id.rbSlideshow1080P).isChecked = false
            }
            R.id.llSlideshow1080P, R.id.rbSlideshow1080P -> {
                DeviceUtils.setSaveVideoQuality(context, "1080p")
                view!!.findViewById<RadioButton>(R.id.rbLowQuality).isChecked = false
                view!!.findViewById<RadioButton>(R.id.rbMediumQuality).isChecked = false
                view!!.findViewById<RadioButton>(R.id.rbHighQuality).isChecked = false
                view!!.findViewById<RadioButton>(R.id.rbSlideshow1080P).isChecked = true
            }
            // Opens the premium dialog through the host only while an activity is attached. The
            // host is cast to ParentActivity, and the tap is reported with GridPremiumPlanEvent.
            R.id.joinPremiumContainer -> {
                val activity = activity
                if (activity != null) {
                    (activity as ParentActivity).showPremiumDialog(
                        50,
                        99,
                        ""
                    )
                    GridPremiumPlanEvent.report(
                        11,
                        50,
                        "",
                        99
                    )
                }
            }
        }
    }

    /**
     * Sends the stored quality as a numeric code, for example a stored "Medium" is lowercased to
     * "medium" and sent as 2.
     */
    private fun reportSaveClick() {
        // The mapping is high to 1, medium to 2, low to 3 and 1080p to 4, and any other value,
        // including an empty string, becomes 0.
        val quality = when (DeviceUtils.getSaveVideoQuality(context).lowercase(Locale.getDefault())) {
            "medium" -> 2
            "low" -> 3
            "high" -> 1
            "1080p" -> 4
            else -> 0
        }
        GridPlusStats.report(3, quality.toByte())

        // Both SavePopupReport events pass NONE for path and quality, so only the GridPlusStats
        // report above carries the chosen quality.
        SavePopupReport(
            PhotoGridActivity.portalA,
            SavePopupReport.SaveAct.CLICK_SAVE_BUTTON,
            SavePopupReport.SavePath.NONE,
            SavePopupReport.Quality.NONE, SavePopupReport.SlideshowQuality.NONE
        ).report()

        com.bravonex.app.infoc.editor.SavePopupReport(
            PhotoGridActivity.portalB,
            com.bravonex.app.infoc.editor.SavePopupReport.PopupAction.CLICK_SAVE_BUTTON,
            com.bravonex.app.infoc.editor.SavePopupReport.SavePath.NONE,
            com.bravonex.app.infoc.editor.SavePopupReport.Quality.NONE,
            com.bravonex.app.infoc.editor.SavePopupReport.SlideshowQuality.NONE
        ).report()

    }

    private fun subscribeToPremiumChanges() {
        // Any PremiumChangedEvent hides the premium panels. The event's contents are not
        // inspected.
        premiumSubscription = EventBus.getInstance().toObservable(PremiumChangedEvent::class.java)
                .subscribe(object : Consumer<PremiumChangedEvent> {

                    override fun accept(event: PremiumChangedEvent) {
                        // Skips the view updates once the host is gone or the fragment is
                        // detached.
                        if (!isHostGone) {
                            view!!.findViewById<ConstraintLayout>(R.id.joinPremiumContainer).visibility =
                                    View.GONE
                            view!!.findViewById<FrameLayout>(R.id.flNotPremiumMask).visibility =
                                    View.GONE
                            view!!.findViewById<TextView>(R.id.tvPremiumOnly).visibility = View.GONE
                        }
                    }
                })

    }

    /**
     * Disposes the subscription only when it exists and is not already disposed. The field itself
     * is not set back to null.
     */
    private fun disposeSubscription() {
        premiumSubscription?.run {
            var activeSubscription = premiumSubscription
            if (activeSubscription != null && activeSubscription!!.isDisposed()) {
                activeSubscription = null
            }
            if (activeSubscription != null) {
                RxUtils.unsubscribe(activeSubscription!!)
                activeSubscription!!.dispose()
            }
        }
    }

    /**
     * @description 判断 Activity 是否已经被销毁
     */
    val isHostGone: Boolean
        get() {
            // A missing activity counts as gone. Otherwise the host is gone when the activity is
            // finishing or this fragment is not added.
            val activity = activity ?: return true
            return activity.isFinishing || !isAdded
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
