/*
 * Extends the app-compat text field so a listener hears about cut, copy and paste from its text
 * menu. Other menu actions pass through silently.
 */
package org.galsavik.meet.common.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A text field that tells a listener when text is cut, copied or pasted through its menu. */
public class CutCopyPasteEditText extends AppCompatEditText {
    public interface OnCutCopyPasteListener {
        void onCut();

        void onCopy();

        void onPaste();
    }

    /**
     * May stay null, in which case menu actions only do their default work.
     */
    private OnCutCopyPasteListener listener;

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default action runs first, so the listener hears after the text or clipboard has
        // changed; its result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        if (listener != null) {
            if (id == android.R.id.cut) {
                listener.onCut();
            } else if (id == android.R.id.copy) {
                listener.onCopy();
            } else if (id == android.R.id.paste) {
                listener.onPaste();
            }
        }
        return consumed;
    }
}
