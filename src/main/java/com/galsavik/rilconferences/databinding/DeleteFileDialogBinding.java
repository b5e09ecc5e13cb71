/*
 * Inflates the delete-file dialog layout and looks up its title, message and two buttons once, so
 * the dialog code reads them as fields instead of searching the view tree.
 */
package com.galsavik.rilconferences.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.galsavik.rilconferences.R;

/**
 * View binding of layout delete_file_dialog.
 */
public final class DeleteFileDialogBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final TextView message;
    public final Button buttonOk;
    public final Button buttonCancel;

    /**
     * Each lookup runs only here; an id absent from the layout leaves its field null.
     */
    private DeleteFileDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        message = rootView.findViewById(R.id.message);
        buttonOk = rootView.findViewById(R.id.buttonOk);
        buttonCancel = rootView.findViewById(R.id.buttonCancel);
    }

    public static DeleteFileDialogBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not applied, so the dialog sizes the
        // view itself. The root must be a LinearLayout or the cast throws.
        View root = inflater.inflate(R.layout.delete_file_dialog, null, false);
        return new DeleteFileDialogBinding((LinearLayout) root);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
