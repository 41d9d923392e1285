/*
 * Shows the terms text from the bundled tos.html asset in a WebView. If inflating the layout
 * fails, it reports the error and skips setting up the view.
 */
package com.bravonex.app.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.bravonex.app.R;
import com.bravonex.app.release.ParentActivity;

public class Eula extends ParentActivity {

    private WebView eulaWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.eula);
        } catch (Exception e) {
            e.printStackTrace();
            // isAdShown comes from ParentActivity and serves here as the failure flag checked
            // below.
            isAdShown = true;
            new ErrorReporter(this).report();
        }
        if (!isAdShown) {
            eulaWebView = (WebView) findViewById(R.id.eula_text);
            eulaWebView.getSettings().setDisplayZoomControls(false);
            try {
                eulaWebView.loadUrl("file:///android_asset/tos.html");
            } catch (Exception ex) {

            }
        }

    }
}
