/*
 * A five-star rating dialog with one confirm button and one later button. Tapping a star fills
 * stars up to it, switches the confirm label and title between a feedback wording and a store
 * wording, and sets confirm to full opacity. Confirm with all five stars opens the store rating
 * page. Confirm with one to four stars opens FeedBackActivity after dismissal. Both paths mark the
 * app as rated. Later cancels. onClick depends on the starSelected array that renderStars keeps,
 * and initViews must have run from onCreate first.
 */
package com.bravonex.app.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bravonex.app.FeedBackActivity;
import com.bravonex.app.R;
import com.bravonex.baselib.common.CloudInstaller;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.settings.AppPreferences;

public class RatingPromotionDialog extends Dialog implements View.OnClickListener {

    private final Context context;

    private TextView titleView;

    private View contentView;

    private TextView buttonText;

    private ImageView[] starViews;

    /**
     * Indices 1 to 5 match star1 to star5; index 0 is unused, so counts index it directly.
     */
    private boolean[] starSelected;

    private View confirmButton;

    private View laterButton;

    private byte rating;

    private byte stars;

    public RatingPromotionDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own shapes visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This comes after requestWindowFeature, as Android requires window features to be
        // requested before content is added.
        setContentView(R.layout.rating_promotion_dialog);

        initViews();
    }

    private void initViews() {

        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        buttonText = findViewById(R.id.button1_text);
        starSelected = new boolean[6];

        starViews = new ImageView[6];
        starViews[1] = findViewById(R.id.star1);
        starViews[2] = findViewById(R.id.star2);
        starViews[3] = findViewById(R.id.star3);
        starViews[4] = findViewById(R.id.star4);
        starViews[5] = findViewById(R.id.star5);

        for (int i = 1; i < 6; i++) {
            starViews[i].setOnClickListener(this);
        }

        // Confirm is not disabled here; onClick instead ignores it until a star has been tapped.
        confirmButton = findViewById(R.id.button1);
        confirmButton.setOnClickListener(this);
        laterButton = findViewById(R.id.button2);
        laterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button1:
                // starSelected[1] is set by any star tap, because renderStars fills from star 1
                // upward.
                if (starSelected[1]) { //at least select one star
                    // starSelected[5] is true only when the last tap was star 5, so four stars or
                    // fewer takes the feedback branch.
                    if (starSelected[5]) {

                        CloudInstaller.openStoreRating();
                        AppPreferences.getInstance().markHaveRatedPg();
                        dismiss();

                    } else { //lead to feedback page if star < 5

                        AppPreferences.getInstance().markHaveRatedPg();
                        // Feedback starts from the dismiss listener, after the dialog window is
                        // gone; this replaces any earlier dismiss listener.
                        setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                openFeedback();
                            }
                        });
                        dismiss();
                    }
                }
                break;

            case R.id.button2:
                // Cancelling leaves the rated mark untouched.
                cancel();
                break;

            case R.id.star1:
                renderStars(1);
                updateButtonLabel(1);
                updateTitle(1);
                break;

            case R.id.star2:
                renderStars(2);
                updateButtonLabel(2);
                updateTitle(2);
                break;

            case R.id.star3:
                renderStars(3);
                updateButtonLabel(3);
                updateTitle(3);
                break;

            case R.id.star4:
                renderStars(4);
                updateButtonLabel(4);
                updateTitle(4);
                break;

            case R.id.star5:
                renderStars(5);
                updateButtonLabel(5);
                updateTitle(5);
                break;

            default:
                break;
        }
    }

    /**
     * Sets stars 1 to count on and count+1 to 5 off, keeping starSelected in step with the icons.
     * For example, count 2 turns on stars 1 and 2 and turns off stars 3 to 5.
     */
    private void renderStars(int count) {

        stars = (byte) count;

        Resources res = TheApplication.getAppContext().getResources();
        Drawable starOn = ResourcesCompat.getDrawable(res,R.drawable.rating_star_on, null);
        Drawable starOff = ResourcesCompat.getDrawable(res,R.drawable.rating_star_off, null);

        for (int i = 1; i <= count; i++) {
            starSelected[i] = true;
            starViews[i].setImageDrawable(starOn);
        }

        for (int i = count + 1; i < 6; i++) {
            starSelected[i] = false;
            starViews[i].setImageDrawable(starOff);
        }
    }

    /**
     * The label uses the same threshold of 5 as onClick's starSelected[5] check, so the text names
     * the action confirm will take. The alpha is set to 1 on every star tap, and nothing in this
     * class lowers it.
     */
    private void updateButtonLabel(int stars) {

        if (stars < 5) {
            String feedbackString =
                    TheApplication.getAppContext().getString(R.string.rate_feedback);
            buttonText.setText(feedbackString);
        } else {
            String storeString =
                    TheApplication.getAppContext().getString(R.string.rate_star_cta);
            buttonText.setText(storeString);
        }

        confirmButton.setAlpha(1.0f);
    }

    /**
     * Same threshold of 5 as updateButtonLabel, so the title and button wording always agree.
     */
    private void updateTitle(int stars) {
        if (stars < 5) {
            String title =
                    TheApplication.getAppContext().getString(R.string.rate_title);
            titleView.setText(title);
        } else {
            String title =
                    TheApplication.getAppContext().getString(R.string.rate_star_title);
            titleView.setText(title);
        }
    }


    private void openFeedback() {

        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Stores the given count in rating; the stars field, not rating, holds the tapped count.
     */
    public void setRating(byte count) {
        this.rating = count;
    }
}
