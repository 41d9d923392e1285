package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;

/**
 * Binding for R.layout.fragment_text_edit (data class "WatermarkInputBinding"), written by hand in
 * the form the data-binding generator gives (no generator runs in this build): one final field per
 * view with an id. Like generated code it tags its root.
 */
public class WatermarkInputBinding extends ViewDataBinding {
    public final FrameLayout frameBackground;
    public final EditText editText;
    public final TextView editTextFg;
    public final TextView confirmButton;

    protected WatermarkInputBinding(View root) {
        super((Object) null, root, 0);
        this.frameBackground = root.findViewById(R.id.frame_background);
        this.editText = root.findViewById(R.id.edit_text);
        this.editTextFg = root.findViewById(R.id.edit_text_fg);
        this.confirmButton = root.findViewById(R.id.confirm_button);
        setRootTag(root);
    }

    public static WatermarkInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.fragment_text_edit, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WatermarkInputBinding bind(View view) {
        return new WatermarkInputBinding(view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
