/*
 * Stand-in for the MultiStateToggleButton library (org.honorato.multistatetogglebutton), which no
 * registry serves. Only what ChecklistAdapter uses.
 */
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The labels of a string array as buttons side by side, one of them selected (shown filled).
 * A press selects that button and calls the listener with its index, also when it was selected
 * already. setElements never calls the listener.
 */
public class MultiStateToggleButton extends ToggleButton {
    private static final int COLOR_SELECTED = Color.rgb(0x1E, 0x5A, 0xA8);
    private static final int COLOR_UNSELECTED = Color.rgb(0xE0, 0xE0, 0xE0);

    private Button[] buttons = new Button[0];
    private int value = -1;

    public MultiStateToggleButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows the labels of the string array resource arrayRes and selects the one at
     * selectedPosition (none when it is out of range).
     */
    public void setElements(int arrayRes, int selectedPosition) {
        String[] labels = getResources().getStringArray(arrayRes);
        removeAllViews();
        buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            Button button = new Button(getContext());
            button.setText(labels[i]);
            button.setAllCaps(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(position);
                    notifyValueChanged(position);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            buttons[i] = button;
        }
        setValue(selectedPosition);
    }

    private void setValue(int position) {
        value = position >= 0 && position < buttons.length ? position : -1;
        for (int i = 0; i < buttons.length; i++) {
            boolean selected = i == value;
            buttons[i].setSelected(selected);
            buttons[i].setBackgroundColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
            buttons[i].setTextColor(selected ? Color.WHITE : Color.BLACK);
        }
    }
}
