/*
 * A six-item multi-select feedback checklist in a transparent, untitled dialog. Each item tap
 * flips that item's selected flag, adds or removes its bit in selectionMask, swaps its checkbox
 * icon and dims or brightens confirm. Confirm dismisses the dialog and shows a success toast only
 * while at least one item is selected. The later button cancels, and the cancel listener set up in
 * initViews finishes the activity held by activityRef if that activity still exists. onCreate must
 * run before any click.
 */
package com.bravonex.app.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bravonex.app.R;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.common.ToastUtils;

import java.lang.ref.WeakReference;

public class UserFeedbackDialog extends Dialog implements View.OnClickListener {

    private final Context context;

    private TextView titleView;

    private View confirmButton;

    private View laterButton;

    /**
     * Ten slots are allocated, but only indices 1 to 6 are filled and toggled; itemViews and
     * itemIcons follow the same layout.
     */
    private boolean[] itemSelected;

    private View[] itemViews;

    private ImageView[] itemIcons;

    private TextView buttonText;

    private byte rating;

    // bit (index - 1) is set for each selected item
    private int selectionMask;

    /**
     * The dialog holds the activity only weakly, so it does not keep a finished activity in
     * memory.
     */
    private WeakReference<Activity> activityRef;

    public UserFeedbackDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.user_feedback_dialog);

        initViews();
    }

    private void initViews() {

        itemSelected = new boolean[10];
        itemViews = new View[10];
        itemIcons = new ImageView[10];
        titleView = findViewById(R.id.title);

        itemViews[1] = findViewById(R.id.item1);
        itemViews[2] = findViewById(R.id.item2);
        itemViews[3] = findViewById(R.id.item3);
        itemViews[4] = findViewById(R.id.item4);
        itemViews[5] = findViewById(R.id.item5);
        itemViews[6] = findViewById(R.id.item6);

        itemViews[1].setOnClickListener(this);
        itemViews[2].setOnClickListener(this);
        itemViews[3].setOnClickListener(this);
        itemViews[4].setOnClickListener(this);
        itemViews[5].setOnClickListener(this);
        itemViews[6].setOnClickListener(this);

        itemIcons[1] = findViewById(R.id.item_icon1);
        itemIcons[2] = findViewById(R.id.item_icon2);
        itemIcons[3] = findViewById(R.id.item_icon3);
        itemIcons[4] = findViewById(R.id.item_icon4);
        itemIcons[5] = findViewById(R.id.item_icon5);
        itemIcons[6] = findViewById(R.id.item_icon6);

        buttonText = findViewById(R.id.button1_text);

        confirmButton = findViewById(R.id.button1);
        confirmButton.setOnClickListener(this);
        laterButton = findViewById(R.id.button2);
        laterButton.setOnClickListener(this);

        // This listener fires only on cancel, from the later button, not on the dismiss in the
        // confirm branch. It reads activityRef at that moment, so setActivityRef may be called any
        // time before then.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if (activityRef != null) {

                    Activity activity = activityRef.get();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button1:
                // selectionMask is above zero whenever at least one item is checked, so with
                // nothing selected, confirm does nothing.
                if (selectionMask > 0) {

                    // dismiss does not fire the cancel listener, so a confirmed submission leaves
                    // the host activity open.
                    dismiss();
                    ToastUtils.show(context, R.string.succeeded);
                }
                break;

            case R.id.button2:
                cancel();
                break;

            case R.id.item1:
                toggleItem(1);
                break;

            case R.id.item2:
                toggleItem(2);
                break;

            case R.id.item3:
                toggleItem(3);
                break;

            case R.id.item4:
                toggleItem(4);
                break;

            case R.id.item5:
                toggleItem(5);
                break;

            case R.id.item6:
                toggleItem(6);
                break;

            default:
                break;
        }
    }

    /**
     * Flips one item and keeps selectionMask, the icon and the confirm opacity in step with it.
     * index is 1 to 6 from onClick.
     */
    private void toggleItem(int index) {

        itemSelected[index] = !itemSelected[index];

        if (itemSelected[index]) {
            // The double from Math.pow is cast back to int by the compound assignment. For
            // example, index 3 adds 4, and selecting items 1 and 3 gives a mask of 5.
            selectionMask += Math.pow(2, index - 1);
        } else {
            selectionMask -= Math.pow(2, index - 1);
        }

        Drawable checkbox;
        Resources res = TheApplication.getAppContext().getResources();

        if (itemSelected[index]) {
            checkbox = ResourcesCompat.getDrawable(res,R.drawable.checkbox_selected, null);
        } else {
            checkbox = ResourcesCompat.getDrawable(res,R.drawable.checkbox, null);
        }
        itemIcons[index].setImageDrawable(checkbox);

        // Confirm is shown at half opacity while nothing is selected, matching the guard in
        // onClick.
        if (selectionMask > 0) {
            confirmButton.setAlpha(1.0f);
        } else {
            confirmButton.setAlpha(0.5f);
        }
    }

    /**
     * Stores the given count in rating; no code in this class reads it.
     */
    public void setRating(byte count) {
        this.rating = count;
    }

    /**
     * Set this before the dialog can be cancelled if cancelling should finish that activity; with
     * null, cancel only closes the dialog.
     */
    public void setActivityRef(WeakReference<Activity> ref) {
        this.activityRef = ref;
    }
}
