/*
 * Checkbox with one protected constructor, which passes a null context and attributes.
 */
package nz.co.meldavia.android.widget;

import android.support.v7.widget.AppCompatCheckBox;

public class JSAFontCheckBox extends AppCompatCheckBox {

    protected JSAFontCheckBox() {
        super(null, null);
    }

}
