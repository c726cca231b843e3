package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Trip sync button: shows the last-synced text and cannot be pressed again while a sync runs.
 */
public class ENZSyncButton extends AppCompatButton {

    public ENZSyncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSyncing(boolean syncing) {
        setEnabled(!syncing);
    }
}
