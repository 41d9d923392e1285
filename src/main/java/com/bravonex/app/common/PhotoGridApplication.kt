/*
 * Sets up the app process. attachBaseContext records the process name into AppEnvironment and
 * installs multidex and split support before onCreate runs. onCreate exits early when
 * AppEnvironment reports a sub-process. Otherwise it registers this object as the AppConfig
 * provider, wires the library client proxies, installs the Rx error handler and the reporting
 * setup, creates the notification channel and starts the advertising-id fetch. It then runs one
 * branch chosen by build type, where consent gates Firebase, ads and the lifecycle reporting. The
 * class also serves fixed build values through AppConfig.Provider and reroutes ad activity
 * launches.
 */
package com.bravonex.app.common

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.StrictMode
import android.text.TextUtils
import android.util.AndroidRuntimeException
import android.webkit.WebView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex

import com.bumptech.glide.Glide
import com.squareup.leakcanary.LeakCanary
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.perf.FirebasePerformance
import com.bravonex.ad.core.AdConfigHolder
import com.bravonex.ad.core.AdReportListener
import com.bravonex.ad.core.AdReportManager
import com.bravonex.app.cloud.CloudClientProxyImplement
import com.bravonex.app.data.AppContextHolder
import com.bravonex.app.data.BackupDbHelper
import com.bravonex.app.filter.ImageClientProxyImplement
import com.bravonex.app.infoc.PGInfocConfig
import com.bravonex.app.infoc.PGInfocServerController
import com.bravonex.app.infoc.ServiceConfigManager
import com.bravonex.app.infoc.report.ForegroundReport
import com.bravonex.app.release.AdConfigProviderImpl
import com.bravonex.app.release.ImageContainer
import com.bravonex.app.video.VideoClientProxyImplement
import com.bravonex.baselib.common.AppConfig
import com.bravonex.baselib.common.AppEnvironment
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.proxy.CommonLibrary
import com.bravonex.baselib.release.GdprCheckUtils
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.util.DeviceUtils
import com.bravonex.baselib.util.SignatureUtils
import com.bravonex.cloudlib.CloudLibrary
import com.bravonex.cloudlib.ads.AdsInitializer
import com.bravonex.cloudlib.push.PushSoundHelper
import com.bravonex.imagelib.ImageLibrary
import com.bravonex.infoc.InfocReporter
import com.bravonex.infoc.core.InfocConfig
import com.bravonex.infoc.core.InfocServerController
import com.bravonex.videolib.VideoLibrary

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Modifier
import java.net.SocketException
import java.util.concurrent.Callable

class PhotoGridApplication : Application(), AppConfig.Provider {

    /**
     * Reads the first line of /proc/self/cmdline and returns early from the lazy block with it. If
     * the file is missing, or reading throws, execution falls through to
     * applicationInfo.processName. A null first line throws on substringBefore and takes the same
     * fallback.
     */
    private val appProcessName: String by lazy {
        val cmdlineFile = File("/proc/self/cmdline")
        if (cmdlineFile.exists() && cmdlineFile.isFile) {
            val bufferedReader = BufferedReader(InputStreamReader(FileInputStream(cmdlineFile)))
            try {
                // cmdline is NUL-terminated (and NUL-separated): the name ends at the first NUL.
                return@lazy bufferedReader.readLine().substringBefore('\u0000')
            } catch (e1: Exception) {
                e1.printStackTrace()
            } finally {
                try {
                    bufferedReader.close()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        }

        applicationInfo.processName
    }

    /**
     * On API 28 and later this holds Application.getProcessName(); on older releases
     * ProcessNameProvider returns an empty string.
     */
    private val webViewWorkaroundProcessName: String by lazy(ProcessNameProvider)

    /**
     * This single instance is registered process-wide in initInfoc.
     */
    private val infocServerController = PGInfocServerController()

    companion object {
        private val mLock = Any()
        // A static buffer that appendLog concatenates onto and getLog returns, so its contents are
        // shared by the whole process.
        private var logBuffer: String = ""

        @JvmStatic
        fun getLog(): String = logBuffer
    }

    override fun attachBaseContext(base: Context) {
        appendLog("")
        super.attachBaseContext(base)
        MultiDex.install(base)
        // The name must be stored before onCreate, because onCreate's isSubProcess check runs
        // first.
        AppEnvironment.setProcessName(appProcessName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Gives each process its own WebView data directory. The platform requires this call
            // before any WebView is created in the process.
            WebView.setDataDirectorySuffix(Application.getProcessName())
        }
        AppContextHolder.attach(base)
        appendLog("")
        // Installed last, once the base context and process name are in place, so split code can
        // be reached from this context.
        SplitCompat.install(base)
    }

    override fun onCreate() {
        super.onCreate()

        if (AppEnvironment.isSubProcess()) {
            return
        }

        // Kills the process when resources are null, so none of the later steps run without them.
        checkResources()

        // Registered before the libraries and reporting setup below, so any of them that read
        // AppConfig find this object.
        AppConfig.setProvider(this)

        appendLog("")

        TheApplication.init(this)
        // The shared Volley queue (BlockWordFilter's word list) needs the context first.
        com.bravonex.app.imagecache.ImageCacheManager.init(this)
        appendLog("")

        // init must run before isConsentGranted is asked. Firebase and Crashlytics start only when
        // consent is granted.
        GdprCheckUtils.init(this)
        if (GdprCheckUtils.isConsentGranted()) {
            initFirebase()
            initCrashlytics()
        }

        initLibraries()

        // Installed only after the libraries are wired. Errors RxJava cannot deliver from that
        // point go to RxErrorHandler.
        initRxErrorHandler()

        initInfoc()

        // The LeakCanary analyzer process stops here and skips the channel, advertising-id and
        // build-specific setup.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }

        placeholderInit()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setVmPolicy replaces the whole VM policy with one that only detects file URI
            // exposure.
            val builder = StrictMode.VmPolicy.Builder()
            builder.detectFileUriExposure()
            StrictMode.setVmPolicy(builder.build())
        }

        AppLogger.log("PhotoGridApplication : DbPath.init()")
        BackupDbHelper.initDbPath(this, "gallevio")

        // Channels exist only from API 26. Once a channel with the id "Normal" exists, a later
        // call here does not change its sound.
        if (Build.VERSION.SDK_INT >= 26) {

            //Notification Channel
            val channel = NotificationChannel(
                "Normal",
                "Normal",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            // When the helper returns no uri, the channel keeps the platform default sound.
            val uri: Uri? = PushSoundHelper.getNotificationSoundUri(this)
            if (uri != null) {
                val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                channel.setSound(uri, attributes)
            }

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(channel)
        }

        loadAdvertisingId()

        // Only the first matching build type runs. For example, a test build registers activity
        // callbacks and starts ads without any consent check. If no flag matches, nothing further
        // happens.
        if (AppEnvironment.isReleaseBuild()) {

            initGdprAllowed()

        } else if (AppEnvironment.isTestBuild()) {
            initActivityCallbacks()

            initAd()

        } else if (AppEnvironment.isReleaseFlagBuild()) {
            logOnly()
        }
    }

    private fun appendLog(msg: String) {
        logBuffer += msg
    }


    /**
     * Compares the resources reference with null and ends its own pid on null.
     */
    private fun checkResources() {
        val res = resources
        if (res == null) {
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * FirebaseApp is initialized explicitly before the Performance, Analytics and Messaging
     * instances are fetched. Any exception is swallowed so startup continues.
     */
    private fun initFirebase() {
        try {
            FirebaseApp.initializeApp(this)

            val performance = FirebasePerformance.getInstance()
            performance.setPerformanceCollectionEnabled(true)

            val analytics = FirebaseAnalytics.getInstance(this)
            analytics.setAnalyticsCollectionEnabled(true)

            val messaging = FirebaseMessaging.getInstance()
            messaging.isAutoInitEnabled = true

        } catch (e: Exception) {
        }
    }

    /**
     * Catches Error as well as Exception, so a failure such as a missing class while writing the
     * keys does not abort onCreate.
     */
    private fun initCrashlytics() {

        try {

            val firebase = FirebaseCrashlytics.getInstance()
            firebase.setCrashlyticsCollectionEnabled(true)
            firebase.setCustomKey("", getChannel())

            val aid = GdprCheckUtils.getAid()
            firebase.setUserId(aid)
            firebase.setCustomKey("", aid)


            firebase.setCustomKey("process", AppEnvironment.getCurrentProcessName())

            val installerPackage = packageManager.getInstallerPackageName(this.packageName)
            // TextUtils.isEmpty is true for both null and "", so either case is stored as
            // "unknown".
            firebase.setCustomKey("installer", if (TextUtils.isEmpty(installerPackage)) "unknown" else installerPackage)

            firebase.setCustomKey("signature", SignatureUtils.getSignature(this))

            firebase.setCustomKey("", DeviceUtils.getDeviceInfo(this))

            AppLogger.log("PhotoGridApplication onCreate, aid : " + aid + " processName : "
                    + AppEnvironment.getCurrentProcessName() + ", installer : " + installerPackage)
            appendLog("")
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    private fun initLibraries() {
        try {
            // Only Error is caught here. An exception thrown from getInstance would propagate out
            // of onCreate.
            ImageContainer.getInstance()
        } catch (e1: Error) {
            e1.printStackTrace()
        }

        CommonLibrary.getInstance().setClientProxy(CommonLibraryImpl())


        ImageLibrary.getInstance().setClientProxy(ImageClientProxyImplement())


        // loadConfig is called on the result of setClientProxy, so the cloud proxy is in place
        // before its config loads.
        CloudLibrary.getInstance().setClientProxy(CloudClientProxyImplement())
            .loadConfig(this)


        VideoLibrary.getInstance().setClientProxy(VideoClientProxyImplement())

        appendLog("")
        AppLogger.log("PhotoGridApplication : d")
    }

    private fun initRxErrorHandler() {
        // Undeliverable Rx errors reach RxErrorHandler instead of the default handling.
        RxJavaPlugins.setErrorHandler(RxErrorHandler)
    }


    private fun initInfoc() {
        appendLog("")
        AppLogger.log("PhotoGridApplication : e1")
        // The config instance is set before the server controller, in that order.
        InfocConfig.setInstance(PGInfocConfig())
        InfocServerController.setInfocServerControllerInstance(infocServerController)
        appendLog("")
        AppLogger.log("PhotoGridApplication : e2")
    }

    private fun placeholderInit() {

    }

    private fun loadAdvertisingId() {
        // getAdvertisingIdInfo blocks and may not run on the main thread, so the callable is
        // subscribed on the io scheduler. An exception is logged and yields null instead of
        // propagating.
        Observable.fromCallable(Callable {
            try {
                AdvertisingIdClient.getAdvertisingIdInfo(this@PhotoGridApplication)
            } catch (e: Exception) {
                AppLogger.logThrowable(e)
                null
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(AdvertisingIdObserver())
    }

    /**
     * Called only from initGdprAllowed, so foreground reporting exists only in release builds with
     * consent.
     */
    private fun initProcessLifecycle() {
        try {
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifeCycleListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun initAnalytic() {
        AppLogger.log("PhotoGridApplication initAnalytic")
    }


    /**
     * Only onActivityDestroyed acts. Reflection failures in clearActivityContext, for example
     * NoSuchFieldException when the ActivityManager class declares no mContext, are caught and
     * ignored.
     */
    private fun initActivityCallbacks() {
        AppLogger.log("PhotoGridApplication initLifeCycleCallbacks")

        this.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
            }

            override fun onActivityResumed(activity: Activity?) {
            }

            override fun onActivityStarted(activity: Activity?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
                try {

                    if (activity != null) {
                        clearActivityContext(activity);
                    }

                } catch (e: ClassCastException) {
                } catch (e: NoSuchFieldException) {
                } catch (e: IllegalAccessError) {
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            }

            override fun onActivityStopped(activity: Activity?) {
            }
        })
    }


    // 释放 ActivityManager 静态 mContext 持有的已销毁 Activity 引用
    private fun clearActivityContext(activity: Activity) {
        val am: ActivityManager =
            activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        val field = am::class.java.getDeclaredField("mContext")

        val flags = field.modifiers
        // field.get(null) is valid only for a static field, so a non-static mContext is left
        // untouched.
        if (Modifier.isStatic(flags)) {
            field.isAccessible = true
            // The field is cleared only when it still refers to the activity being destroyed.
            if (field.get(null) == activity) {
                field.set(null, null)
            }
        }
    }


    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AppLogger.log("onTrimMemory - " + level)
        // Forwards the same trim level so Glide shrinks its caches to match.
        Glide.get(this).onTrimMemory(level)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        AppLogger.log("")
        // Lets Glide release its memory caches.
        Glide.get(this).onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        // onTerminate runs only in emulated process environments, never on production devices, so
        // nothing may rely on this cleanup.
        TheApplication.terminate()
    }

    override fun isDebugBuild(): Boolean {
        return false
    }

    override fun isBetaBuild(): Boolean {
        return false
    }

    override fun getVersionName(): String {
        return "1.00"
    }

    /**
     * getBuildNumber returns the same constant.
     */
    override fun getVersionCode(): Int {
        return 10000008
    }

    override fun getChannel(): String {
        // initCrashlytics also writes this value as a Crashlytics custom key.
        return ""
    }

    override fun getBuildNumber(): Int {
        return 10000008
    }

    override fun getInstallUmsource(): String {
        return ServiceConfigManager.getInstance().installUmsource
    }

    override fun getApplicationId(): String {
        return "com.bizny.app"
    }

    override fun isReleaseChannel(): Boolean {
        return true
    }

    override fun isInternalBuild(): Boolean {
        return false
    }

    /**
     * A launch whose component is the Google Mobile Ads AdActivity is redirected to
     * AdmobAdActivity. setClass changes only the component, so extras and flags are kept. Starting
     * from the application context without FLAG_ACTIVITY_NEW_TASK throws AndroidRuntimeException,
     * so the intent is retried once with that flag. Any other Exception is swallowed.
     */
    override fun startActivity(intent: Intent?) {

        val cls: String? = intent?.component?.className

        if ("com.google.android.gms.ads.AdActivity" == cls && intent != null) {
            intent.setClass(this, AdmobAdActivity::class.java)
        }

        try {
            super.startActivity(intent)
        } catch (e: AndroidRuntimeException) {
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            super.startActivity(intent)
        } catch (e: Exception) {

        }
    }

    /**
     * The ad SDK is initialized first, then its config provider is set, then every ad report is
     * routed to AdLogListener.
     */
    private fun initAd() {
        AppLogger.log("PhotoGridApplication initAD")
        AdsInitializer.init(this, "")
        AdConfigHolder.setConfigProvider(AdConfigProviderImpl())
        AdReportManager.getInstance().setReportListener(AdLogListener())
    }

    private fun logOnly() {
        appendLog("")
    }

    /**
     * Consent is checked again here. Without it, no analytics, ads, lifecycle observer or consent
     * settings are applied.
     */
    private fun initGdprAllowed() {

        if (GdprCheckUtils.isConsentGranted()) {

            initAnalytic()

            // Blacklisted devices keep analytics and lifecycle reporting but get no ads.
            if (!isBlacklistedDevice()) {
                initAd()
            }

            placeholderLifecycle()

            initProcessLifecycle()

            ConsentSettings.applyConsent(this)

        }
    }

    private fun placeholderLifecycle() {

    }

    /**
     * Never true below API 28. Otherwise Build.MODEL must match one listed name exactly and
     * case-sensitively. For example, "moto g(6)" on API 29 returns true, the same model on API 27
     * returns false, and "Moto G(6)" on any API returns false.
     */
    private fun isBlacklistedDevice(): Boolean {
        return when {
            Build.VERSION.SDK_INT < 28 -> false
            Build.MODEL != null -> when (Build.MODEL) {
                "XT1710-02",
                "XT1710-08",
                "XT1710-11",
                "moto g(7) play",
                "Moto Z2 Play",
                "moto g(6)",
                "moto g(8) play",
                "moto e6 play",
                "REVVLRY1",
                "moto e6",
                "moto g(6) forge",
                "CPH1911",
                "CPH1913",
                "CPH1915",
                "CPH1969",
                "CPH1987",
                "RMX1801",
                "RMX1803",
                "RMX1807",
                "moto g(6) play",
                "moto g(6) plus" -> {
                    AppLogger.log("PhotoGridApplication is in blacklist : " + Build.MODEL)
                    true
                }
                else -> false
            }
            else -> false
        }
    }

    /**
     * Implements () -> String so it can be passed to lazy as the initializer.
     */
    private object ProcessNameProvider : () -> String {
        override fun invoke(): String {
            return if (Build.VERSION.SDK_INT >= 28)
                Application.getProcessName()
            else ""
        }
    }

    /**
     * Set in initRxErrorHandler to receive every error RxJava reports to its plugin error handler.
     */
    private object RxErrorHandler : Consumer<Throwable> {

        override fun accept(throwable: Throwable?) {
            handleError(throwable)
        }

        /**
         * Each branch tests e itself, not its cause. An UndeliverableException wrapping an
         * IOException therefore falls to else, and only the unwrapped cause is logged.
         * NullPointerException, IllegalArgumentException and IllegalStateException are handed to
         * the current thread's uncaught-exception handler. IO, socket and interrupt errors are
         * only logged.
         */
        private fun handleError(e: Throwable?) {
            var exception: Throwable? = null
            if (e is UndeliverableException) {
                exception = e.cause
            }
            when {
                e is IOException || e is SocketException ->
                    AppLogger.logThrowable(e)
                e is InterruptedException ->
                    AppLogger.logThrowable(e)
                e is NullPointerException || e is IllegalArgumentException ->
                    Thread.currentThread().uncaughtExceptionHandler.uncaughtException(
                        Thread.currentThread(),
                        e
                    )
                e is IllegalStateException ->
                    Thread.currentThread().uncaughtExceptionHandler.uncaughtException(
                        Thread.currentThread(),
                        e
                    )
                else ->
                    AppLogger.logThrowable(exception ?: e)
            }
        }
    }


    private class AdvertisingIdObserver : Observer<Any?> {
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            // Items come from loadAdvertisingId's callable, so each one is cast to
            // AdvertisingIdClient.Info.
            handleInfo(t as AdvertisingIdClient.Info)
        }

        fun handleInfo(t: AdvertisingIdClient.Info) {

        }

        override fun onError(e: Throwable) {

        }
    }


    /**
     * reportOnStart starts false, so the first ON_START sends no report. Each ON_STOP sets it from
     * the do-not-disturb setting. For example, on launch nothing is sent; after going to the
     * background with do-not-disturb off, the next return to the foreground sends a
     * ForegroundReport.
     */
    class AppLifeCycleListener : LifecycleObserver {
        private var started = false
        private var reportOnStart = false

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onMoveToForeground() {
            started = true
            if (reportOnStart) { // 不打扰用户（包括通知）
                ForegroundReport(12.toByte()).report()
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onMoveToBackground() {
            started = false
            reportOnStart = !AppSettings.isDoNotDisturb()
        }
    }


    /**
     * Passes each ad report's object and action, unchanged, to the InfocReporter singleton.
     */
    class AdLogListener : AdReportListener {
        override fun onReport(`object`: String, action: String) {
            InfocReporter.getInstance().report(`object`, action)
        }
    }

}
