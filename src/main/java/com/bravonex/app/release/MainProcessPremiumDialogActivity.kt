/*
 * Runs the premium dialog inside its own activity so that a caller can start it for a result.
 * start() packs the dialog parameters into intent extras, and onCreate reads them back under the
 * same keys before passing them to PremiumDialogHelper along with this activity's fragment
 * manager. The result starts as canceled and changes to OK only when the dialog's accept callback
 * fires. The dialog's cancel callback closes the activity, which delivers the stored result to the
 * caller's onActivityResult.
 */
package com.bravonex.app.release

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bravonex.app.R
import com.bravonex.app.databinding.ActivityMainProcessDialogBinding

class MainProcessPremiumDialogActivity : ParentActivity() {
    private lateinit var binding: ActivityMainProcessDialogBinding
    private var source: Byte = 0
    private var materialCatalog: Byte = 0
    private var disableWatermark: Boolean = false
    private var materialId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainProcessDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        intent?.let {
            source = it.getByteExtra("key_premium_dialog_source", 0.toByte())
            materialCatalog = it.getByteExtra("key_premium_dialog_material_catalog", 0.toByte())
            // The material id extra must be present, because the !! throws otherwise; start()
            // always puts it.
            materialId = it.getStringExtra("key_premium_dialog_material_id")!!
            disableWatermark = it.getBooleanExtra("key_premium_dialog_disable_watermark", false)
        }
        // The result is preset so that closing the activity without an accept reports canceled to
        // the caller.
        setResult(RESULT_CANCELED)

        PremiumDialogHelper.showPremiumDialog(
                source,
                materialCatalog,
                materialId,
                object : PremiumDialogHelper.PremiumCallback {
                    override fun onAccept() {
                        // Accepting only records OK and does not finish the activity, so the
                        // caller sees this result only once the activity closes.
                        setResult(RESULT_OK)
                    }

                    override fun onCancel() {
                        finish()
                    }
                },
                disableWatermark,
                supportFragmentManager
        )
    }

    companion object {
        /**
         * Does nothing when activity is null; otherwise the caller's onActivityResult later
         * receives requestCode with this activity's result.
         */
        fun start(activity: Activity?, requestCode: Int, source: Byte, materialCatalog: Byte, _materialId: String, disableWatermark: Boolean) {
            val act = activity ?: return
            val intent = Intent(act, MainProcessPremiumDialogActivity::class.java)
            intent.putExtra("key_premium_dialog_source", source)
            intent.putExtra("key_premium_dialog_material_catalog", materialCatalog)
            intent.putExtra("key_premium_dialog_material_id", _materialId)
            intent.putExtra("key_premium_dialog_disable_watermark", disableWatermark)
            act.startActivityForResult(intent, requestCode)
        }
    }
}
