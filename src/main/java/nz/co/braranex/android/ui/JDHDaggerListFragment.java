package nz.co.braranex.android.ui;

import android.content.Context;
import android.support.v4.app.ListFragment;

import nz.co.braranex.android.util.JDHInjectUtil;

/**
 * Base support ListFragment whose members are injected from the host's object graph when it is
 * attached, so injected fields exist from onCreate on.
 */
public abstract class JDHDaggerListFragment extends ListFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        JDHInjectUtil.inject(context, this);
    }
}
