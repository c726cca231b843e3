/*
 * Parent container for the trip list that also routes sign-in according to layout. In single pane
 * it launches a separate sign-in activity. In dual pane it swaps ENZSignInFragment into the list
 * slot under the tag "tag_signin_fragment". Activity results are passed on to that tagged child.
 * On sign-in, the back stack is popped through the entry named "backstack_add_left_fragment". The
 * sign-in-view-ready callback is relayed to the host activity when the host implements
 * ProvideSignInHintInterface.
 */
package com.ixvidex.essentialnz.ui.parents;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixvidex.essentialnz.ui.activities.ENZSignInFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZParentFragment;
import com.ixvidex.essentialnz.ui.destinations.ENZDestinationViewFragment;
import com.ixvidex.essentialnz.ui.yourtrip.ENZSignInFragment;
import com.ixvidex.essentialnz.ui.yourtrip.ENZYourTripFragment;

public class ENZYourTripParentFragment extends ENZParentFragment implements
        ENZDestinationViewFragment.FragmentListener,
        ENZSignInFragment.FragmentListener,
        ENZYourTripFragment.FragmentListener {

    public ENZYourTripParentFragment() {
        super();
    }

    public static ENZYourTripParentFragment newInstance() {
        return new ENZYourTripParentFragment();
    }

    @Override
    public final Fragment createListFragment() {
        return ENZYourTripFragment.newInstance();
    }

    @Override
    public final void requestSignIn() {
        // dualPane is inherited from ENZParentFragment and picks between a separate activity and
        // an in-place child fragment.
        if(!dualPane) {
            ENZSignInFragmentActivity.start(getHostActivity());
        }
        else {
            replaceListFragment(ENZSignInFragment.newInstance(), "tag_signin_fragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The tag matches the one used in requestSignIn, so only a sign-in fragment added in dual
        // pane is found here. The result is passed on to it when it exists.
        Fragment signInFragment = getChildFragmentManager().findFragmentByTag("tag_signin_fragment");
        if (signInFragment != null) {
            signInFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onSignedIn() {
        // A flag of 1 equals FragmentManager.POP_BACK_STACK_INCLUSIVE, so the named entry itself
        // is popped along with everything above it. If no entry has that name, nothing is popped.
        final int inclusive = 1;
        getChildFragmentManager().popBackStack("backstack_add_left_fragment", inclusive);
    }

    @Override
    public final void onSignInViewReady() {
        // getActivity() can be null when detached, in which case the instanceof check fails and
        // nothing is relayed.
        FragmentActivity activity = getActivity();
        if(activity instanceof ENZSignInFragment.ProvideSignInHintInterface) {
            ((ENZSignInFragment.ProvideSignInHintInterface)activity).onSignInViewReady();
        }
    }


}
