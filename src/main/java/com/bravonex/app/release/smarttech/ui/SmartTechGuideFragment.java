/*
 * Shows the smart tech guide and offers two exits, each of which launches another screen and then
 * finishes the host activity. The back button returns to MainPage, while the try-it button resets
 * the shared ImageContainer state and opens an image picker. The host activity is captured in
 * onAttach and used by the navigation helpers, so they only work while the fragment is attached.
 * onViewCreated looks up the views, chooses one of the two guide variants by locale, and wires
 * both click listeners.
 */
package com.bravonex.app.release.smarttech.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.common.AppState;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.ImageSelectorWithLayout;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.config.Logger;

import java.util.Locale;

public class SmartTechGuideFragment extends CommonBaseFragment {

    private View btnBack;
    private View tryItBtn;
    private View photoBotIv;
    private View photoBot;
    /**
     * Set in onAttach; the helpers below use it to start screens and to finish the host.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.smart_tech_guide_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnBack = view.findViewById(R.id.btn_back);
        tryItBtn = view.findViewById(R.id.try_it_btn);
        photoBotIv = view.findViewById(R.id.photo_bot_iv);
        photoBot = view.findViewById(R.id.photo_bot);

        // The image version is shown only when the default locale's language code is English.
        // INVISIBLE rather than GONE keeps both views laid out in place.
        if(Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage())){
            photoBotIv.setVisibility(View.VISIBLE);
            photoBot.setVisibility(View.INVISIBLE);
        } else {
            photoBotIv.setVisibility(View.INVISIBLE);
            photoBot.setVisibility(View.VISIBLE);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainPage();
                finishActivity();
            }
        });

        tryItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageSelector();
                finishActivity();
            }
        });
    }

    private void openMainPage() {
        Intent i = new Intent(activity, MainPage.class);
        activity.startActivity(i);
    }

    /**
     * Clears the shared ImageContainer singleton and sets it to zero images and single selection
     * before setting the global select mode, so the picker starts from this setup rather than from
     * what an earlier pick left behind; the container's own flag decides which picker class opens.
     */
    private void openImageSelector() {
        ImageContainer.getInstance().reset();
        ImageContainer.getInstance().setImageCount(0);
        ImageContainer.getInstance().setMultiSelect(false);
        AppState.imageSelectMode = 18;
        Intent i = new Intent();
        if (ImageContainer.getInstance().isEnableImageSelectWithLayout()) {
            i.setClass(activity, ImageSelectorWithLayout.class);
        } else {
            i.setClass(activity, ImageSelector.class);
        }
        // Started through the fragment's own startActivity; the host is finished afterwards.
        startActivity(i);
        finishActivity();
    }

    private void finishActivity() {
        // The isFinishing check keeps finish from running again when the activity is already
        // closing, for example when both this helper and a click handler call it.
        if(activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
