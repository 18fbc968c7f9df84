/*
 * Stand-in for the MultiStateToggleButton library (org.honorato.multistatetogglebutton), which no
 * registry serves. Only what ChecklistAdapter uses.
 */
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of choices of which one is selected; tells its listener the index the user pressed.
 */
public class ToggleButton extends LinearLayout {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener listener;

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    protected void notifyValueChanged(int value) {
        if (listener != null)
            listener.onValueChanged(value);
    }
}
