/*
 * Requests a reCAPTCHA token through SafetyNet for the given activity. It uses a client key read
 * from the app's string resources the first time it is needed. The OkHttp and Retrofit instances
 * are built lazily and only when first accessed, and verify reads only the key, so calling it
 * never builds that HTTP stack.
 */
package com.bravonex.app.sns.captcha

import android.app.Activity

import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.Task

import com.bravonex.app.R
import com.bravonex.baselib.common.TheApplication

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RecaptchaVerifier {

  /**
   * Read once through the application context on first access, so resources must be reachable when
   * verify first runs.
   */
  private val RECAPTCHA_CLIENT: String by lazy {
    TheApplication.getAppContext().resources.getString(R.string.recaptcha_client)
  }

  private val okHttp: OkHttpClient by lazy {
    val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
      // Logs full request and response bodies for every call made through this client.
      setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    return@lazy OkHttpClient.Builder()
        .addNetworkInterceptor(httpLoggingInterceptor)
        .build()
  }

  private val retrofit: Retrofit by lazy {
    return@lazy Retrofit.Builder()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl("https://www.google.com/recaptcha/api/")
        .client(okHttp)
        .build()
  }

  private val api: RecaptchaVerifier by lazy {
    retrofit.create(RecaptchaVerifier::class.java)
  }

  fun verify(activity: Activity): Task<SafetyNetApi.RecaptchaTokenResponse> {
    // Returns the pending task without waiting on it; callers attach listeners to read the token
    // or the failure.
    return SafetyNet.getClient(activity)
        .verifyWithRecaptcha(RECAPTCHA_CLIENT)
  }

}
