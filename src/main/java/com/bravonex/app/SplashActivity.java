/*
 * Shows the splash screen and then opens the main page after about one second. onCreate records
 * the store bottom-bar setting and works out first launch from the "MainPage" preferences.
 * onResume runs a Completable that completes at once on an I/O thread and is observed on the main
 * thread, then starts the timer. The timer raises a consent-gated counter and, once the delay
 * ends, forwards the incoming intent's action, extras and data to MainPage. onDestroy cancels a
 * pending timer.
 */
package com.bravonex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravonex.baselib.release.GdprCheckUtils;
import com.bravonex.baselib.config.AppLogger;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;

/**
 * The splash activity to start a main page.
 */
public final class SplashActivity extends AppCompatActivity {

    /**
     * A fresh subject is created on each timer start and completes at once; it only exists to have
     * something to delay.
     */
    private CompletableSubject loadTask;
    /**
     * Held so a second resume or onDestroy can cancel the pending launch.
     */
    private Disposable timerDisposable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.bravonex.baselib.settings.AppPreferences.getInstance().setStoreShowBottomBar(true);

        SharedPreferences pref = getSharedPreferences("MainPage", Context.MODE_PRIVATE);
        // Uses the same preference file and key as the main-data receiver's notify path, so both
        // decide first launch the same way.
        com.bravonex.baselib.user.FirstLaunchState.getInstance().setFirstLaunch(!pref.contains("Main_Version"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The emitter completes at once, so completion and error both lead straight to startTimer
        // on the main thread.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                startTimer();
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.log(e);
                startTimer();
            }
        });
    }

    private void startTimer() {
        // A resume while an earlier timer still runs replaces it, so MainPage is launched once.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        loadTask = CompletableSubject.create();

        // The counter only rises while consent is given and it is below 3, e.g. 2 becomes 3 and
        // later starts leave it at 3.
        if (GdprCheckUtils.isConsentGiven()
                && com.bravonex.baselib.settings.AppPreferences.getInstance().getMainPagePgPointRedeemCount() < 3) {
            int count = com.bravonex.baselib.settings.AppPreferences.getInstance().getMainPagePgPointRedeemCount() + 1;
            com.bravonex.baselib.settings.AppPreferences.getInstance().setMainPagePgPointRedeemCount(count);
        }

        // Completing before subscribing still works because CompletableSubject replays its
        // terminal event to late subscribers, so the delayed callback fires one second after
        // subscription.
        loadTask.onComplete();
        timerDisposable = loadTask.delay(1L, TimeUnit.SECONDS).subscribe(() ->onSplashTimeout());

    }

    private void onSplashTimeout() throws Exception {
        launchMainPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing here stops a pending timer from launching MainPage after the splash is
        // destroyed.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    private void launchMainPage() {
        Intent intent = getIntent();

        final Intent i = new Intent();
        // A deep-link start clears the existing task so MainPage becomes the task's root.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        i.setClass(getApplicationContext(), MainPage.class);
        i.setAction(intent != null ? getIntent().getAction() : Intent.ACTION_MAIN);
        i.putExtras(intent);
        i.setData(intent != null ? getIntent().getData() : null);

        // Passing 0 for both animations suppresses the transition animation.
        overridePendingTransition(0, 0);
        startActivity(i);
        finish();
    }
}
