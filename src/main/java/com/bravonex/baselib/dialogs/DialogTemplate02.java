/*
 * A Builder collects resource ids and listeners, and create() or showDialog() hands that same
 * Builder object to a new fragment, which reads it only when its view is built. The builder is
 * held in a plain field, not in arguments or saved state, so a fragment the system recreates has
 * none and closes itself at once. Button clicks go to the builder's positive listener and
 * cancellation goes to its cancel listener; the close control calls dismiss(), which does not pass
 * through onCancel.
 */
package com.bravonex.baselib.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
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

/**
 * A promotion dialog: an image, a title, a content text and one call-to-action button with its own
 * background, plus a close control. A resource id of 0 hides its element.
 */
public class DialogTemplate02 extends DialogFragment {
    /**
     * Null after the system recreates the fragment; every use checks for that.
     */
    private Builder builder;

    /**
     * The Builder is shared, not copied, so setters called after create() but before the view is
     * built still take effect.
     */
    private static DialogTemplate02 create(Builder builder) {
        DialogTemplate02 dialog = new DialogTemplate02();
        dialog.builder = builder;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_dialog_02, container, false);
        // Wired before the builder check so the close control works in either case.
        root.findViewById(R.id.dialog_02_close).setOnClickListener(v -> dismiss());
        if (builder == null) {
            // Recreated by the system without its builder: nothing to show.
            dismissAllowingStateLoss();
            return root;
        }
        bindText((TextView) root.findViewById(R.id.dialog_02_title), builder.titleResId);
        bindText((TextView) root.findViewById(R.id.dialog_02_content), builder.contentResId);
        ImageView image = root.findViewById(R.id.dialog_02_image);
        if (builder.imageResId == 0) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageResource(builder.imageResId);
        }
        TextView button = root.findViewById(R.id.dialog_02_button);
        bindText(button, builder.positiveResId);
        // An id of 0 keeps the layout's own button background.
        if (builder.buttonBackgroundResId != 0) {
            button.setBackgroundResource(builder.buttonBackgroundResId);
        }
        // Captured at bind time, so replacing the listener on the builder later does not reach
        // this view.
        final DialogInterface.OnClickListener listener = builder.positiveListener;
        button.setOnClickListener(v -> {
            if (listener != null) {
                // The click does not dismiss the dialog; the listener must do so itself if it
                // should close.
                listener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
        });
        return root;
    }

    private static void bindText(TextView view, int resId) {
        // Visibility is set both ways, so a given id shows the view even if the layout hides it.
        if (resId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(resId);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A recreated dialog has no builder, so its cancel goes to no listener.
        if (builder != null && builder.cancelListener != null) {
            builder.cancelListener.onCancel(dialog);
        }
    }

    /**
     * Every id starts at 0, meaning hidden, and both listeners start null, meaning the click or
     * cancel is ignored.
     */
    public static class Builder {
        private int titleResId;
        private int contentResId;
        private int imageResId;
        private int positiveResId;
        private int buttonBackgroundResId;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder setTitle(@StringRes int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setContent(@StringRes int contentResId) {
            this.contentResId = contentResId;
            return this;
        }

        /**
         * Same as setContent.
         */
        public Builder setDescription(@StringRes int contentResId) {
            return setContent(contentResId);
        }

        public Builder setImage(@DrawableRes int imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textResId, DialogInterface.OnClickListener listener) {
            this.positiveResId = textResId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setButtonBackground(@DrawableRes int backgroundResId) {
            this.buttonBackgroundResId = backgroundResId;
            return this;
        }

        /**
         * Same as setButtonBackground; it does not change the dialog's own background.
         */
        public Builder setBackground(@DrawableRes int backgroundResId) {
            return setButtonBackground(backgroundResId);
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Same as setOnCancelListener.
         */
        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            return setOnCancelListener(listener);
        }

        public DialogTemplate02 create() {
            return DialogTemplate02.create(this);
        }

        /** Builds a new dialog and shows it under the tag; returns it. */
        public DialogTemplate02 showDialog(FragmentManager fm, String tag) {
            // Each call builds a new fragment that shares this builder.
            DialogTemplate02 dialog = create();
            FragmentUtils.showDialogFragment(fm, dialog, tag);
            return dialog;
        }

        /**
         * Same as showDialog.
         */
        public DialogTemplate02 show(FragmentManager fm, String tag) {
            return showDialog(fm, tag);
        }
    }

    /** The same builder under the name the premium pages use. */
    public static class Template02Builder extends Builder {
    }
}
