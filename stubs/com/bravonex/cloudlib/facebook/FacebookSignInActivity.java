// Stand-in for the app's Facebook sign-in screen (it would run the Facebook SDK's login), which is not
// in the tree: no Facebook account can sign in here, so it answers "cancelled" the way
// GoogleSignInActivity does (RESULT_CANCELED with the launching intent) and the caller's cancel path runs.
package com.bravonex.cloudlib.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
}
