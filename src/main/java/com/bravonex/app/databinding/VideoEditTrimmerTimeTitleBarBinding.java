/*
 * Binds the three text views of the trim screen's title bar (cancel, title and confirm), each
 * found by id once when the binding is built. inflate detaches the root, attaches it only when
 * asked, then binds, and getRoot casts the root to RelativeLayout.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;

/**
 * Binding for R.layout.video_edit_trimmer_time_title_bar (the trim screen's title bar), written by
 * hand in the form the data-binding generator gives (no generator runs in this build).
 */
public class VideoEditTrimmerTimeTitleBarBinding extends ViewDataBinding {
    public final TextView cancelButton;
    public final TextView title;
    public final TextView confirmButton;

    protected VideoEditTrimmerTimeTitleBarBinding(View root) {
        super((Object) null, root, 0);
        this.cancelButton = root.findViewById(R.id.cancel_button);
        this.title = root.findViewById(R.id.title);
        this.confirmButton = root.findViewById(R.id.confirm_button);
        setRootTag(root);
    }

    @Override
    public RelativeLayout getRoot() {
        // Throws ClassCastException when the bound view is not a RelativeLayout.
        return (RelativeLayout) super.getRoot();
    }

    public static VideoEditTrimmerTimeTitleBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // When attachToRoot is false or parent is null, the returned root has no parent and the
        // caller must add it.
        View root = inflater.inflate(R.layout.video_edit_trimmer_time_title_bar, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoEditTrimmerTimeTitleBarBinding bind(View view) {
        return new VideoEditTrimmerTimeTitleBarBinding(view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // False, because no binding work is ever queued.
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
