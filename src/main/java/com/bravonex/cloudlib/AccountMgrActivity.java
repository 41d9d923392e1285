package com.bravonex.cloudlib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bravonex.cloudlib.common.CloudPrefs;
import com.bravonex.cloudlib.sns.SnsUtils;

/**
 * The cloud-photo account: shows the signed-in account and signs it out. The album list, which
 * starts this screen, compares the account when it comes back.
 */
public class AccountMgrActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudlib_activity_account_mgr);
        ((TextView) findViewById(R.id.account_name)).setText(CloudPrefs.getUserName(this));
        findViewById(R.id.account_sign_out).setOnClickListener(v -> {
            CloudPrefs.clearAccount();
            SnsUtils.logout();
            finish();
        });
    }
}
