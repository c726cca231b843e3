package nz.co.meldavia.android.widget.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/**
 * NumberPicker whose text field can be kept from taking focus, so no soft keyboard opens and the
 * value is chosen with the wheel alone.
 */
public class JSANumberPickerCompat extends NumberPicker {

    public JSANumberPickerCompat(Context context) {
        super(context);
    }

    public JSANumberPickerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JSANumberPickerCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param enabled false blocks focus to the picker's text field, and with it the soft keyboard
     */
    public void setSoftInputEnabled(boolean enabled) {
        setDescendantFocusability(enabled ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
}
