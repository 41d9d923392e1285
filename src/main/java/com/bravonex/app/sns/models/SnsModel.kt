/*
 * A singleton that sends account and profile requests to a remote service and stores successful
 * profile results in ProfileManager. The login, sign-up, update, upload and refresh methods start
 * a coroutine on the main scope and report back through callbacks. The suspend methods switch to
 * the IO dispatcher and return a value. Every request after logout reads the X-UniqueID and
 * X-SessionToken headers from the stored profile, so a login or sign-up must have saved one first;
 * otherwise empty strings are sent. A response code of 0 means success; any other code is wrapped
 * in SnsException, and a thrown exception becomes failure code 1, or 0 for avatar upload.
 */
package com.bravonex.app.sns.models

import android.content.Context
import android.os.Environment
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.bravonex.app.api.ApiClient
import com.bravonex.app.sns.EditProfileDialogFragment
import com.bravonex.app.sns.SnsCallback
import com.bravonex.app.sns.SnsException
import com.bravonex.app.sns.SnsRequestCallback
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.sns.data.ProfileInfo
import com.bravonex.cloudlib.sns.data.ProfileManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

object SnsModel : ViewModel(), CoroutineScope {

    /**
     * The context is read from scope each time it is needed, so every launch in this object runs
     * under MainScope: on the main dispatcher with a SupervisorJob, where one failed launch does
     * not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope = MainScope()

    private val apiFactory = ApiClient()

    /**
     * The service is built once, on first use, and is then shared by every request method.
     */
    internal val snsApi by lazy {
        apiFactory.createService(SnsApi::class.java)
    }

    /**
     * This is a buffered channel of capacity 5. A sixth send with no receiver suspends, which is
     * why refreshProfile sends from a child coroutine instead of its own body.
     */
    val countChannel = Channel<Int>(5)

    /**
     * Only this object can assign count and nothing here does, so refreshProfile always sends 1.
     */
    var count = 1
        private set

    /**
     * Sends the access token, login type and reCAPTCHA token to the auth login endpoint. On code 0
     * with data, it saves the profile and then reports success.
     */
    fun loginWithAuth(
        context: Context,
        accessToken: String,
        loginType: Int,
        reCaptchaToken: String,
        callback: SnsCallback<ProfileInfo>?
    ) {
        launch {
            try {
                val authParam = AuthLoginParam(
                    accesstoken = accessToken,
                    recaptcha = reCaptchaToken,
                    type = loginType
                )
                val authRsp = snsApi.userLogin(
                    authParam
                ).await()
                // If the response is null, or the code is 0 but data is null, no callback fires at
                // all.
                authRsp?.let {rsp ->
                    if(rsp.code == 0) {
                        rsp.data?.let {info ->
                            ProfileManager.getInstance(context).saveProfile(info)
                            callback?.onSuccess(info)
                        }
                    } else {
                        callback?.onFailure(code = rsp.code, t = SnsException(rsp.code))
                    }
                }
            } catch (e: Exception) {
                // Network or parsing exceptions are reported with the fixed code 1 and the
                // original exception.
                callback?.onFailure(1, e)
            }
        }
    }

    /**
     * Follows the same flow as loginWithEmail, but calls the sign-up endpoint. Because a
     * successful sign-up saves the returned profile, the user is treated as logged in afterwards.
     */
    fun signUpWithEmail(
        context: Context,
        email: String,
        password: String,
        reCaptchaToken: String,
        callback: SnsCallback<ProfileInfo>?
    ) {
        launch {
            try {
                val authParam = EmailLoginParam(
                    email = email,
                    password = password,
                    recaptcha = reCaptchaToken
                )
                val authRsp = snsApi.emailSignUp(
                    authParam
                ).await()
                authRsp?.let {rsp ->
                    if(rsp.code == 0) {
                        rsp.data?.let {info ->
                            ProfileManager.getInstance(context).saveProfile(info)
                            callback?.onSuccess(info)
                        }
                    } else {
                        callback?.onFailure(code = rsp.code, t = SnsException(rsp.code))
                    }
                }
            } catch (e: Exception) {
                callback?.onFailure(1, e)
            }
        }
    }

    /**
     * Posts email, password and reCAPTCHA token to the email login endpoint, then handles the
     * result the same way as loginWithAuth.
     */
    fun loginWithEmail(
        context: Context,
        email: String,
        password: String,
        reCaptchaToken: String,
        callback: SnsCallback<ProfileInfo>?
    ) {
        launch {
            try {
                val authParam = EmailLoginParam(
                    email = email,
                    password = password,
                    recaptcha = reCaptchaToken
                )
                val authRsp = snsApi.emailLogin(
                    authParam
                ).await()
                authRsp?.let {rsp ->
                    if(rsp.code == 0) {
                        rsp.data?.let {info ->
                            ProfileManager.getInstance(context).saveProfile(info)
                            callback?.onSuccess(info)
                        }
                    } else {
                        callback?.onFailure(code = rsp.code, t = SnsException(rsp.code))
                    }
                }
            } catch (e: Exception) {
                callback?.onFailure(1, e)
            }
        }
    }

    /**
     * Unlike the other session calls, this one takes the token and uid as arguments instead of
     * reading the stored profile. It informs no caller of the outcome and leaves ProfileManager
     * untouched.
     */
    fun logout(accessToken: String, uid: Long) {
        launch {
            try {
                val headerInfo = mapOf<String, String>(
                    Pair("X-UniqueID", uid.toString()),
                    Pair("X-SessionToken", accessToken)
                )
                // The token is sent in both the X-SessionToken header and the request body.
                val logoutParam = AuthLogoutParam(token = accessToken)
                val logoutRsp = snsApi.logout(headerInfo, logoutParam).await()
                logoutRsp?.let {
                    val code = it.code
                }

            } catch (e: Exception) {

            }
        }
    }

    /**
     * Sends a new nickname and gender for the stored session. On code 0 with data, it saves the
     * returned profile before calling listener.onSuccess.
     */
    fun updateProfile(
        context: Context,
        nickName: String?,
        gender: Int,
        listener: SnsRequestCallback<ProfileInfo>
    ) {
        launch {
            try {
                // This local value shadows the nickName parameter and holds the request body built
                // from it.
                val nickName = UpdateProfileParam(nickname = nickName, gender = gender)
                // If no profile is stored, both headers become empty strings and the request is
                // still sent.
                val headerInfo = mapOf<String, String>(
                    Pair("X-UniqueID", ProfileManager.getInstance(context)?.profileInfo?.uid?.toString() ?: ""),
                    Pair("X-SessionToken", ProfileManager.getInstance(context)?.profileInfo?.token ?: "")
                )
                val updateRsp = snsApi.updateUserProfile(headerInfo, nickName).await()
                updateRsp?.let {rsp ->
                    if(rsp.code == 0) {
                        rsp.data?.let {info ->
                            ProfileManager.getInstance(context).saveProfile(info)
                            listener.onSuccess(info)
                        }
                    } else {
                        listener.onFailure(rsp.code, SnsException(rsp.code))
                    }
                }
            } catch (e: Exception) {
                listener.onFailure(1, e)
            }
        }
    }

    /**
     * Uploads the file at filePath as multipart form data. On code 0 it saves the returned
     * profile, and exceptions are reported with code 0 instead of 1.
     */
    fun uploadAvatar(
        context: Context,
        filePath: String,
        listener: EditProfileDialogFragment.AvatarUploadCallback?
    ) {
        launch {
            try {
                val headerInfo = mapOf<String, String>(
                    Pair("X-UniqueID", ProfileManager.getInstance(context)?.profileInfo?.uid?.toString() ?: ""),
                    Pair("X-SessionToken", ProfileManager.getInstance(context)?.profileInfo?.token ?: "")
                )

                // The form part is named "avatar", uses the file name "avatar" and has the generic
                // binary media type. The file is read only when the request body is written, so a
                // missing file surfaces as an exception during the await.
                val oneTimeBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("avatar", "avatar", RequestBody.create(MediaType.parse("application/octet-stream"), File(filePath)))
                    .build()
                // The headers come from the profile stored at the time the coroutine runs.
                val uploadAvatarRsp = snsApi.updateUserAvatar(headerInfo, oneTimeBody).await()
                uploadAvatarRsp?.let {rsp ->
                    if(rsp.code == 0) {
                        rsp.data?.let {info ->
                            ProfileManager.getInstance(context).saveProfile(info)
                            listener?.onSuccess(info)
                        }
                    } else {
                        listener?.onFailure(rsp.code, SnsException(rsp.code))
                    }
                }
            } catch (e: Exception) {
                listener?.onFailure(0, e)
            }
        }
    }

    /** Fetches the profile of the given session and saves it. */
    fun downloadProfileToken(token: String?, uid: Long) {
        // This method uses the application context from TheApplication instead of taking a
        // Context, so it can be called without one. Non-zero codes and exceptions are dropped
        // without notice.
        launch {
            try {
                val headerInfo = mapOf("X-UniqueID" to uid.toString(), "X-SessionToken" to (token ?: ""))
                snsApi.getUserProfile(headerInfo).await()?.let { rsp ->
                    if (rsp.code == 0) {
                        rsp.data?.let { ProfileManager.getInstance(TheApplication.getAppContext()).saveProfile(it) }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Re-fetches the stored session's profile and saves it on code 0. Code 1006 sends count to
     * countChannel instead. Other codes and exceptions are ignored.
     */
    fun refreshProfile(
        context: Context
    ) {
        launch {
            try {
                val headerInfo = mapOf<String, String>(
                    Pair("X-UniqueID", ProfileManager.getInstance(context)?.profileInfo?.uid?.toString() ?: ""),
                    Pair("X-SessionToken", ProfileManager.getInstance(context)?.profileInfo?.token ?: "")
                )
                val refreshRsp = snsApi.getUserProfile(headerInfo).await()
                refreshRsp?.let {rsp ->
                    if(rsp.code == 0) {
                        rsp.data?.let {info ->
                            ProfileManager.getInstance(context).saveProfile(info)
                        }
                    } else if(rsp.code == 1006) {
                        // Notify collectors of countChannel from a child coroutine
                        launch {
                            countChannel.send(count)
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Request body for the auth login call. Each field is serialized under its annotated name.
     */
    data class AuthLoginParam(
        @SerializedName("accesstoken") val accesstoken: String = "",
        @SerializedName("recaptcha") val recaptcha: String = "",
        @SerializedName("type") val type: Int = 0
    )

    data class EmailLoginParam(
        @SerializedName("email") val email: String = "",
        @SerializedName("password") val password: String = "",
        @SerializedName("recaptcha") val recaptcha: String = ""
    )

    data class AuthLogoutParam(
        @SerializedName("token") val token: String = ""
    )


    /**
     * The nickname may be null. The default gender of -1 applies only when the argument is
     * omitted, and updateProfile always passes one.
     */
    data class UpdateProfileParam(
        @SerializedName("nickname") val nickname: String? = "",
        @SerializedName("gender") val gender: Int = -1
    )

    /**
     * Response shape for calls whose data is a ProfileInfo. The methods in this object treat code
     * 0 as success.
     */
    data class AuthReqRsp(
        @SerializedName("code") var code: Int = 0,
        @SerializedName("data") var data: ProfileInfo?
    )

    data class AuthLogoutReqRsp(
        @SerializedName("code") var code: Int = 0
    )

    /**
     * Returns true only when a response arrives with code 0. A null response, another code or an
     * exception all give false. The locally stored profile is not cleared here.
     */
    suspend fun deleteUserProfile(
        context: Context
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            var result = false
            val headerInfo = mapOf<String, String>(
                Pair("X-UniqueID", ProfileManager.getInstance(context)?.profileInfo?.uid?.toString() ?: ""),
                Pair("X-SessionToken", ProfileManager.getInstance(context)?.profileInfo?.token ?: "")
            )
            snsApi.deleteUserProfile(headerInfo).await()?.let {deleteRsp ->
                result = deleteRsp.code == 0
            }
            return@withContext result
        } catch (e: Exception) {
            return@withContext false
        }
    }

    /**
     * Passes the downloaded response to saveProfileFile and returns its result. An exception
     * during the request or the save returns an empty string.
     */
    suspend fun downloadProfile(
        context: Context,
        fileName: String
    ): String? = withContext(Dispatchers.IO) {
        try {
            val headerInfo = mapOf<String, String>(
                Pair("X-UniqueID", ProfileManager.getInstance(context)?.profileInfo?.uid?.toString() ?: ""),
                Pair("X-SessionToken", ProfileManager.getInstance(context)?.profileInfo?.token ?: "")
            )
            return@withContext saveProfileFile(
                fileName,
                snsApi.downloadUserProfile(headerInfo).await()
            )
        } catch (e: Exception) {
            return@withContext ""
        }
    }

    /**
     * Has three outcomes. It returns null for a null response and an empty string for a non-zero
     * code. For code 0 it returns the path relative to the external storage root, even when data
     * is null and no file is written. For example, fileName "p.json" writes to the external root
     * plus /Download/p.json and returns "/Download/p.json".
     */
    suspend fun saveProfileFile(
        fileName: String,
        response: DownloadProfileRsp?
    ): String? = withContext(Dispatchers.IO) {
        val path = File.separator + "Download" + File.separator
        val fullPath = Environment.getExternalStorageDirectory().absolutePath + path + fileName
        if(null != response) {
            if(response.code == 0) {
                response.data?.let {
                    val profileJson = it.profileJsonObject
                    val folder = File(Environment.getExternalStorageDirectory().absolutePath + path)
                    // Creates the Download folder and any missing parents when it is absent, so
                    // the write does not fail on a fresh device layout.
                    if(!folder.exists()) {
                        folder.mkdirs()
                    }
                    // Writes the profile JSON as UTF-8 text, replacing any existing file with the
                    // same name.
                    File(fullPath).writeText(profileJson.toString())
                }
                return@withContext "$path$fileName"
            } else {
                return@withContext ""
            }
        }
        return@withContext null
    }

    data class DownloadProfileRsp(
        @SerializedName("code") var code: Int = 0,
        @SerializedName("data") var data: DownloadProfileData?
    )

    /**
     * The profile stays a raw Gson JsonObject, so it is written to the file exactly as received,
     * without mapping to a typed class.
     */
    data class DownloadProfileData(
        @SerializedName("profile") var profileJsonObject: JsonObject
    )

}
