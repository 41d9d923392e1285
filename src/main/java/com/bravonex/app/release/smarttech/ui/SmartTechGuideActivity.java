/*
 * Hosts the smart tech guide screen. onCreate inflates the container layout and puts a new
 * SmartTechGuideFragment into main_frame. The Back key sends the user to MainPage rather than to
 * the previous screen, and the other lifecycle overrides only call through to the superclass.
 */
package com.bravonex.app.release.smarttech.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.release.ParentActivity;

public class SmartTechGuideActivity extends ParentActivity {
    private com.bravonex.app.release.smarttech.ui.SmartTechGuideFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_tech_guide_main_layout);

        fragment = new com.bravonex.app.release.smarttech.ui.SmartTechGuideFragment();
        // commitAllowingStateLoss lets the replace run even after state has been saved; the tag
        // "SmartTech" names this fragment in the fragment manager.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment, "SmartTech").commitAllowingStateLoss();


    }

    /**
     * Starts MainPage with a plain explicit intent and no flags, so the caller has to finish this
     * activity itself, as onKeyDown does.
     */
    private void openMainPage() {
        Intent i = new Intent(this, MainPage.class);
        startActivity(i);
    }

    /**
     * Back opens MainPage and then finishes this screen; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openMainPage();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
    protected void onDestroy() {
        super.onDestroy();
    }
}
