/*
 * Shows a dialog fragment with a title, a description, up to two text buttons, a close control and
 * a two-column grid of images that Glide loads from a list of strings. FilterTrialBuilder gathers
 * the settings, and create() stores that builder in a new fragment. Once the view is inflated,
 * bindViews looks up each child view and pushes the builder's values through the same public
 * setters callers use. Each setter returns without effect while its view is absent, before
 * onCreateView and after onDestroyView, so only setItems keeps its value for later. Button taps
 * reach DialogInterface listeners with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.bravonex.baselib.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bravonex.baselib.R;
import com.bravonex.baselib.common.TheApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogFilterTrial extends DialogFragment {

    private View cancelButton;
    private TextView titleView;
    private TextView descriptionView;
    private GridView gridView;
    private FilterTrialAdapter adapter;
    private TextView positiveButton;
    private TextView negativeButton;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Settings handed over by create() and read only in bindViews; when the fragment is
     * constructed any other way it stays null and bindViews applies none of them.
     */
    private FilterTrialBuilder builder;
    /**
     * Last array given to setItems; if it arrives before the view exists, bindViews builds the
     * grid adapter from it.
     */
    private String[] items;

    private static DialogFilterTrial create(FilterTrialBuilder builder) {
        DialogFilterTrial dialog = new DialogFilterTrial();
        dialog.builder = builder;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container.
        View root = inflater.inflate(R.layout.dialog_filter_trial, null);
        bindViews(root);
        return root;
    }

    private void bindViews(View view) {
        // A transparent window background lets the layout's own drawable shape the dialog instead
        // of the default window frame.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        gridView = view.findViewById(R.id.grid_view);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setNumColumns(2);
        // Covers setItems being called before the view was created, when neither gridView nor
        // adapter existed to receive the items.
        if (items != null && items.length > 0) {
            adapter = new FilterTrialAdapter(this, Arrays.asList(items));
            gridView.setAdapter(adapter);
        }
        positiveButton = view.findViewById(R.id.cta1);
        negativeButton = view.findViewById(R.id.cta2);
        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onCancel directly so the registered cancel listener fires before the
                // dismissal, because dismissing alone does not report a cancel; allowing state
                // loss lets the close work even after state has been saved.
                onCancel(getDialog());
                DialogFilterTrial.this.dismissAllowingStateLoss();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks on the content area.
            }
        });

        // Builder values go through the public setters, which only take effect now that the view
        // fields are bound.
        if (builder != null) {
            setTitle(builder.title);
            setDescription(builder.message);
            // A resource id of 0 means no id was given, so the text overload is used instead; with
            // neither set, the button ends up hidden.
            if (builder.positiveResId == 0) {
                setPositiveButton(builder.positiveText, builder.positiveListener);
            } else {
                setPositiveButton(builder.positiveResId, builder.positiveListener);
            }
            // The builder offers only a string setter for the negative button, so negativeResId
            // stays 0 and this always takes the text branch.
            if (builder.negativeResId == 0) {
                setNegativeButton(builder.negativeText, builder.negativeListener);
            } else {
                setNegativeButton(builder.negativeResId, builder.negativeListener);
            }
            setItems(builder.items);
            setOnCancelListener(builder.cancelListener);
            // No builder setter writes cancelButtonVisibility, so it keeps its default 0, which
            // equals View.VISIBLE.
            setCancelButtonVisibility(builder.cancelButtonVisibility);
            if (getDialog() != null) {
                // Touches outside the content do not cancel the dialog, leaving the close control
                // as the visible way out.
                getDialog().setCanceledOnTouchOutside(false);
            }
        }
    }

    public void setTitle(String title) {
        if (titleView == null) {
            return;
        }
        // Null and empty titles both hide the view, so the builder's default empty title leaves it
        // hidden.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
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
     * A resource id of 0 hides the button; the click listener is replaced either way, and a null
     * listener makes taps do nothing.
     */
    public void setPositiveButton(@StringRes int positiveResId, final DialogInterface.OnClickListener onClickListener) {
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
     * Same as the resource overload but takes literal text; null or empty text hides the button.
     */
    public void setPositiveButton(String positiveStr, final DialogInterface.OnClickListener onClickListener) {
        if (positiveButton == null) {
            return;
        }
        if (TextUtils.isEmpty(positiveStr)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveStr);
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

    public void setNegativeButton(@StringRes int negativeResId, final DialogInterface.OnClickListener onClickListener) {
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

    public void setNegativeButton(String negativeStr, final DialogInterface.OnClickListener onClickListener) {
        if (negativeButton == null) {
            return;
        }
        if (TextUtils.isEmpty(negativeStr)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeStr);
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

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Runs for a real dialog cancel and for the close control's direct call; super runs first,
     * then the optional listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void setCancelButtonVisibility(int visibility) {
        if (cancelButton == null) {
            return;
        }

        cancelButton.setVisibility(visibility);
    }

    /**
     * Three cases: with an adapter, its list is swapped for a fixed-size view of the new array and
     * the grid is refreshed; with only a grid, a new adapter is built and attached; with no view
     * yet, the array is simply kept for bindViews.
     */
    public void setItems(String[] items) {
        this.items = items;
        if (adapter != null) {
            adapter.items = Arrays.asList(this.items);
            adapter.notifyDataSetChanged();
        } else if (gridView != null) {
            adapter = new FilterTrialAdapter(this, Arrays.asList(items));
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached from the grid before references are dropped; nulling the view
        // fields afterwards turns every setter into a no-op until the next onCreateView, and
        // clears adapter so a later setItems only stores its array.
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (titleView != null) {
            titleView = null;
        }
        if (descriptionView != null) {
            descriptionView = null;
        }
        if (gridView != null) {
            gridView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (positiveButton != null) {
            positiveButton = null;
        }
        if (negativeButton != null) {
            negativeButton = null;
        }
        if (cancelButton != null) {
            cancelButton = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * Supplies one grid cell per string, each cell loading its string into an ImageView through
     * Glide tied to the owning fragment's lifecycle.
     */
    public static class FilterTrialAdapter extends BaseAdapter {
        List<String> items = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(TheApplication.getAppContext());
        private Fragment fragment;

        /**
         * The list's contents are copied into this adapter's own ArrayList, so later changes to
         * the source list do not reach it; the dialog's setItems replaces the field outright
         * instead.
         */
        public FilterTrialAdapter(Fragment fragment, List<String> list) {
            items.addAll(list);
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public String getItemAt(int position) {
            // Out-of-range positions yield null instead of throwing; with 3 items, positions 3 and
            // -1 both return null.
            return (position < 0 || position >= items.size()) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id does not follow its item when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell stores its ImageView in the view tag, so a recycled cell skips the
            // lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_filter_trial_item, parent, false);
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(image);
            }

            ImageView image = (ImageView) convertView.getTag();

            // Any exception while starting the load is ignored, and a recycled cell then keeps
            // whatever image it last showed.
            try {
                Glide.with(fragment).load(getItemAt(position)).into(image);
            } catch (Exception e) {

            }

            return convertView;
        }
    }

    /**
     * Collects the dialog's settings through chained setters; create() passes this builder itself,
     * not a copy, so the fragment sees any change made to it before its view is inflated.
     */
    public static class FilterTrialBuilder {
        private Context context;
        private String title = "";
        private String message = "";
        private int positiveResId = 0;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private int negativeResId = 0;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;
        private int cancelButtonVisibility;
        private String[] items;

        public FilterTrialBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public FilterTrialBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the string at once through the context, so setContext must be called first;
         * with context still null this call throws.
         */
        public FilterTrialBuilder setMessage(@StringRes int message) {
            this.message = context.getResources().getString(message);
            return this;
        }

        public FilterTrialBuilder setPositiveButton(@StringRes int text,
                                                    DialogInterface.OnClickListener positiveListener) {
            this.positiveResId = text;
            this.positiveListener = positiveListener;
            return this;
        }

        public FilterTrialBuilder setNegativeButton(String text,
                                                    DialogInterface.OnClickListener negativeListener) {
            this.negativeText = text;
            this.negativeListener = negativeListener;
            return this;
        }

        public FilterTrialBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public FilterTrialBuilder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public DialogFilterTrial create() {
            return DialogFilterTrial.create(this);
        }
    }
}
