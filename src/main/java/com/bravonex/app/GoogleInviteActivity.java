/*
 * Starts a Google app invite and then closes. It finishes at once unless the starting intent
 * carries a non-empty subject extra. Without Google Play services it shows an alert whose button
 * or cancel finishes the activity. Otherwise it builds an AppInviteInvitation intent from the
 * subject, capped at 100 characters, a utm_source referral parameter and an optional custom image,
 * then launches it. Any result under the invite request code finishes the activity with the custom
 * transition.
 */
package com.bravonex.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.cloudlib.CloudLibManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Invitation Activity
 */

public class GoogleInviteActivity extends Activity {
    /**
     * Matched in onActivityResult to recognise the invite screen's return.
     */
    private final int REQUEST_INVITE = 13270;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_invite);
        // The subject extra is required up front; launchInviteIntent reads the same extra again to
        // build the message.
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("com.bravonex.photogrid.EXTRA_GOOGLE_INVITE_SUBJECT")))
        {
            finishInvite();
            return;
        }

        inviteWithGoogle();
    }

    private void inviteWithGoogle() {
        if (CloudLibManager.INSTANCE.getPlayServices().isGooglePlayServiceAvailable(TheApplication.getApplication())) {
            launchInviteIntent();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sns_no_google_service_prompt_title)
                    .setMessage(R.string.sns_no_google_service_prompt_content)
                    .setPositiveButton(R.string.quite_before_save_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishInvite();
                        }
                    });
            // Cancelling by back or an outside touch also finishes, so the activity doesn't stay
            // open behind a dismissed dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishInvite();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void launchInviteIntent() {
        String customImagePath = "";
        String subject = "";

        if (getIntent() != null) {
            customImagePath = getIntent().getStringExtra("com.bravonex.photogrid.EXTRA_GOOGLE_INVITE_CUSTOM_IMAGE_URI");
            subject = getIntent().getStringExtra("com.bravonex.photogrid.EXTRA_GOOGLE_INVITE_SUBJECT");
        }

        Map<String, String> referralParameters = new HashMap<>();
        // Sent with the invite as an extra referral parameter so installs can be attributed to
        // this source.
        referralParameters.put("utm_source", "appinviter");

        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.app_invite_subject1);
        }

        // Only the first 100 characters are kept; for example, a 150-character subject is cut to
        // its first 100.
        if (subject.length() > 100) {
            subject = subject.substring(0, 100);
        }

        AppInviteInvitation.IntentBuilder appInviteInviteIntentBuilder =
                new AppInviteInvitation.IntentBuilder(getString(R.string.sns_google_invitation_title))
                        .setMessage(subject)
                        .setAdditionalReferralParameters(referralParameters);

        // The custom image is set only when the extra holds a non-empty string, which is parsed as
        // a Uri.
        if (!TextUtils.isEmpty(customImagePath)) {
            appInviteInviteIntentBuilder.setCustomImage(Uri.parse(customImagePath));
        }

        Intent inviteIntent = appInviteInviteIntentBuilder.build();
        startActivityForResult(inviteIntent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored, so a sent invite and a cancelled one both just close the
        // activity.
        switch(requestCode) {
            case REQUEST_INVITE:
                finishInvite();
                break;
        }
    }

    private void finishInvite() {
        finish();
        // Called right after finish() so the exit uses these animations instead of the default
        // transition.
        overridePendingTransition(R.anim.invite_act_anim_in, R.anim.invite_act_anim_out);
    }
}
