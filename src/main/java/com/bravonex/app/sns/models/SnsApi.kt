/*
 * Declares the account endpoints as a Retrofit interface, each returning a Deferred, so the
 * Retrofit instance building it needs a call adapter that yields Deferred. Login, signup, password
 * reset and resend take only a body, while logout and the profile and avatar calls also take a
 * caller-built header map sent with the request.
 */
package com.bravonex.app.sns.models

import com.bravonex.app.sns.models.SnsModel.AuthLoginParam
import com.bravonex.app.sns.models.SnsModel.AuthLogoutParam
import com.bravonex.app.sns.models.SnsModel.AuthLogoutReqRsp
import com.bravonex.app.sns.models.SnsModel.AuthReqRsp
import com.bravonex.app.sns.models.SnsModel.DownloadProfileRsp
import com.bravonex.app.sns.models.SnsModel.EmailLoginParam
import com.bravonex.app.sns.models.SnsModel.UpdateProfileParam
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT

interface SnsApi {

  @POST("/v1/user/email/login")
  fun emailLogin(@Body body: EmailLoginParam): Deferred<AuthReqRsp>

  @POST("/v1/user/email/signup")
  fun emailSignUp(@Body body: EmailLoginParam): Deferred<AuthReqRsp>

  @POST("/v1/user/oauth/login")
  fun userLogin(@Body body: AuthLoginParam): Deferred<AuthReqRsp>

  @POST("/v1/user/logout")
  fun logout(@HeaderMap headers: Map<String, String>, @Body body: AuthLogoutParam): Deferred<AuthLogoutReqRsp>

  @GET("/v1/user/profile")
  fun getUserProfile(@HeaderMap headers: Map<String, String>): Deferred<AuthReqRsp>

  @DELETE("/v1/user/profile")
  fun deleteUserProfile(@HeaderMap headers: Map<String, String>): Deferred<AuthReqRsp>

  @GET("/v1/user/profile/download")
  fun downloadUserProfile(@HeaderMap headers: Map<String, String>): Deferred<DownloadProfileRsp>

  /**
   * The fixed Content-Type is declared here; the body's JSON comes from the converter configured
   * on Retrofit.
   */
  @Headers("Content-Type: application/json")
  @PUT("/v1/user/profile")
  fun updateUserProfile(@HeaderMap headers: Map<String, String>, @Body body: UpdateProfileParam): Deferred<AuthReqRsp>

  /**
   * The caller builds the RequestBody, so its media type and bytes are sent as given without a
   * converter.
   */
  @PUT("/v1/user/avatar")
  fun updateUserAvatar(@HeaderMap headers: Map<String, String>, @Body body: RequestBody): Deferred<AuthReqRsp>

  /**
   * Reset and resend reuse the email login body and return an untyped JsonObject, leaving the
   * caller to read the fields it needs.
   */
  @POST("/v1/user/email/password/reset")
  fun resetPassword(@Body body: EmailLoginParam): Deferred<JsonObject>

  @POST("/v1/user/email/verify/resend")
  fun resendVerifyEmail(@Body body: EmailLoginParam): Deferred<JsonObject>
}
