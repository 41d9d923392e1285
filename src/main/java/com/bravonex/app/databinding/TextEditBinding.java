/*
 * Keeps references to the views of the text editing screen: the edit field, the template and
 * recent text views, the tool bar with its mask, the cancel and confirm buttons and three
 * alignment buttons. inflate or bind finds each view by id once, and the rest of the app works
 * with the views through the fields. The data-binding methods are empty because the binding has no
 * variables.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;
import com.bravonex.app.release.EditTextWithKeyListener;

/**
 * Binding for R.layout.fragment_text_edit_new (data class "TextEditBinding"), written by hand in
 * the form the data-binding generator gives (no generator runs in this build): one final field per
 * view with an id. Like generated code it tags its root.
 */
public class TextEditBinding extends ViewDataBinding {
    public final View contentLayout;
    public final TextView textTemplate;
    public final TextView textRecent;
    public final EditTextWithKeyListener editText;
    public final View textToolBar;
    /**
     * This is the only field marked nullable, so callers must check it before use; findViewById
     * gives null when the inflated layout has no tool_bar_mask.
     */
    @Nullable
    public final View toolBarMask;
    public final TextView btnCancel;
    public final TextView btnConfirm;
    public final TextView btnLeftAlign;
    public final TextView btnCenterAlign;
    public final TextView btnRightAlign;

    protected TextEditBinding(View root) {
        super((Object) null, root, 0);
        this.contentLayout = root.findViewById(R.id.content_layout);
        this.textTemplate = root.findViewById(R.id.text_template);
        this.textRecent = root.findViewById(R.id.text_recent);
        this.editText = root.findViewById(R.id.edit_text);
        this.textToolBar = root.findViewById(R.id.text_tool_bar);
        this.toolBarMask = root.findViewById(R.id.tool_bar_mask);
        this.btnCancel = root.findViewById(R.id.btn_cancel);
        this.btnConfirm = root.findViewById(R.id.btn_confirm);
        this.btnLeftAlign = root.findViewById(R.id.btn_left_align);
        this.btnCenterAlign = root.findViewById(R.id.btn_center_align);
        this.btnRightAlign = root.findViewById(R.id.btn_right_align);
        setRootTag(root);
    }

    public static TextEditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // Here parent only supplies layout params for the root. Adding the root to parent happens
        // below, and only when attachToRoot is true and parent is not null.
        View root = inflater.inflate(R.layout.fragment_text_edit_new, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No getRoot override narrows the type in this class, so getRoot returns a plain View whatever
     * the layout's root is.
     */
    public static TextEditBinding bind(View view) {
        return new TextEditBinding(view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because no bindings are ever scheduled.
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
