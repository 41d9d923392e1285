/*
 * Shows one URL in a WebView, with a toolbar title and an up button that closes the screen.
 * openUrl and openUrlWithOptions put the URL, the title and an avoid-auto-start flag into the
 * intent. onCreate reads them from saved state after a recreation and from the intent otherwise,
 * and onSaveInstanceState copies them from the intent, so both paths see the same values. A custom
 * WebViewClient intercepts navigations: cloud URLs go to CloudInstaller and close the page, and a
 * surveymonkey close-window link also closes it. With the flag set, any URL that URLUtil does not
 * consider valid is swallowed instead of loaded.
 */
package com.bravonex.baselib.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravonex.baselib.R;
import com.bravonex.baselib.view.NonLeakingWebView;

/**
 * <p>
 * Simple WebView activity.
 */


public class SimpleWebViewActivity extends AppCompatActivity {


    private static final String PARAM_URL = "param_url";
    private static final String PARAM_TITLE = "param_title";
    private static final String PARAM_AVOID_AUTO_START_OTHER_APP = "param_avoid_auto_start_other_app";

    private NonLeakingWebView webView;

    /**
     * The flag is off here, so no navigation is blocked by the URL validity check.
     */
    public static void openUrl(Context context, String url, String title) {
        openUrlWithOptions(context, url, title, false);
    }

    public static void openUrlWithOptions(Context context, String url, String title, boolean avoidAutoStartOtherApp) {
        Intent intent = buildIntent(context, url, title, avoidAutoStartOtherApp);
        context.startActivity(intent);
    }

    private static Intent buildIntent(Context context, String url, String title, boolean avoidAutoStartOtherApp) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_AVOID_AUTO_START_OTHER_APP, avoidAutoStartOtherApp);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_simple_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (NonLeakingWebView) findViewById(R.id.webView);

        // Saved state wins over the intent; after a recreation, onSaveInstanceState has copied the
        // same three values into it.
        Bundle param = savedInstance;
        if (null == param) {
            param = getIntent().getExtras();
        }

        String url = param.getString(PARAM_URL);
        String title = param.getString(PARAM_TITLE);
        // A missing flag means false.
        boolean avoidAutoStartOtherApp = param.getBoolean(PARAM_AVOID_AUTO_START_OTHER_APP, false);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty or missing title keeps the activity's default title.
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    String path = uri.getEncodedPath();

                    // This check runs before the flag is read, so a cloud URL is installed and the
                    // page closed whether or not the flag is set.
                    if (CloudInstaller.isCloudUrl(url)) {
                        CloudInstaller.install(SimpleWebViewActivity.this, url, "", false);
                        finish();
                        return true;
                    }

                    if (!TextUtils.isEmpty(host) && host.contains("surveymonkey.com") && path.contains("close-window")) {
                        finish();
                        return true;
                    }

                    // 防止自动启动手机中安装的其他app
                    if (avoidAutoStartOtherApp) {
                        if (!URLUtil.isValidUrl(url)) {
                            return true;
                        }
                    }
                }

                // Returning false lets the WebView load the URL itself.
                return false;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads url, title and the option from the saved state after a recreation.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outState.putString(PARAM_URL, extras.getString(PARAM_URL));
            outState.putString(PARAM_TITLE, extras.getString(PARAM_TITLE));
            outState.putBoolean(PARAM_AVOID_AUTO_START_OTHER_APP, extras.getBoolean(PARAM_AVOID_AUTO_START_OTHER_APP, false));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != webView) {
            // Child views are removed before destroy, and the field is cleared afterwards so the
            // destroyed WebView is not used again.
            webView.removeAllViews();
            webView.destroy();
        }

        webView = null;
    }
}
