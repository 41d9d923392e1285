/*
 * Shows a dialog with width and height fields and a mirror checkbox, filled in from
 * ImageContainer's current custom ratio and proportion mode. The OK button reads both fields with
 * parse, and only when both are positive does it call apply. apply stores the ratio and scale on
 * ImageContainer, notifies the listener set by init, and asks a hosting PhotoGridActivity to
 * reload its grid. The dialog closes on OK whether or not the input was accepted.
 */
package com.bravonex.app.release;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravonex.app.R;

/**
 * The custom ratio dialog of the ratio strip (type 20): the user types the two sides and may show
 * the photo mirrored as the background. OK writes the ratio into ImageContainer, tells the strip
 * (ratio picked, mode changed) and has the editor re-lay the canvas.
 */
public class CustomRatioDialogFragment extends DialogFragment {

    private static final int CUSTOM_RATIO = 20;

    /**
     * Set by init; while it is null, OK still updates ImageContainer but the strip gets no
     * callbacks.
     */
    private NewFragmentProportion.ProportionListener listener;
    private int previousRatio;

    public void init(NewFragmentProportion.ProportionListener listener, int previousRatio) {
        this.listener = listener;
        this.previousRatio = previousRatio;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_custom_ratio, null);
        EditText widthText = view.findViewById(R.id.custom_ratio_width);
        EditText heightText = view.findViewById(R.id.custom_ratio_height);
        CheckBox mirror = view.findViewById(R.id.custom_ratio_mirror);
        Size current = ImageContainer.getInstance().getCustomRatio();
        // With no custom ratio stored yet, both fields start empty.
        if (current != null) {
            widthText.setText(String.valueOf(current.getWidth()));
            heightText.setText(String.valueOf(current.getHeight()));
        }
        mirror.setChecked(ImageContainer.getInstance().getProportionMode());
        view.findViewById(R.id.custom_ratio_ok).setOnClickListener(v -> {
            int width = parse(widthText);
            int height = parse(heightText);
            // A field that is empty, not a number, zero or negative gives a side of 0 or less, so
            // the entry is dropped; for example 16 and 0 applies nothing.
            if (width > 0 && height > 0) {
                apply(width, height, mirror.isChecked());
            }
            // Closes in every case, and the state-loss variant avoids an exception if the activity
            // has already saved its state.
            dismissAllowingStateLoss();
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.ratio_custom)
                .setView(view)
                .create();
    }

    /**
     * Returns 0 for blank text and for text parseInt rejects, including values past int range such
     * as 99999999999, so the caller only needs the positive check.
     */
    private static int parse(EditText text) {
        String value = text.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Takes width:height as the canvas ratio. */
    void apply(int width, int height, boolean mirrorAsBackground) {
        ImageContainer container = ImageContainer.getInstance();
        container.setFreeFull(false);
        container.setCustomRatio(new Size(width, height));
        // Float division keeps the fraction: 16 by 9 gives about 1.778, where integer division
        // would give 1.
        container.setScale(width / (float) height);
        if (listener != null) {
            // The ratio id is reported before the mode, and both only when a listener is set.
            listener.onRatioSelected(CUSTOM_RATIO);
            listener.onModeChanged(mirrorAsBackground);
        }
        if (getActivity() instanceof PhotoGridActivity) {
            ((PhotoGridActivity) getActivity()).reloadGrid(false, false);
        }
    }
}
