/*
 * Shows languages in a table, one row per entry, with a tick or a cross for written and spoken
 * support. setLanguageListing builds three parallel newline-separated strings, so the name,
 * written and spoken columns line up line by line.
 */
package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.library.model.ENZLanguageSupport;

import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;

public class ENZLanguagesSupportedView extends RelativeLayout {

    private TextView languageNameView;
    private TextView languageWrittenView;
    private TextView languageSpokenView;

    public ENZLanguagesSupportedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ENZLanguagesSupportedView(Context context) {
        this(context, null, 0);
    }

    public ENZLanguagesSupportedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.language_support_layout, this);
        languageNameView = (TextView)findViewById(R.id.language_name_textview);
        languageWrittenView = (TextView)findViewById(R.id.language_written_textview);
        languageSpokenView = (TextView)findViewById(R.id.language_spoken_textview);
    }

    public void setLanguageListing(List<ENZLanguageSupport> languageListing) {
        // A null or empty list hides the whole view; this method has no branch that sets VISIBLE,
        // so a later non-empty list leaves it hidden.
        if(JSAArrayUtil.isNullOrEmpty(languageListing)) {
            setVisibility(GONE);
        } else {
            StringBuilder languagesBuilder = new StringBuilder();
            StringBuilder writtenBuilder = new StringBuilder();
            StringBuilder spokenBuilder = new StringBuilder();

            // Each entry adds exactly one line to all three builders, keeping the rows aligned;
            // names A and B give "A\nB\n", so every string ends with a newline.
            for(ENZLanguageSupport support : languageListing){
                languagesBuilder.append(support.language).append("\n");
                writtenBuilder.append(support.written ? "✔" : "✖").append("\n");
                spokenBuilder.append(support.spoken ? "✔" : "✖").append("\n");
            }

            // The builders are passed as CharSequence and shown as they stand, so the trailing
            // newline leaves an empty last line in each column.
            languageNameView.setText(languagesBuilder);
            languageWrittenView.setText(writtenBuilder);
            languageSpokenView.setText(spokenBuilder);
        }
    }
}
