/*
 * Auto-complete text view with one protected constructor, which passes a null context.
 */
package nz.co.meldavia.android.widget;

import android.support.v7.widget.AppCompatAutoCompleteTextView;

public class JSAFontAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    protected JSAFontAutoCompleteTextView() {
        super(null);
    }

}
