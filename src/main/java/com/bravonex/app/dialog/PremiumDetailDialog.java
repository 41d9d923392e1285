/*
 * Shows a frameless dialog describing the user's premium membership: a label naming the current
 * plan, rows that open feedback, subscription details and an optional survey, and a line
 * describing the video quality on offer. When onViewCreated runs, setupViews fills the views and
 * wires each row, and getPlanTypeText picks the plan label from the purchase state.
 * PremiumReporter receives 1 when the dialog is shown and 2, 3 or 4 when the feedback, details or
 * survey row is tapped.
 */
package com.bravonex.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravonex.app.R;
import com.bravonex.app.SettingsPopupMenu;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.infoc.gridplus.PremiumReporter;
import com.bravonex.app.release.SubscriptionDetailsActivity;
import com.bravonex.baselib.common.SimpleWebViewActivity;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.settings.PrefSettings;
import com.bravonex.baselib.util.VideoUtils;

public class PremiumDetailDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super builds the dialog, because the base class reads the style
        // and theme from these settings when it creates the dialog window.
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_member_detail, container);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        PremiumReporter.report((byte) 1);
    }

    private void setupViews(@NonNull View view) {
        TextView tvPlanType = view.findViewById(R.id.tvPlanType);
        tvPlanType.setText(getPlanTypeText());

        View closeButton = view.findViewById(R.id.iconfont_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses even if the host has already saved its state, where a plain dismiss
                // would throw.
                dismissAllowingStateLoss();
            }
        });

        View feedBackItem = view.findViewById(R.id.ll_feedback);
        feedBackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumReporter.report((byte) 2);
                startActivity(SettingsPopupMenu.buildFeedbackIntent(true));
            }
        });

        View premiumDetail = view.findViewById(R.id.ll_detail);
        premiumDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumReporter.report((byte) 3);
                SubscriptionDetailsActivity.start(getActivity());
            }
        });

        View dividerSurvey = view.findViewById(R.id.divider_survey);
        View premiumSurvey = view.findViewById(R.id.ll_survey);
        // The survey row and its divider are only switched on, and the row only gets a click
        // handler, when a survey URL exists; with a null or empty URL both keep the visibility set
        // in the layout.
        final String surveyUrl = ProStatus.getSurveyUrl();
        if (!TextUtils.isEmpty(surveyUrl)) {
            dividerSurvey.setVisibility(View.VISIBLE);
            premiumSurvey.setVisibility(View.VISIBLE);
            premiumSurvey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PremiumReporter.report((byte) 4);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(surveyUrl));
                    // Opens the URL in an outside app when one handles ACTION_VIEW for it; with no
                    // context or no such app it falls back to the in-app web view, titled with the
                    // app name.
                    if (getContext() == null || intent.resolveActivity(getContext().getPackageManager()) == null) {
                        SimpleWebViewActivity.openUrl(getContext(), surveyUrl, getString(R.string.application_name));
                    } else {
                        startActivity(intent);
                    }
                }
            });
        }

        TextView tvVideoHdDesc = (TextView) view.findViewById(R.id.premium_video_hd_desc);
        if (VideoUtils.INSTANCE.isFullHd()) {
            tvVideoHdDesc.setText(R.string.savefromat_fullhd);
        } else {
            tvVideoHdDesc.setText(R.string.subscription_high_quality);
        }
    }

    /**
     * Builds the plan label by checking sources in a fixed order, and the first match wins:
     * non-premium users get the join title; otherwise the plan is monthly, then yearly (either
     * yearly check), then backend-granted, then the free event, and anything left is labelled
     * permanent. For example, a premium user whose month and year results both equal 4097 is shown
     * as monthly, because the month check runs first. Each premium label inserts the plan name
     * into the same format string.
     */
    private String getPlanTypeText() {
        if (!IabUtils.isPremiumUser()) {
            return getResources().getString(R.string.setting_premium_plan_join_premiumplan_title);
        }

        if (IabUtils.getIabPremiumMonthResult() == 4097) {
            return String.format(getResources().getString(R.string.setting_premium_plan_premium_plan), getResources().getString(R.string.setting_premium_plan_monthly));
        } else if ((IabUtils.getIabPremiumYearResult() == 4097
                || IabUtils.getIabYearResult() == 1)) {
            return String.format(getResources().getString(R.string.setting_premium_plan_premium_plan), getResources().getString(R.string.setting_premium_plan_yearly));
        } else if (IabUtils.isPremiumUserFromBackend()) {
            return String.format(getResources().getString(R.string.setting_premium_plan_premium_plan), getResources().getString(R.string.subscription_premiumplan_title));
        } else if (PrefSettings.INSTANCE.isFreeEventActive()) {
            return String.format(getResources().getString(R.string.setting_premium_plan_premium_plan),
                    getResources().getString(R.string.event_free_plan_name));
        }

        return String.format(getResources().getString(R.string.setting_premium_plan_premium_plan), getResources().getString(R.string.setting_premium_plan_permanent));

    }
}
