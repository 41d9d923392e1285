/*
 * Shows a dialog where the user changes their nickname and avatar. The form is filled from
 * ProfileManager's profile and SnsUtils' icon, and onClick routes the taps. A picked image is
 * copied into the cache folder, and its path is uploaded with SnsModel.uploadAvatar. Save sends
 * the trimmed nickname with SnsModel.updateProfile and closes the dialog on success. The progress
 * view is shown during each request and hidden again on either outcome.
 */
package com.bravonex.app.sns

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.bravonex.app.R
import com.bravonex.app.sns.models.SnsModel
import com.bravonex.baselib.sns.data.ProfileInfo
import com.bravonex.cloudlib.sns.SnsUtils
import com.bravonex.cloudlib.sns.data.ProfileManager
import com.bumptech.glide.Glide
import java.io.File

/**
 * Edits the logged-in user's profile: the nickname is saved on the server with SnsModel, and a
 * picked image is uploaded as the new avatar.
 */
class EditProfileDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Reports how SnsModel.uploadAvatar ended; this dialog does not use the profile passed on
     * success.
     */
    interface AvatarUploadCallback {
        fun onSuccess(profile: ProfileInfo)

        fun onFailure(code: Int, e: Exception)
    }

    /**
     * Stored here and called from onDismiss, after the dialog's own dismissal handling.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var avatarView: ImageView? = null
    private var nicknameEdit: EditText? = null
    private var progress: View? = null

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sns_edit_profile_dialog, container, false)
        avatarView = view.findViewById(R.id.edit_profile_avatar)
        nicknameEdit = view.findViewById(R.id.edit_profile_nickname)
        progress = view.findViewById(R.id.edit_profile_progress)
        avatarView?.setOnClickListener(this)
        view.findViewById<View>(R.id.edit_profile_save).setOnClickListener(this)
        view.findViewById<View>(R.id.edit_profile_cancel).setOnClickListener(this)
        val context = requireContext()
        // The field is left empty when no profile is loaded yet.
        nicknameEdit?.setText(ProfileManager.getInstance(context).mProfile?.nickname ?: "")
        showAvatar(SnsUtils.getIcon())
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.edit_profile_avatar -> pickAvatar()
            R.id.edit_profile_save -> saveNickname()
            R.id.edit_profile_cancel -> dismissAllowingStateLoss()
        }
    }

    private fun showAvatar(url: String?) {
        val view = avatarView ?: return
        // A null or empty address shows the default avatar instead of asking Glide to load it.
        if (url.isNullOrEmpty()) {
            view.setImageResource(R.drawable.cloudlib_default_avatar)
        } else {
            Glide.with(view).load(url).into(view)
        }
    }

    private fun pickAvatar() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        // Starting the chooser can throw when no app can handle the request, and the user then
        // sees the update-failed toast.
        try {
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_AVATAR)
        } catch (e: Exception) {
            toast(R.string.sns_error_update_failed)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests, and a cancelled pick, are ignored.
        if (requestCode != REQUEST_PICK_AVATAR || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        val context = context ?: return
        // The picked content is copied to one fixed cache file, replaced on every pick, because
        // uploadAvatar takes a file path rather than a content Uri.
        val file = File(context.cacheDir, "avatar_upload")
        try {
            // A null stream returns before the upload starts, so the progress view never appears.
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return
        } catch (e: Exception) {
            toast(R.string.sns_error_update_failed)
            return
        }
        progress?.visibility = View.VISIBLE
        SnsModel.uploadAvatar(context, file.absolutePath, object : AvatarUploadCallback {
            override fun onSuccess(profile: ProfileInfo) {
                progress?.visibility = View.GONE
                // After a successful upload, the avatar shows the locally picked image through its
                // Uri.
                showAvatar(uri.toString())
            }

            override fun onFailure(code: Int, e: Exception) {
                progress?.visibility = View.GONE
                toast(R.string.sns_error_update_failed)
            }
        })
    }

    private fun saveNickname() {
        val context = context ?: return
        val name = nicknameEdit?.text?.toString()?.trim() ?: ""
        // The name is trimmed first, so a name made only of spaces counts as empty.
        if (name.isEmpty()) {
            toast(R.string.sns_error_nickname_empty)
            return
        }
        progress?.visibility = View.VISIBLE
        SnsModel.updateProfile(context, name, -1, object : SnsRequestCallback<ProfileInfo>() {
            override fun onSuccess(data: ProfileInfo) {
                progress?.visibility = View.GONE
                // Dismisses only while the fragment is still added, since the answer can arrive
                // after the dialog is gone.
                if (isAdded) dismissAllowingStateLoss()
            }

            override fun onFailure(code: Int, t: Exception) {
                progress?.visibility = View.GONE
                toast(R.string.sns_error_update_failed)
            }
        })
    }

    private fun toast(resId: Int) {
        // Does nothing once the fragment has no context, so late callbacks show no toast.
        context?.let { Toast.makeText(it, resId, Toast.LENGTH_SHORT).show() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    companion object {
        /**
         * Matches the avatar pick's result in onActivityResult.
         */
        private const val REQUEST_PICK_AVATAR = 7201
    }
}
