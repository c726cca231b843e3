/*
 * Out-of-NZ screen that only sets its layout and finishes when its fragment calls onConfirm.
 */
package com.ixvidex.essentialnz.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.outofnz.ENZOutOfNZFragment;

/**
 * When out of NZ
 */
public class ENZOutOfNZFragmentActivity
    extends FragmentActivity
    implements ENZOutOfNZFragment.FragmentListener
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_of_nz_activity);
    }

    @Override
    public final void onConfirm() {
        finish();
    }
}
