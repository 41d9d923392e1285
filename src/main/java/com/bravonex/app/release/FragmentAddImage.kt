/*
 * Shows a panel with two add-image buttons and a cancel button, configured from three fragment
 * arguments read in onCreate. Each add button reports its own event code to three reporters, hides
 * the host menu and then calls handleAddImage with false or true. handleAddImage passes that flag
 * to the activity's showAddImage when adding is allowed. Otherwise it picks an explanatory toast
 * based on AppState.mode and layout support. Every action on the host goes through a check that it
 * is a PhotoGridActivity, so under any other host the buttons only report and toast.
 */
package com.bravonex.app.release

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravonex.app.R
import com.bravonex.app.common.AppState
import com.bravonex.app.common.BugReporter
import com.bravonex.app.infoc.editor.EditClickReport
import com.bravonex.app.infoc.gridplus.EditClickEvent
import com.bravonex.app.infoc.report.InfocAReporter
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.common.ToastUtils
import java.lang.ref.WeakReference

class FragmentAddImage : CommonBaseFragment() {
    private var modeStr: String = ""
    private var canAddImg = false
    private var imageCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the defaults stay: empty mode string, adding disallowed and count 0.
        // In that case add clicks never reach showAddImage.
        val bundle = arguments
        if (bundle != null) {
            modeStr = bundle.getString("modeStr", "")
            canAddImg = bundle.getBoolean("canAddImg", false)
            imageCount = bundle.getInt("imageCount", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_image,container,false)
        setupClicks(view)
        return view
    }

    fun setupClicks(view: View) {
        // Consume clicks on the panel itself
        view.setOnClickListener { }
        view.findViewById<View>(R.id.add_photo_to_grid)
            .setOnClickListener {
                // Code 824 goes to all three reporters for this button, and 825 marks the other
                // add button.
                EditClickEvent.reportEditResult(824)
                InfocAReporter.report(824)
                EditClickReport.reportEditSave(824)
                val activity = activity
                // The menu is hidden before handleAddImage, so it closes whether or not an image
                // can be added.
                if (activity is PhotoGridActivity) {
                    activity.setMenuVisible(false)
                }
                handleAddImage(false)
            }
        view.findViewById<View>(R.id.add_photo_on_it)
            .setOnClickListener {
                EditClickEvent.reportEditResult(825)
                InfocAReporter.report(825)
                EditClickReport.reportEditSave(825)
                val activity = activity
                if (activity is PhotoGridActivity) {
                    activity.setMenuVisible(false)
                }
                handleAddImage(true)
            }
        // Cancel only hides the menu and reports nothing.
        view.findViewById<View>(R.id.cancel_btn)
            .setOnClickListener {
                val activity = activity
                if (activity is PhotoGridActivity) {
                    activity.setMenuVisible(false)
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun handleAddImage(func: Boolean) {
        // Example: a modeStr of "grid" logs "grid/banner/AddImg"; with no arguments the log is
        // "/banner/AddImg".
        BugReporter.log("$modeStr/banner/AddImg")
        if (canAddImg) {
            val activity = activity
            if (activity is PhotoGridActivity) {
                activity.showAddImage(func)
            }
        } else {
            // The toast is chosen as follows. Mode 4 without layout support gets the template
            // message. Otherwise modes 0, 1, 4 and 20 show the limit using imageCount, mode 9
            // shows it as 1, and any other mode shows nothing.
            if (AppState.mode != 4 || ImageContainer.getInstance()
                    .isSupportLayout
            ) {
                if (AppState.mode == 0 || AppState.mode == 1 || AppState.mode == 4 || AppState.mode == 20) {
                    // Example: with imageCount 9, the placeholder in no_more_than_x is filled with
                    // 9.
                    ToastUtils.showIfAlive(
                        WeakReference(
                            activity
                        ), String.format(
                            getString(
                                R.string.no_more_than_x
                            ), imageCount
                        )
                    )
                } else if (AppState.mode == 9) {
                    ToastUtils.showIfAlive(
                        WeakReference(activity),
                        String.format(getString(R.string.no_more_than_x), 1)
                    )
                }
            } else {
                ToastUtils.showIfAlive(
                    WeakReference(activity),
                    getString(R.string.cannot_add_img_template)
                )
            }
        }
    }
}
