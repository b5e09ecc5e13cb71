/*
 * An immutable pair: both fields are final and set once in the constructor.
 */
package org.galsavik.meet.conference.model;

import android.graphics.drawable.Drawable;

/** One row of the share dialog: an app's label and icon. */
public class ShareOption {
    public final String label;
    public final Drawable icon;

    public ShareOption(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }
}
