/*
 * Wraps the inflated process-dialog layout so callers reach its FrameLayout root through a
 * binding; inflate and bind both end in the constructor, and with no variables or observed fields
 * the update hooks do nothing.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;

/**
 * Binding for R.layout.activity_main_process_dialog, written by hand in the form the data-binding generator gives
 * (no generator runs in this build): the root only, the layout has no other view with an id.
 */
public class ActivityMainProcessDialogBinding extends ViewDataBinding {

    protected ActivityMainProcessDialogBinding(View root) {
        // Casting null to Object selects the ViewDataBinding constructor whose first parameter is
        // Object; the 0 means no observable fields are tracked.
        super((Object) null, root, 0);
    }

    @Override
    public FrameLayout getRoot() {
        return (FrameLayout) super.getRoot();
    }

    public static ActivityMainProcessDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainProcessDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // Inflating with attach false returns the layout root itself, which bind needs, rather
        // than the parent; the root is added to the parent afterwards only when asked and a parent
        // exists, and the one-argument inflate passes no parent at all.
        View root = inflater.inflate(R.layout.activity_main_process_dialog, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainProcessDialogBinding bind(View view) {
        return new ActivityMainProcessDialogBinding(view);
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
