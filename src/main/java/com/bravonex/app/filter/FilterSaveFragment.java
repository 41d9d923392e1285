/*
 * Shows either an apply or a confirm button depending on the entry_type argument, and reports a
 * click on either to the host activity, which must implement FilterSaveListener.
 */
package com.bravonex.app.filter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravonex.app.R;
import com.bravonex.baselib.common.CommonBaseFragment;

public class FilterSaveFragment extends CommonBaseFragment implements View.OnClickListener {
    private int entryType;
    private FilterSaveListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; a missing key reads as 0, which
        // shows the apply button.
        this.entryType = getArguments().getInt("entry_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.filter_apply_layout, container, false);
        TextView applyBtn = (TextView) rootView.findViewById(R.id.apply_btn);
        TextView confirmBtn = (TextView) rootView.findViewById(R.id.confirmBtn);
        // Types 0 and 2 show only the apply button, and type 1 only the confirm button labelled
        // with the crop mode text; any other value wires no listener.
        switch (this.entryType) {
            case 0:
            case 2:
                applyBtn.setVisibility(View.VISIBLE);
                applyBtn.setOnClickListener(this);
                confirmBtn.setVisibility(View.GONE);
                break;
            case 1:
                applyBtn.setVisibility(View.GONE);
                confirmBtn.setOnClickListener(this);
                confirmBtn.setVisibility(View.VISIBLE);
                confirmBtn.setText(R.string.crop_mode);
                break;
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a FilterSaveListener makes the cast fail, and attach is aborted
            // with a ClassCastException.
            this.mListener = (FilterSaveListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + "must implement OnbtnSendClickListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (this.mListener != null) {
            // The listener gets the entry type, not which button was pressed.
            this.mListener.onSaveClick(this.entryType);
        }
    }
}
