/*
 * A five-star rating dialog with a transparent, untitled window. Tapping a star fills that star
 * and every star before it. At five stars it shows a single confirm button; below five it shows a
 * left and right button pair, and the title text changes to match. The confirm and left buttons
 * open the store rating page and mark the app as rated. The right button marks it as rated and
 * opens FeedBackActivity only once the dialog has gone. onClick reads the starSelected array that
 * renderStars fills, and the view fields are null until onCreate has run initViews.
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

public class RatingGpDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so openFeedback can start FeedBackActivity from the same context the dialog was built
     * with.
     */
    private final Context context;

    private TextView titleView;
    private View contentView;
    private View twoButtonContainer;

    /**
     * Slot 0 is never filled, so slots 1 to 5 line up with star1 to star5 and a star count can be
     * used directly as an index.
     */
    private ImageView[] starViews;

    private boolean[] starSelected;

    private View confirmButton;
    private View closeButton;

    private byte rating;
    private byte stars;

    public RatingGpDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Touching outside the window does not cancel, so the dialog is normally closed through
        // its own buttons.
        setCanceledOnTouchOutside(false);
        // This must come before setContentView, because Android refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.rating_promotion_dialog_for_gp);

        initViews();
    }

    private void initViews() {

        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        // The array has six slots so that indices 1 to 5 can be used as-is; renderStars and
        // onClick never touch index 0.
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

        confirmButton = findViewById(R.id.button1);
        confirmButton.setOnClickListener(this);
        // Confirm starts disabled, and updateButtons enables it on the first star tap.
        confirmButton.setEnabled(false);

        closeButton = findViewById(R.id.rating_close_btn);
        closeButton.setOnClickListener(this);

        twoButtonContainer = findViewById(R.id.rating_two_btn_container);
        View leftButton = findViewById(R.id.rating_left_btn);
        View rightButton = findViewById(R.id.rating_right_btn);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button1:
            case R.id.rating_left_btn:
                // renderStars always fills from star 1 upward, so starSelected[1] is true exactly
                // when some star has been tapped; before that, these buttons do nothing.
                if (starSelected[1]) { //at least select one star
                    CloudInstaller.openStoreRating();
                    AppPreferences.getInstance().markHaveRatedPg();
                    dismiss();
                }
                break;

            case R.id.rating_right_btn:
                if (starSelected[1]) { //at least select one star
                    AppPreferences.getInstance().markHaveRatedPg();
                    // Feedback opens from the dismiss listener, so FeedBackActivity starts after
                    // the dialog is gone; this replaces any dismiss listener set earlier.
                    setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            openFeedback();
                        }
                    });
                    dismiss();
                }
                break;
            case R.id.rating_close_btn:
                // Closing through cancel marks nothing as rated and opens nothing.
                cancel();
                break;

            case R.id.star1:
                renderStars(1);
                updateButtons(1);
                updateTitle(1);
                break;

            case R.id.star2:
                renderStars(2);
                updateButtons(2);
                updateTitle(2);
                break;

            case R.id.star3:
                renderStars(3);
                updateButtons(3);
                updateTitle(3);
                break;

            case R.id.star4:
                renderStars(4);
                updateButtons(4);
                updateTitle(4);
                break;

            case R.id.star5:
                renderStars(5);
                updateButtons(5);
                updateTitle(5);
                break;

            default:
                break;
        }
    }

    /**
     * Marks stars 1 to count as on and the rest as off, and records count in stars. For example,
     * count 3 gives starSelected[1..3] true and [4],[5] false. count is 1 to 5 from onClick.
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
     * Below five stars the two-button row replaces confirm, so 4 stars shows left and right, while
     * 5 shows confirm alone.
     */
    private void updateButtons(int stars) {

        // Enabling here lets confirm work after a later tap on star 5 makes it visible.
        confirmButton.setEnabled(true);

        if (stars < 5) {
            confirmButton.setVisibility(View.GONE);
            twoButtonContainer.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            twoButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same threshold of 5 as updateButtons, so the title always matches the buttons on
     * show.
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
     * Stores the given count in rating, which is separate from stars, the field that holds the
     * tapped count.
     */
    public void setRating(byte count) {
        this.rating = count;
    }
}
