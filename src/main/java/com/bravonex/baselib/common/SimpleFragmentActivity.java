/*
 * Hosts a single fragment in a FrameLayout built in code; the fragment's class name comes from the
 * launching intent. launch packs the class name, a source code and optional extras. onCreate
 * creates the class by reflection, gives it an isInitFragment argument and adds it. It finishes
 * the activity if the name is missing, cannot be loaded or does not name a Fragment. A back press
 * goes first to the last attached fragment if it implements BackPressHandler, then to the back
 * stack, and only when both decline does the activity close and report cancel events.
 */
package com.bravonex.baselib.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravonex.baselib.R;
import com.bravonex.baselib.analytics.event.LoginEvent;
import com.bravonex.baselib.analytics.grid.FirebaseScreenEvent;
import com.bravonex.baselib.analytics.vido.LoginStats;

/**
 * Host Activity，只起到承载Fragment作用
 */
public class SimpleFragmentActivity extends FragmentActivity {

    /**
     * Comes from the most recently attached fragment and is cleared on every attach.
     */
    private BackPressHandler backHandler;

    /**
     * fragmentClassName must be a fully qualified class with a public no-argument constructor.
     * putExtras runs after the two putExtra calls, so a bundle key named initFragment or extra_src
     * replaces those values.
     */
    public static void launch(Activity activity, String fragmentClassName, Bundle bundle, int src) {
        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
        intent.putExtra("initFragment", fragmentClassName);
        intent.putExtra("extra_src", src);
        if (bundle != null)
            intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout view = new FrameLayout(this);
        // The fixed id lets the transaction below and the fragment restored after recreation use
        // the same container.
        view.setId(R.id.fragment_container);
        setContentView(view);

        // On recreation the fragment manager restores the hosted fragment itself.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            String className = intent.getStringExtra("initFragment");
            if (className != null) {
                try {
                    Object instance = Class.forName(className).newInstance();
                    if (instance instanceof Fragment) {
                        Fragment fragment = (Fragment) instance;
                        Bundle args = new Bundle();
                        // The new argument bundle holds only this flag; extras passed to launch
                        // stay on the activity's intent, not in the fragment's arguments.
                        args.putBoolean("isInitFragment", true);
                        fragment.setArguments(args);
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).commit();
                        return;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when there is no intent or no class name, when loading or creating the class
        // fails, or when the class is not a Fragment.
        finish();
    }

    @Override
    public void onBackPressed() {
        // backHandler优先
        if (backHandler != null && backHandler.handleBackPress()) {
            return;
        }

        // 回退栈为空时，则close activity
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();

            Intent intent = getIntent();
            // src falls back to 0 when the intent or the extra is missing.
            int src = intent != null ? intent.getIntExtra("extra_src", 0) : 0;
            FirebaseScreenEvent.report(5, src, 3);
            new LoginEvent(LoginEvent.LoginAction.CANCEL_WHILE_LOGIN, LoginEvent.LoginSource.MY_PROFILE,
                    LoginEvent.LoginType.MAIL, LoginEvent.RegisterState.DONT_CARE).reportAsync();
            new LoginStats(LoginStats.LoginAction.CANCEL_WHILE_LOGIN, LoginStats.LoginSource.MY_PROFILE,
                    LoginStats.LoginType.MAIL, LoginStats.RegisterType.DONT_CARE).reportAsync();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Cleared before the type check, so attaching a fragment that is not a handler drops the
        // previous handler.
        backHandler = null;
        if (fragment instanceof BackPressHandler) {
            BackPressHandler handler = (BackPressHandler) fragment;
            backHandler = handler;
        }
    }


    public interface BackPressHandler {

        boolean handleBackPress();
    }

}
