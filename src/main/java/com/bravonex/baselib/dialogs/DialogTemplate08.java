/*
 * Shows a dialog fragment with a title, a description, an image, two text buttons and a close
 * control, configured through Template08Builder. create() stores the builder in a new fragment,
 * and bindViews reads it after inflation, passing each value to a public setter that hides its
 * view when the value is 0 or empty. These setters do nothing until the views are bound.
 * showDialog on the builder creates the fragment and hands it to FragmentUtils under the given
 * tag.
 */
package com.bravonex.baselib.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravonex.baselib.R;
import com.bravonex.baselib.common.FragmentUtils;

public class DialogTemplate08 extends DialogFragment {
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Set only by create(); when it is null, bindViews skips all configuration.
     */
    private Template08Builder builder;

    private static DialogTemplate08 create(Template08Builder builder) {
        DialogTemplate08 dialog = new DialogTemplate08();
        dialog.builder = builder;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container.
        View root = inflater.inflate(R.layout.common_dialog_08, null);
        bindViews(root);
        return root;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        imageView = view.findViewById(R.id.image);
        positiveButton = view.findViewById(R.id.btn_positive);
        negativeButton = view.findViewById(R.id.btn_negative);

        // Dismisses rather than cancels, so onCancel and the cancel listener do not run for this
        // control.
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTemplate08.this.dismiss();
            }
        });

        if (builder != null) {
            // Title, image and negative button have no builder setters, so their ids stay 0 and
            // those views end up hidden.
            setTitle(builder.titleResId);
            if (builder.descriptionResId != 0) {
                setDescription(builder.descriptionResId);
            }
            // Runs even after a resource description has been applied, so the string decides the
            // final state; with the builder's default empty string the description is hidden.
            setDescription(builder.description);
            setImage(builder.imageResId);
            setPositiveButton(builder.positiveResId, builder.positiveListener);
            setNegativeButton(builder.negativeResId, builder.negativeListener);
            setOnCancelListener(builder.cancelListener);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Called when the dialog itself is cancelled; super runs before the optional listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * 0 means no title and hides the view; any other value is treated as a string resource id.
     */
    public void setTitle(@StringRes int titleRes) {
        if (titleView == null) {
            return;
        }
        if (titleRes == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleRes);
        }
    }

    public void setDescription(@StringRes int descriptionStrRes) {
        if (descriptionView == null) {
            return;
        }
        if (descriptionStrRes == 0) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(descriptionStrRes);
        }
    }

    public void setDescription(String description) {
        if (descriptionView == null) {
            return;
        }
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
    }

    /**
     * 0 hides the image; any other value is loaded as a drawable resource.
     */
    public void setImage(@DrawableRes int imageDrawableRes) {
        if (imageView == null) {
            return;
        }
        if (imageDrawableRes == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageDrawableRes);
        }
    }

    /**
     * The listener is attached even when the button is hidden, and a null listener makes taps do
     * nothing.
     */
    public void setPositiveButton(@StringRes int positiveResId,
                                  final DialogInterface.OnClickListener onClickListener) {
        if (positiveButton == null) {
            return;
        }
        if (positiveResId == 0) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveResId);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    /**
     * Mirrors setPositiveButton but reports BUTTON_NEGATIVE to the listener.
     */
    public void setNegativeButton(@StringRes int negativeResId,
                                  final DialogInterface.OnClickListener onClickListener) {
        if (negativeButton == null) {
            return;
        }
        if (negativeResId == 0) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeResId);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    /**
     * Only the description and the positive button can be set here; every other field keeps its
     * default of 0, an empty string or null.
     */
    public static class Template08Builder {

        private int titleResId = 0;
        private int descriptionResId = 0;
        private String description = "";
        private int imageResId = 0;
        private int positiveResId = 0;
        private DialogInterface.OnClickListener positiveListener;
        private int negativeResId = 0;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;

        public Template08Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Template08Builder setPositiveButton(@StringRes int text,
                                                   DialogInterface.OnClickListener positiveListener) {
            this.positiveResId = text;
            this.positiveListener = positiveListener;
            return this;
        }

        public DialogTemplate08 create() {
            return DialogTemplate08.create(this);
        }

        /**
         * Returns the fragment so the caller can keep it, for example to call its setters once its
         * view exists.
         */
        public DialogTemplate08 showDialog(FragmentManager fm, String tag) {
            DialogTemplate08 dialog = create();
            FragmentUtils.showDialogFragment(fm, dialog, tag);
            return dialog;
        }
    }
}
