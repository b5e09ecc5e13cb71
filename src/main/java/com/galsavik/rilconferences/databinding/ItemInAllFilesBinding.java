/*
 * Binds one row of the all-files list. It inflates the item layout, finds its text and image views
 * once, and exposes them as fields for the list adapter to fill and bind listeners to.
 */
package com.galsavik.rilconferences.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galsavik.rilconferences.R;

/**
 * View binding of layout item_in_all_files.
 */
public final class ItemInAllFilesBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout constraintFile;
    public final TextView textMonthOfAttachment;
    public final TextView textFileHeadingTitle;
    public final TextView textSizeOfFile;
    public final TextView textSharedDate;
    public final ImageView imageThumbnail;
    public final ImageView imageOptions;
    public final TextView textDeleteFile;

    private ItemInAllFilesBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        // constraintFile is the root itself, not a child, so both fields name the same view.
        constraintFile = rootView;
        textMonthOfAttachment = rootView.findViewById(R.id.textMonthOfAttachment);
        textFileHeadingTitle = rootView.findViewById(R.id.textFileHeadingTitle);
        textSizeOfFile = rootView.findViewById(R.id.textSizeOfFile);
        textSharedDate = rootView.findViewById(R.id.textSharedDate);
        imageThumbnail = rootView.findViewById(R.id.imageThumbnail);
        imageOptions = rootView.findViewById(R.id.imageOptions);
        textDeleteFile = rootView.findViewById(R.id.textDeleteFile);
    }

    public static ItemInAllFilesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_in_all_files, parent, attachToParent);
        // When attached, inflate returns the parent, not the row, so the new row is taken as the
        // parent's last child. A parent with three children holds four afterwards, and index 3 is
        // the row. Detached, inflate returns the row itself. Either way the row must be a
        // ConstraintLayout.
        return new ItemInAllFilesBinding((ConstraintLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
