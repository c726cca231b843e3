/*
 * Handles a tab-change broadcast for its activity: onReceive finds the activity's content view,
 * returns if there is none, and otherwise reads the tab switch's host id, old and new tags,
 * indices and view ids from the intent extras, plus identity hashes of the resident views.
 */
package nz.co.meldavia.android.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import nz.co.meldavia.android.broadcast.JSABroadcastReceiver;

/**
 * activity must be set before any broadcast arrives, as onReceive dereferences it without a check.
 */
@Deprecated
public class JSATabInnerMixin implements JSABroadcastReceiver {

    // References to Client --------------------------------------------------------------

    protected Activity activity;

    // (Client Interface) ----------------------------------------------------------------

    public interface OnNavigateListener {
    }

    public static class SimpleOnNavigateListener implements OnNavigateListener {
    }

    public interface OnExtendedNavigateListener extends OnNavigateListener {
    }

    public static class SimpleOnExtendedNavigateListener implements OnExtendedNavigateListener {
    }

    // Broadcast Receiver ----------------------------------------------------------------

    @Override
    public final void onReceive(final String tabHostTag, Intent args) {
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }

        // Missing extras fall back to 0 for ids, -1 for indices and null for tags.
        int tabHostId = args.getIntExtra("tabHostId", 0);
        String oldTabTag = args.getStringExtra("oldTag");
        String newTabTag = args.getStringExtra("newTag");
        int oldTabIndex = args.getIntExtra("oldIndex", -1);
        int newTabIndex = args.getIntExtra("newIndex", -1);
        int oldViewId = args.getIntExtra("oldViewId", 0);
        int newViewId = args.getIntExtra("newViewId", 0);

        View oldResidentView = contentView != null ? contentView : null;
        View newResidentView = contentView != null ? contentView : null;

        // Identity hashes tell view instances apart regardless of any overridden hashCode; 0
        // stands for no view.
        int oldResidentHash = oldResidentView != null ?
          System.identityHashCode(oldResidentView) : 0;
        int newResidentHash = newResidentView != null ?
          System.identityHashCode(newResidentView) : 0;
    }
}
