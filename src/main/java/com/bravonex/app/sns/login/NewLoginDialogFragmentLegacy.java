/*
 * Login dialog with email, Instagram and Google buttons, whose header text and avatar row depend
 * on dialogScene. onCreateView inflates and wires the views, picks the header variant by scene,
 * and maps the back key to cancelLogin(101). Taps outside the content call cancelLogin(100). All
 * buttons share one click listener that calls the base class exits: email login, a provider login
 * or cancel.
 */
package com.bravonex.app.sns.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravonex.app.R;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.view.CircleImageView;
import com.bravonex.cloudlib.CloudLibManager;
import com.bravonex.cloudlib.sns.SnsUtils;
import com.bravonex.cloudlib.sns.login.LoginProvider;

public class NewLoginDialogFragmentLegacy extends LoginDialogFragmentBase {

  private View loginLayout;
  private View contentLayout;

  private CircleImageView avatarTop;
  private CircleImageView avatarSecond;
  private CircleImageView avatarThird;
  private CircleImageView avatarFourth;
  private CircleImageView avatarFifth;
  private ImageView introLikeIcon;
  private TextView descriptionText;

  private View oldLoginUi;
  private View signUpEmailButton;
  private View signUpOtherwayButton;
  private View closeButton;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.cloudlib_fragment_new_login, container);
    initViews(view);

    // Scenes 0 and 5 through 8 show the share text with the like icon, and 15 shows the promo
    // title. 16 and any other scene only hide the like icon.
    switch (dialogScene) {
      case 0:
      case 5:
      case 6:
      case 7:
      case 8:
        showShareLayout();
        break;
      case 15:
        showPromoLayout();
        break;
      case 16:
        hideIntroLikeOnPromo();
        break;
      default:
        hideIntroLike();
        break;
    }

    // Returning true consumes the back key, so on back the dialog closes only through cancelLogin,
    // with code 101 instead of the 100 used for taps.
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          cancelLogin(101);
          return true;
        }
        return false;
      }
    });

    return view;
  }

  private void initViews(View view) {

    loginLayout = view.findViewById(R.id.login_dialog_layout);
    // The outer layout fills the dialog, so a tap that reaches it means the user touched outside
    // the content.
    loginLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelLogin(100);
      }
    });

    contentLayout = view.findViewById(R.id.login_dialog_content);
    // The empty listener makes the content clickable, so taps inside it are consumed and don't
    // reach the outer layout as outside taps.
    contentLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    oldLoginUi = view.findViewById(R.id.old_login_ui);
    oldLoginUi.setVisibility(View.VISIBLE);

    signUpEmailButton = oldLoginUi.findViewById(R.id.sign_up_email);
    signUpEmailButton.setOnClickListener(buttonClickListener);
    signUpOtherwayButton = oldLoginUi.findViewById(R.id.sign_up_otherway);
    signUpOtherwayButton.setOnClickListener(buttonClickListener);

    // With email sign-up enabled, the email button shows directly. Otherwise the other-way button
    // stays and swaps itself for the email button when tapped.
    boolean emailEnabled = SnsUtils.isEmailSignUpEnabled();
    if (emailEnabled) {
      signUpOtherwayButton.setVisibility(View.GONE);
      signUpEmailButton.setVisibility(View.VISIBLE);
    }

    View btnInstagram = oldLoginUi.findViewById(R.id.explore_login_btn_ig);
    btnInstagram.setOnClickListener(buttonClickListener);
    View btnGoogle = oldLoginUi.findViewById(R.id.explore_login_btn_g);

    // When Play services are unavailable the Google button is hidden and gets no listener.
    if (CloudLibManager.Companion.getManager().isGooglePlayServiceAvailable(TheApplication.getApplication())) {
      btnGoogle.setOnClickListener(buttonClickListener);
    } else {
      btnGoogle.setVisibility(View.GONE);
    }

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // Avatars show only above DENSITY_HIGH (240 dpi): a 240 dpi screen hides them and a 320 dpi
    // screen shows them.
    boolean shouldHideAvatars = (displayMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH);

    view.findViewById(R.id.avatars_container).setVisibility(shouldHideAvatars? View.GONE : View.VISIBLE);
    avatarTop = (CircleImageView) view.findViewById(R.id.login_avatar_top);
    avatarSecond = (CircleImageView) view.findViewById(R.id.login_avatar_second);
    avatarThird = (CircleImageView) view.findViewById(R.id.login_avatar_third);
    avatarFourth = (CircleImageView) view.findViewById(R.id.login_avatar_fourth);
    avatarFifth = (CircleImageView) view.findViewById(R.id.login_avatar_fifth);
    introLikeIcon = (ImageView) view.findViewById(R.id.intro_comment_like);

    descriptionText = (TextView) view.findViewById(R.id.login_text_description);
    closeButton = view.findViewById(R.id.close_btn);
    closeButton.setOnClickListener(buttonClickListener);
  }

  private void hideIntroLike() {
    if (introLikeIcon != null) {
      introLikeIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Hides all five avatars, shows the like icon and sets a two-line description built from two
   * string resources.
   */
  private void showShareLayout() {
    avatarTop.setVisibility(View.GONE);
    avatarSecond.setVisibility(View.GONE);
    avatarThird.setVisibility(View.GONE);
    avatarFourth.setVisibility(View.GONE);
    avatarFifth.setVisibility(View.GONE);
    introLikeIcon.setVisibility(View.VISIBLE);
    String wannaShareYourLove = TheApplication.getAppContext().getResources().getString(R.string.wanna_share_your_love);
    String joinPhotoGrid = TheApplication.getAppContext().getResources().getString(R.string.join_photogrid);
    String description = wannaShareYourLove + "\n" + joinPhotoGrid  ;
    descriptionText.setText(description);
  }

  /**
   * Hides the avatars the same way, also hides the like icon, and sets the text to the promo
   * string followed by a newline.
   */
  private void showPromoLayout() {
    avatarTop.setVisibility(View.GONE);
    avatarSecond.setVisibility(View.GONE);
    avatarThird.setVisibility(View.GONE);
    avatarFourth.setVisibility(View.GONE);
    avatarFifth.setVisibility(View.GONE);
    introLikeIcon.setVisibility(View.GONE);
    String promoTitle = TheApplication.getAppContext().getResources().getString(R.string.promocode_login) + "\n";
    descriptionText.setText(promoTitle);
  }

  private void hideIntroLikeOnPromo() {
    if (introLikeIcon != null) {
      introLikeIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Assigned by a field initializer, so it already exists when initViews attaches it during
   * onCreateView.
   */
  View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.sign_up_email) {
        openEmailLogin();
      } else if (v.getId() == R.id.sign_up_otherway) {
        // Crossfade: the other-way button fades out over 300 ms, while the email button's fade-in
        // waits 300 ms and then runs for 200 ms, so it appears after the first button has gone.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setStartOffset(300);
        fadeIn.setDuration(200);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // Visibility is swapped only when the fade-out ends, so both animations play on the
            // original layout state.
            signUpOtherwayButton.setVisibility(View.GONE);
            signUpEmailButton.setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
        });
        signUpOtherwayButton.startAnimation(fadeOut);
        signUpEmailButton.startAnimation(fadeIn);
      } else if (v.getId() == R.id.close_btn) {
        cancelLogin(100);
      } else if (v.getId() == R.id.explore_login_btn_ig) {
        loginWithProvider(LoginProvider.Instagram);
      } else if (v.getId() == R.id.explore_login_btn_g) {
        loginWithProvider(LoginProvider.Google);
      }

    }
  };


}
