/*
 * A login screen that offers, besides cancel, only the button for the login type SnsUtils
 * currently holds, and shows a loading view while a login runs. onCreate starts loading a Lottie
 * animation and initViews wires the buttons and loading view. Whichever of the two finishes last
 * attaches the composition to the view. Clicks open an e-mail screen or start a Google or Facebook
 * login through SnsUtils, swapping the progress bar for the animation when the login call returns
 * a positive value.
 */
package com.bravonex.app.sns.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.Cancellable;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.bravonex.app.R;
import com.bravonex.baselib.common.AbstractFragment;
import com.bravonex.baselib.common.SimpleFragmentActivity;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.analytics.event.LoginEvent;
import com.bravonex.baselib.analytics.grid.FirebaseScreenEvent;
import com.bravonex.baselib.analytics.vido.LoginStats;
import com.bravonex.baselib.sns.session.SnsSessionManager;
import com.bravonex.cloudlib.CloudLibManager;
import com.bravonex.cloudlib.sns.SnsUtils;
import com.bravonex.cloudlib.sns.login.SnsLoginType;

public class SingleLoginFragment  extends AbstractFragment implements View.OnClickListener
{
    /**
     * Page source passed to SnsUtils.login; set only through newInstance.
     */
    private String source;
	private LottieAnimationView animationView = null;
	private ProgressBar progressBar;
	private TextView loadingText;
	private View loadingView;
	private View cancelButton;
	/**
	 * Handle of the pending asset load, kept so onDestroy can cancel it; showProgress also checks
	 * it.
	 */
	private Cancellable composition = null;
	/**
	 * Holds a composition that arrives before animationView exists.
	 */
	private LottieComposition loadedComposition = null;

	/**
	 * When false, onClick ignores every click.
	 */
	private boolean clickEnabled = true;


	public static SingleLoginFragment newInstance(String source)
	{
		SingleLoginFragment fg = new SingleLoginFragment();
		fg.source = source;
		return fg;
	}
	@Override
	public void onResume()
	{
		super.onResume();

		// An existing session is rechecked each time the screen resumes.
		if(SnsUtils.isLoggedIn(getActivity())){
			SnsSessionManager.getInstance().checkSession();
		}

		FirebaseScreenEvent.report(6, 3, 0);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		loadingView = null;
		if (composition != null)
		{
			// Stops an asset load that may still be running when the fragment is destroyed.
			composition.cancel();
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The load starts before onCreateView; a composition that arrives (or is cached) before
		// initViews has set animationView is kept and set there.
		composition = LottieComposition.Factory.fromAssetFileName(TheApplication.getAppContext(), "lottieanimation/save_check.json", new OnCompositionLoadedListener() {
			@Override
			public void onCompositionLoaded(LottieComposition composition) {
				loadedComposition = composition;
				if (animationView != null) animationView.setComposition(composition);
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.cloudlib_single_login, container, false);
		initViews(view);
		return view;
	}
	private void initViews(View view){


		cancelButton = view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		// Each platform button stays visible only for the matching login type; a Facebook type,
		// for example, leaves just the Facebook and cancel buttons. Hidden buttons get no
		// listener.
		int loginType = SnsUtils.getLoginType();
        if (loginType != SnsLoginType.Mail.INSTANCE.getValue()) {
			view.findViewById(R.id.sign_up_email).setVisibility(View.GONE);
        }
        else {
        	view.findViewById(R.id.sign_up_email).setOnClickListener(this);
        }

		if (loginType != SnsLoginType.Instagram.INSTANCE.getValue()) {
			view.findViewById(R.id.explore_login_btn_ig).setVisibility(View.GONE);
		}
		else {
			view.findViewById(R.id.explore_login_btn_ig).setOnClickListener(this);
		}

		if (loginType != SnsLoginType.Facebook.INSTANCE.getValue()) {
			view.findViewById(R.id.explore_login_btn_fb).setVisibility(View.GONE);
		}
		else {
			view.findViewById(R.id.explore_login_btn_fb).setOnClickListener(this);
		}

		View btn_g = view.findViewById(R.id.explore_login_btn_g);
		// The Google button is also hidden when Play services are unavailable, whatever the login
		// type.
		if (CloudLibManager.INSTANCE.getPlayServices().isGooglePlayServiceAvailable(TheApplication.getApplication())) {
			if (loginType != SnsLoginType.Google.INSTANCE.getValue()) {
				view.findViewById(R.id.explore_login_btn_g).setVisibility(View.GONE);
			} else {
				btn_g.setOnClickListener(this);
			}
		}
		else {
			btn_g.setVisibility(View.GONE);
		}

		loadingView = (View) view.findViewById(R.id.cloudlib_loading);
		progressBar = (ProgressBar) loadingView.findViewById(R.id.video_progress_bar);
		animationView = (LottieAnimationView) loadingView.findViewById(R.id.video_lottie_save_anim);
		// Picks up a composition that finished loading before the view existed.
		if (loadedComposition != null) animationView.setComposition(loadedComposition);
		loadingText = (TextView) loadingView.findViewById(R.id.video_loading_text);
	}

	/**
	 * If getFragmentManager().beginTransaction() is non-null, this fragment is removed. Otherwise
	 * the hosting Activity is finished, unless it is already finishing.
	 */
	private void closeFragment(){
		if (getFragmentManager().beginTransaction() != null)
		{
			getFragmentManager().beginTransaction().remove(SingleLoginFragment.this).commitAllowingStateLoss();
		}
		else if(getContext()!=null)
		{
			if(getContext() instanceof  Activity){
				Activity act = (Activity)getContext();
				if(!act.isFinishing()){
					act.finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (!clickEnabled)
			return;
		// Cancel switches the loading view to the progress bar, then removes the fragment.
		if (v.getId() == cancelButton.getId())
		{
			showProgress();
			closeFragment();
		}else if (v.getId() == R.id.login_email) {

			// The serial id is the current time, never zero, so createSerialBundle always returns
			// a Bundle here.
			SimpleFragmentActivity.launch(getActivity(), EmailLoginFragment.class.getName(), LoginHelper.createSerialBundle(System.currentTimeMillis()), 3); //EMAIL SignIn

			FirebaseScreenEvent.report(2, 3, 3);

			new LoginEvent(LoginEvent.LoginAction.CLICK,LoginEvent.LoginSource.MY_PROFILE, LoginEvent.LoginType.MAIL, LoginEvent.RegisterState.DONT_CARE).reportAsync();
			new LoginStats(LoginStats.LoginAction.CLICK,LoginStats.LoginSource.MY_PROFILE, LoginStats.LoginType.MAIL, LoginStats.RegisterType.DONT_CARE).reportAsync();
		}else if (v.getId() == R.id.sign_up_email) {

			SimpleFragmentActivity.launch(getActivity(), EmailLoginFragment.class.getName(), LoginHelper.createSerialBundle(System.currentTimeMillis()), 3); //EMAIL SignUp

		}else if (v.getId() == R.id.explore_login_btn_g) { //GOOGLE

			// The loading animation starts only when SnsUtils.login returns a positive value;
			// otherwise the screen stays as it is.
			if (SnsUtils.login(getActivity(), source, SnsLoginType.Google.INSTANCE, 3, true) > 0) {
				showLoadingAnimation();
			}

		}else if (v.getId() == R.id.explore_login_btn_fb) { //FACEBOOK

			if (SnsUtils.login(getActivity(), source, SnsLoginType.Facebook.INSTANCE, 3, true) > 0) {
				showLoadingAnimation();
			}
		}else {
			v.getId();
		}
	}

	/**
	 * Replaces the progress bar with the Lottie view and starts it.
	 */
	public void showLoadingAnimation() {

		// Needs initViews to have run, since progressBar, animationView and loadingText are set
		// there. It plays even if no composition has been attached yet.
		progressBar.setVisibility(View.INVISIBLE);
		animationView.setVisibility(View.VISIBLE);
		loadingText.setText(R.string.sns_download_prepare);
		animationView.playAnimation();
    }

	public void showProgress() {

		// Acts only once onCreate has started the load; otherwise the loading view is left
		// unchanged.
		if (composition != null) {
			animationView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.sns_download_prepare);
		}
	}
}
