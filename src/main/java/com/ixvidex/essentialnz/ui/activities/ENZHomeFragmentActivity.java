/*
 * Hosts the app's main screen: a navigation drawer beside a content frame that shows one of six
 * section fragments at a time. Sections are kept across switches by attach and detach, and are
 * found again by tag after recreation. Because each show method leaves only its own section
 * attached, the title, options menu, map toggle and current parent fragment are all derived from
 * which section fields are non-null and not detached. Start-up runs a content-update task whose
 * result code may open update or offline screens, and after creation the activity handles an app
 * shortcut action or deep link once. It also routes content models to detail activities, relays
 * location-permission results to the resumed fragments, and feeds a Google account hint into the
 * sign-in screen, while subclasses supply the top section, the map show and hide, and the back and
 * drawer-lock rules.
 */
package com.ixvidex.essentialnz.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.newrelic.agent.android.NewRelic;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZModelType;
import com.ixvidex.essentialnz.event.ENZEventTripItemsUpdatedEvent;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.server.ENZServerRequestUtil;
import com.ixvidex.essentialnz.ui.activities.content.ENZArticleFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZIsiteFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZItineraryFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZNearbyFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionActivityFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionFragmentActivity;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseMapFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZArticleFragment;
import com.ixvidex.essentialnz.ui.common.ENZItineraryFragment;
import com.ixvidex.essentialnz.ui.common.ENZListingFragment;
import com.ixvidex.essentialnz.ui.common.ENZParentFragment;
import com.ixvidex.essentialnz.ui.common.ENZRegionActivityFragment;
import com.ixvidex.essentialnz.ui.dialogs.ENZAppUpdateFragmentActivity;
import com.ixvidex.essentialnz.ui.dialogs.ENZContentUpdateFragmentActivity;
import com.ixvidex.essentialnz.ui.feedback.ENZFeedbackFragment;
import com.ixvidex.essentialnz.ui.feedback.ENZFeedbackThanksFragment;
import com.ixvidex.essentialnz.ui.navigation.ENZNavDrawerFragment;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;
import com.ixvidex.essentialnz.ui.parents.ENZDestinationsParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZNearMeParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZSearchParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZSettingsParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZYourTripParentFragment;
import com.ixvidex.essentialnz.ui.yourtrip.ENZSignInFragment;
import com.ixvidex.essentialnz.utils.ENZDeepLinkUtil;
import com.ixvidex.essentialnz.utils.ENZIntentUtil;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.ENZPermissionUtil;
import com.ixvidex.essentialnz.utils.ENZShareUtil;

import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import nz.co.meldavia.android.util.JSAApplicationUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;
import nz.co.meldavia.android.widget.dialog.JSADialog;
import nz.co.meldavia.android.widget.dialog.JSATextDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base Navigation Drawer Activity
 */
public abstract class ENZHomeFragmentActivity extends ENZBaseMapFragmentActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ENZArticleFragment.FragmentListener,
        ENZItineraryFragment.FragmentListener,
        ENZListingFragment.FragmentListener,
        ENZParentFragment.OnContentChangedListener,
        ENZParentFragment.ParentFragmentListener,
        ENZRegionActivityFragment.FragmentListener,
        ENZFeedbackFragment.FeedbackFragmentListener,
        ENZNavDrawerFragment.FragmentListener,
        ENZNearMeFragment.FragmentListener,
        ENZSignInFragment.ProvideSignInHintInterface,
        ENZListeners.DeepLinkListener,
        ENZListeners.NavigationListener,
        ENZListeners.TransitionListener,
        JSADialog.DialogFragmentEventListener
{
    /**
     * Injected before use; onResume registers this activity on the bus and onPause unregisters it,
     * so onEvent is only delivered while the activity is resumed.
     */
    @Inject EventBus mEventBus;
    @Inject ENZLocationProvider mLocationProvider;

    /**
     * Kept so onDestroy can cancel the task; each onCreate replaces it with a new task.
     */
    private ContentUpdateAsyncTask contentUpdateTask;

    /**
     * Makes getInitialTitle return an empty string on its first call and the app name on every
     * later call of the same instance.
     */
    private boolean isFirstTitle = true;


    /**
     * Section fragments. After any show method runs, only its own section is attached among these,
     * and every other non-null one is detached. A null field means the section has not been
     * created or restored in this activity instance.
     */
    protected Fragment top10Fragment;
    protected Fragment destinationsFragment;
    protected Fragment nearMeFragment;
    protected Fragment yourTripFragment;
    protected Fragment searchFragment;
    protected Fragment settingsFragment;

    /**
     * Navigation drawer
     */
    DrawerLayout drawerLayout;
    /**
     * The drawer pane. Every open, close and isDrawerOpen call in this class targets this view.
     */
    View drawerView;

    /**
     * Taken from the layout by the drawer's id. Section changes made from code, such as a deep
     * link or a permission grant, are mirrored to it through requestSelection.
     */
    private ENZNavDrawerFragment navDrawerFragment;

    private ActionBarDrawerToggle drawerToggle;


    /**
     * Value parsed from the last deep link. showSearch passes it to a newly created search
     * section, getDeepLinkUrl exposes it, and onDeepLink clears it once it has been consumed.
     */
    private String searchQuery;


    /**
     * Credentials API client; in this class it is only used by onSignInViewReady to build the hint
     * picker intent.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);

        initToolbar();

        // Influences the activity name.
        String title = getInitialTitle();
        // getInitialTitle never returns null here: its first call yields an empty string, which
        // blanks the title until a section sets its own.
        if(title != null)
        {
            setTitle(title);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (View) findViewById(R.id.left_drawer);
        navDrawerFragment = (ENZNavDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);

        // A transparent scrim leaves the content behind the open drawer undimmed.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        drawerLayout.setFocusableInTouchMode(false);

        // Both drawer callbacks refresh title and menu, since refreshTitleAndMenu and
        // onPrepareOptionsMenu each branch on whether the drawer is open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                refreshTitleAndMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                refreshTitleAndMenu();
            }
        };
        // Replaces the toggle's own navigation click. While the drawer is locked the button acts
        // as back through onBackPressed; otherwise it closes an open drawer or opens a closed one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(isDrawerLocked())
                {
                    onBackPressed();
                }
                else if(drawerLayout.isDrawerOpen(drawerView))
                {
                    drawerLayout.closeDrawer(drawerView);
                }
                else
                {
                    drawerLayout.openDrawer(drawerView);
                }
            }
        });

        //Add a listener to the drawerLayout
        drawerLayout.setDrawerListener(drawerToggle);

        // Aligns the indicator with the drawer's current state; onPostCreate syncs again after
        // instance state has been restored.
        drawerToggle.syncState();

        // After recreation the fragment manager has already restored the section fragments, so
        // they are looked up by the same tags the show methods add them with, not created again. A
        // section never shown before stays null.
        if(savedInstanceState != null)
        {
            // Load instances of the fragments
            FragmentManager manager = getSupportFragmentManager();
            top10Fragment               = manager.findFragmentByTag("tag_top_10");
            destinationsFragment        = manager.findFragmentByTag("tag_destinations");
            nearMeFragment              = manager.findFragmentByTag("tag_near_me");
            yourTripFragment            = manager.findFragmentByTag("tag_your_trip");
            searchFragment              = manager.findFragmentByTag("tag_search");
            settingsFragment            = manager.findFragmentByTag("tag_settings");

            // The title comes from whichever restored section is still attached, or is null if
            // none is.
            setTitle(getCurrentTitle());
        }
        else
        {
            // Fresh start: the top section is the default, and showing it creates it through
            // createTop10Fragment.
            showTop10Fragment();
        }

        refreshTitleAndMenu();

        // A new content check starts on each onCreate; its result is handled by
        // ContentUpdateAsyncTask.onPostExecute.
        contentUpdateTask = new ContentUpdateAsyncTask(this);
        contentUpdateTask.execute();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports unresolved failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN").start(this.getApplication());
    }

    @Override
    public final String getDeepLinkUrl()
    {
        // Returns the pending deep-link value, or null once onDeepLink has consumed it or when no
        // link set one.
        return searchQuery;
    }
    @Override
    public final void onDeepLink()
    {
        searchQuery = null;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling Async Task for content update
        if (contentUpdateTask != null)
        {
            // Only a running task is cancelled and dropped; a pending or finished task is left as
            // it is. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no
            // update or offline screen opens after destruction.
            if (contentUpdateTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                contentUpdateTask.cancel(true);
                contentUpdateTask = null;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mEventBus.register(this);
    }

    /**
     * Set when the location permission request is granted; acted on in onResumeFragments, after
     * the fragments have resumed.
     */
    private boolean pendingLocationUpdate = false;
    /**
     * Set for every result of request 202, granted or not, but read only inside the
     * pendingLocationUpdate branch, so it leads to Near Me only once a grant has also set
     * pendingLocationUpdate.
     */
    private boolean permissionResultPending = false;
    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();

        // The grant is handled here rather than in onRequestPermissionsResult, so the listeners
        // below are called once the fragments are resumed.
        if(pendingLocationUpdate)
        {
            ENZParentFragment parentFragment = getCurrentParentFragment();
            if(parentFragment != null)
            {
                List<Fragment> childFragments = parentFragment.getChildFragmentManager().getFragments();

                // Child fragments of the current section take the callback when there are any; the
                // section itself gets it only when it has no children. A null entry in the list
                // fails instanceof and is skipped.
                if(childFragments.size() > 0)
                {
                    for(Fragment f : childFragments)
                    {
                        if(f instanceof ENZListeners.LocationPermissionGrantedListener)
                        {
                            ((ENZListeners.LocationPermissionGrantedListener)f).onLocationPermissionGranted();
                        }
                    }
                }
                else
                {
                    if(parentFragment instanceof ENZListeners.LocationPermissionGrantedListener)
                    {
                        ((ENZListeners.LocationPermissionGrantedListener)parentFragment).onLocationPermissionGranted();
                    }
                }
            }

            // The drawer is closed after every granted request, whether or not a listener was
            // found.
            closeDrawer();

            // Switching to Near Me and selecting drawer entry 2 happens only when both flags are
            // set; both are then cleared, so the switch runs once per grant.
            if(permissionResultPending)
            {
                showNearMe();
                navDrawerFragment.requestSelection(2);

                permissionResultPending = false;
            }

            pendingLocationUpdate = false;
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        mEventBus.unregister(this);
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only request code 202 is handled here; every code, 202 included, is still passed to the
        // superclass afterwards.
        if (requestCode == 202)
        {
            // Only when ENZPermissionUtil.allGranted accepts the results is the last location
            // requested and the update marked pending.
            if (ENZPermissionUtil.allGranted(grantResults))
            {
                mLocationProvider.requestLastLocation();
                pendingLocationUpdate = true;
            }

            permissionResultPending = true;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle)
    {
        // The connection callbacks only log; no other state depends on the client being connected.
        Log.d("ENZHomeFragmentActivity", "onConnected");
    }

    @Override
    public final void onConnectionSuspended(int i) {
        Log.d("ENZHomeFragmentActivity", "onConnectionSuspended:" + i);
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        Log.d("ENZHomeFragmentActivity", "onConnectionFailed:" + connectionResult);
    }

    @Override
    public final void showTop10Fragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The first show adds the fragment under its tag so it can be found after recreation.
        // Later shows re-attach the kept instance, which rebuilds its view but keeps the fragment
        // and its state.
        if(top10Fragment == null)
        {
            top10Fragment = createTop10Fragment();
            ft.add(R.id.content_frame, top10Fragment, "tag_top_10");
        }
        else
        {
            ft.attach(top10Fragment);
        }

        // Every other created section is detached, so this one is the only one left attached;
        // getCurrentTitle, getCurrentParentFragment and onPrepareOptionsMenu all rely on that.
        if(destinationsFragment != null)
        {
            ft.detach(destinationsFragment);
        }
        if(nearMeFragment != null)
        {
            ft.detach(nearMeFragment);
        }
        if(yourTripFragment != null)
        {
            ft.detach(yourTripFragment);
        }
        if(searchFragment != null)
        {
            ft.detach(searchFragment);
        }
        if(settingsFragment != null)
        {
            ft.detach(settingsFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);

        ft.commit();

        // Runs the commit at once so isDetached already reflects the switch when getCurrentTitle
        // reads it below; after a plain commit the old section would still read as attached.
        fm.executePendingTransactions();

        setTitle(getCurrentTitle());

        // Subclass hook, called after the title is set; the same order is kept in every show
        // method.
        onFragmentChanged();
    }
    @Override
    public final void showDestinations()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Same add-or-attach sequence as showTop10Fragment, here for a Destinations parent
        // fragment under tag_destinations.
        if(destinationsFragment == null)
        {
            destinationsFragment = ENZDestinationsParentFragment.newInstance();
            ft.add(R.id.content_frame, destinationsFragment, "tag_destinations");
        }
        else
        {
            ft.attach(destinationsFragment);
        }

        // As in every show method, all other sections are detached in one transaction.
        if(top10Fragment != null)
        {
            ft.detach(top10Fragment);
        }
        if(nearMeFragment != null)
        {
            ft.detach(nearMeFragment);
        }
        if(yourTripFragment != null)
        {
            ft.detach(yourTripFragment);
        }
        if(searchFragment != null)
        {
            ft.detach(searchFragment);
        }
        if(settingsFragment != null)
        {
            ft.detach(settingsFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);

        ft.commit();


        // Executed now so the title below is read from the new section.
        fm.executePendingTransactions();

        setTitle(getCurrentTitle());

        onFragmentChanged();
    }
    @Override
    public final void showNearMe()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Check if the Near Me fragment is already initialized
        if(nearMeFragment == null)
        {
            // If not, it needs to be created and added to the transaction.
            nearMeFragment = ENZNearMeParentFragment.newInstance();
            ft.add(R.id.content_frame, nearMeFragment, "tag_near_me");
        }
        else
        {
            // If it exists, simply attach it in order to show it
            ft.attach(nearMeFragment);
        }

        // All other created sections are detached so only Near Me stays attached.
        if(top10Fragment != null)
        {
            ft.detach(top10Fragment);
        }
        if(destinationsFragment != null)
        {
            ft.detach(destinationsFragment);
        }
        if(yourTripFragment != null)
        {
            ft.detach(yourTripFragment);
        }
        if(searchFragment != null)
        {
            ft.detach(searchFragment);
        }
        if(settingsFragment != null)
        {
            ft.detach(settingsFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);

        ft.commit();

        fm.executePendingTransactions();

        // Near Me is the one section whose title is read from the fragment itself, after the
        // transaction has run.
        setTitle(getCurrentTitle());

        onFragmentChanged();
    }
    @Override
    public final void showYourTrip()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Same add-or-attach then detach-the-rest sequence, for the Your Trip parent fragment
        // under tag_your_trip; onActivityResult later finds it by that tag.
        if(yourTripFragment == null)
        {
            yourTripFragment = ENZYourTripParentFragment.newInstance();
            ft.add(R.id.content_frame, yourTripFragment, "tag_your_trip");
        }
        else
        {
            ft.attach(yourTripFragment);
        }

        if(top10Fragment != null)
        {
            ft.detach(top10Fragment);
        }
        if(destinationsFragment != null)
        {
            ft.detach(destinationsFragment);
        }
        if(nearMeFragment != null)
        {
            ft.detach(nearMeFragment);
        }
        if(searchFragment != null)
        {
            ft.detach(searchFragment);
        }
        if(settingsFragment != null)
        {
            ft.detach(settingsFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);

        ft.commit();

        fm.executePendingTransactions();

        setTitle(getCurrentTitle());

        onFragmentChanged();
    }
    @Override
    public final void showSearch()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if(searchFragment == null)
        {
            // searchQuery is passed only when the search section is first created; an existing
            // section is re-attached without the newer value.
            searchFragment = ENZSearchParentFragment.newInstance(searchQuery);
            ft.add(R.id.content_frame, searchFragment, "tag_search");
        }
        else
        {
            ft.attach(searchFragment);
        }

        if(top10Fragment != null)
        {
            ft.detach(top10Fragment);
        }
        if(destinationsFragment != null)
        {
            ft.detach(destinationsFragment);
        }
        if(nearMeFragment != null)
        {
            ft.detach(nearMeFragment);
        }
        if(yourTripFragment != null)
        {
            ft.detach(yourTripFragment);
        }
        if(settingsFragment != null)
        {
            ft.detach(settingsFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);

        ft.commit();

        fm.executePendingTransactions();

        setTitle(getCurrentTitle());

        onFragmentChanged();
    }
    @Override
    public final void showSettings()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Same add-or-attach then detach-the-rest sequence, for the settings section under
        // tag_settings.
        if(settingsFragment == null)
        {
            settingsFragment = ENZSettingsParentFragment.newInstance();
            ft.add(R.id.content_frame, settingsFragment, "tag_settings");
        }
        else
        {
            ft.attach(settingsFragment);
        }

        if(top10Fragment != null)
        {
            ft.detach(top10Fragment);
        }
        if(destinationsFragment != null)
        {
            ft.detach(destinationsFragment);
        }
        if(nearMeFragment != null)
        {
            ft.detach(nearMeFragment);
        }
        if(yourTripFragment != null)
        {
            ft.detach(yourTripFragment);
        }
        if(searchFragment != null)
        {
            ft.detach(searchFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);

        ft.commit();

        fm.executePendingTransactions();

        setTitle(getCurrentTitle());

        onFragmentChanged();
    }

    /**
     * Subclass hooks for the map: switchMapMode calls hideMap for mode 0 and showMap for mode 1.
     */
    protected abstract void hideMap();
    protected abstract void showMap();
    /**
     * Returns true when the subclass has consumed the back press, in which case onBackPressed
     * skips the default handling.
     */
    protected abstract boolean isBackHandled();
    /**
     * When true, updateDrawerLock locks the drawer closed and hides its indicator, and the toolbar
     * button acts as back.
     */
    protected abstract boolean isDrawerLocked();
    /**
     * Checks the sections in a fixed order and reports whether the first attached one is not
     * hidden; with none attached it returns false. The map toggle reads a visible section as list
     * mode and a hidden one as map mode.
     */
    protected final boolean isCurrentFragmentVisible()
    {
        if(top10Fragment != null && !top10Fragment.isDetached())
        {
            return !top10Fragment.isHidden();
        }
        else if(destinationsFragment != null && !destinationsFragment.isDetached())
        {
            return !destinationsFragment.isHidden();
        }
        else if(nearMeFragment != null && !nearMeFragment.isDetached())
        {
            return !nearMeFragment.isHidden();
        }
        else if(yourTripFragment != null && !yourTripFragment.isDetached())
        {
            return !yourTripFragment.isHidden();
        }
        else if(searchFragment != null && !searchFragment.isDetached())
        {
            return !searchFragment.isHidden();
        }
        else if(settingsFragment != null && !settingsFragment.isDetached())
        {
            return !settingsFragment.isHidden();
        }
        return false;
    }

    /**
     * Uses the same fixed order as isCurrentFragmentVisible. It returns null when no section is
     * attached, for example after a restore in which no section had been shown.
     */
    private String getCurrentTitle()
    {
        if(top10Fragment != null && !top10Fragment.isDetached())
        {
            return getString(R.string.top_10_experiences);
        }
        else if(destinationsFragment != null && !destinationsFragment.isDetached())
        {
            return getString(R.string.destinations);
        }
        else if(nearMeFragment != null && !nearMeFragment.isDetached())
        {
            return ((ENZNearMeParentFragment)nearMeFragment).getTitle();
        }
        else if(yourTripFragment != null && !yourTripFragment.isDetached())
        {
            return getString(R.string.your_trip);
        }
        else if(searchFragment != null && !searchFragment.isDetached())
        {
            return getString(R.string.search);
        }
        else if(settingsFragment != null && !settingsFragment.isDetached())
        {
            return getString(R.string.settings);
        }
        return null;
    }

    /**
     * Unlike getCurrentTitle, each later match overwrites the earlier one, so if two sections were
     * attached the last in this order would win. Returns null when none is attached or when the
     * attached one is not an ENZParentFragment.
     */
    @Nullable
    @Override
    public final ENZParentFragment getCurrentParentFragment()
    {
        Fragment fragment = null;

        if(top10Fragment != null && !top10Fragment.isDetached())
        {
            fragment = top10Fragment;
        }
        if(destinationsFragment != null && !destinationsFragment.isDetached())
        {
            fragment = destinationsFragment;
        }
        if(nearMeFragment != null && !nearMeFragment.isDetached())
        {
            fragment = nearMeFragment;
        }
        if(yourTripFragment != null && !yourTripFragment.isDetached())
        {
            fragment = yourTripFragment;
        }
        if(searchFragment != null && !searchFragment.isDetached())
        {
            fragment = searchFragment;
        }
        if(settingsFragment != null && !settingsFragment.isDetached())
        {
            fragment = settingsFragment;
        }

        // The top section comes from createTop10Fragment, which returns a plain Fragment, so that
        // section yields null here unless the subclass supplies an ENZParentFragment.
        return fragment != null && fragment instanceof ENZParentFragment ? (ENZParentFragment)fragment : null;
    }

    /**
     * Called by showTop10Fragment whenever the top section has no instance yet; the result is
     * added under tag_top_10.
     */
    protected abstract Fragment createTop10Fragment();

    public final void refreshTitleAndMenu()
    {
        // Invalidating makes onPrepareOptionsMenu run again, which recomputes the map toggle for
        // the current drawer state and section.
        supportInvalidateOptionsMenu();

        // With the drawer closed the title is the current section's, possibly null; with it open
        // the title is the app's.
        if (!drawerLayout.isDrawerOpen(drawerView))
        {
            // Drawer is not opened: show the title of the new screen
            setTitle(getCurrentTitle());
        }
        else
        {
            if(!isDualPane)
            {
                // onCreate always makes the first getInitialTitle call, so here it returns the app
                // name, the same as the dual-pane branch.
                setTitle(getInitialTitle());
            }
            else
            {
                setTitle(R.string.app_name);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The ternary binds more loosely than ||, so an open drawer or dual pane hides the toggle.
        // Otherwise, with Your Trip attached it shows only for a signed-in user; in any other case
        // it shows when Search is not attached and Top 10, Near Me or Destinations is. Example:
        // single pane, drawer closed, Destinations attached and Search null gives true.
        boolean showMapToggle =
                drawerLayout.isDrawerOpen(drawerView) ||
                        isDualPane ? false :
                        yourTripFragment != null && !yourTripFragment.isDetached() ?
                                mApplicationModel.mUserModel.isSignedIn() :
                                (searchFragment == null || searchFragment.isDetached()) &&
                                        ((top10Fragment != null && !top10Fragment.isDetached()) ||
                                                (nearMeFragment != null && !nearMeFragment.isDetached()) ||
                                                (destinationsFragment != null && !destinationsFragment.isDetached())
                                        );
        if (showMapToggle)
        {
            // Passes the current mode, as switchMapMode does: 1 when the section is hidden and the
            // map shows, 0 when the section is visible.
            setToggleMapIcon(!isCurrentFragmentVisible() ? 1 : 0);
        }

        // Returning false keeps the menu from being shown at all.
        return showMapToggle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Toggle the nav drawer on and off
                if(drawerLayout.isDrawerOpen(drawerView))
                {
                    drawerLayout.closeDrawer(drawerView);
                }
                else
                {
                    drawerLayout.openDrawer(drawerView);
                }
                return true;
            case R.id.action_toggle_map:
                // A visible section switches to map mode 1, and a hidden one switches back to list
                // mode 0.
                switchMapMode(isCurrentFragmentVisible() ? 1 : 0);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void closeDrawer()
    {
        drawerLayout.closeDrawer(drawerView);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        if(ENZApplication.isDebugMode()) Log.d("tag", "onPostCreate: " + getIntent().getData());

        //Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();

        // The lock state is applied here, after the toggle sync, and again on each configuration
        // change and right-pane change.
        updateDrawerLock();

        // App shortcut actions carry no data. Intents with data (deep links) are read as links
        // whatever their action.
        final String intentAction = getIntent().getAction();
        if (intentAction != null && getIntent().getData() == null)
        {
            // Shortcut actions are compared with string resources. An action that matches none of
            // them changes nothing, but it is still cleared below.
            if (intentAction.equals(getString(R.string.app_shortcut_action_your_trip)))
                showYourTrip();
            else if (intentAction.equals(getString(R.string.app_shortcut_action_near_me)))
                showNearMe();
            else if (intentAction.equals(getString(R.string.app_shortcut_action_search)))
                showSearch();

            // Clear the shortcut action so it is not handled again.
            getIntent().setAction(null);
        }
        else if(getIntent().getData() != null) // DEEPLINK
        {
            Uri uri = getIntent().getData();

            if(ENZApplication.isDebugMode()) Log.d("tag", "handleDeepLink data: " + uri);

            // A null result leaves the current section unchanged; the link data is cleared either
            // way.
            ENZDeepLinkUtil.DeepLinkResult result = ENZDeepLinkUtil.parseDeepLink(uri);

            if(result != null)
            {
                if(ENZApplication.isDebugMode()) Log.d("tag", "handleDeepLink result: " + result.type + " - " + result.value);

                // Stored before the drawer selection is requested, since showSearch reads
                // searchQuery when it creates the search section.
                searchQuery = result.value;

                // The section is chosen through the drawer by the parsed type, so the drawer's
                // selection stays in step with what is shown.
                navDrawerFragment.requestSelection(result.type);
            }

            // Clear the deep link so it is not handled again.
            getIntent().setData(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Lets the toggle handle the new configuration, then reapplies the drawer lock for the
        // new configuration.
        drawerToggle.onConfigurationChanged(newConfig);

        // Reapplied because isDrawerLocked may depend on the new configuration.
        updateDrawerLock();
    }

    private String getInitialTitle()
    {
        String result;
        // Only the first call of an instance returns the empty string; the flag is cleared as it
        // is read.
        if(isFirstTitle)
        {
            isFirstTitle = false;
            result = "";
        }
        else
        {
            result = getString(R.string.app_name);
        }
        return result;
    }

    @Override
    public final void onRightPaneVisibilityChanged(boolean visible)
    {
        // The drawer lock follows the right pane's visibility, so it is reapplied before the title
        // refresh.
        updateDrawerLock();

        // getCurrentParentFragment is dereferenced directly, so this relies on a parent section
        // being attached whenever this is called.
        if (!getCurrentParentFragment().hasBackStackEntries())
        {
            refreshTitleAndMenu();
        }
    }

    private void updateDrawerLock()
    {
        boolean isDrawerLocked = isDrawerLocked();
        // Locked closed, the drawer cannot be swiped open, and the toolbar button then acts as
        // back.
        drawerLayout.setDrawerLockMode(isDrawerLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);

        // Show the drawer indicator only while the drawer is unlocked
        drawerToggle.setDrawerIndicatorEnabled(!isDrawerLocked);
    }

    @Override
    public void onBackPressed()
    {
        // We handle the navigation, otherwise just pop the fragment manager
        if(drawerLayout.isDrawerOpen(drawerView))
        {
            // Before we go back we close the navDrawer
            drawerLayout.closeDrawer(drawerView);
        }
        else if(!isBackHandled())
        {
            // Reached only when the drawer is closed and the subclass did not consume the press.
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.navigation_spinner_menu, menu);
        // The map toggle item is set up on each inflate; onPrepareOptionsMenu decides whether the
        // menu shows.
        initToggleMapItem(menu);
        return true;
    }
    public final void switchMapMode(final int mapMode)
    {
        // Mode 0 hides the map and mode 1 shows it; any other value only sets the icon. Near Me
        // list views and all map views are tracked before the switch.
        switch (mapMode)
        {
            case 0:
                if(getCurrentParentFragment() instanceof ENZNearMeParentFragment)
                {
                    ENZApplication.getAnalyticsTracker().trackNearMeListView();
                }
                hideMap();
                break;

            case 1:
                ENZApplication.getAnalyticsTracker().trackMapView();
                showMap();
                break;
        }

        setToggleMapIcon(mapMode);
    }

    @Override
    public final void navigateTo(final ENZListing listing, final View view)
    {
        ENZListingFragmentActivity.start(this, listing);
    }
    @Override
    public final void navigateTo(final ENZArticle article)
    {
        ENZArticleFragmentActivity.start(this, article, null);
    }
    @Override
    public final void navigateTo(final ENZRegion region, final View transitionView)
    {
        // && binds more tightly than ||. A region opens the activity screen when its type is the
        // activity name, or when its type is empty and it has no parent region; a null type always
        // opens the region screen. Example: an empty type with a parent region opens the region
        // screen.
        if( region.regionType != null && (region.regionType.equals(ENZRegion.RegionType.activity.name()) ||
                region.regionType.equals("") && region.parentRegion == null))
        {
            ENZRegionActivityFragmentActivity.start(this, region, transitionView);
        }
        else
        {
            ENZRegionFragmentActivity.startWithRegion(this, region, transitionView);
        }
    }
    @Override
    public final void onTransition(final String name, final String image, final View transitionView)
    {
        // Starts the region screen from a name alone by building a bare ENZRegion around it.
        ENZRegionFragmentActivity.startWithModelAndImage(this, new ENZRegion(name), image, transitionView);
    }
    @Override
    public final void navigateTo(final ENZIntersection intersection, final View transitionView)
    {
        ENZRegionFragmentActivity.startWithRegion(this, intersection, transitionView);
    }
    @Override
    public final void navigateTo(final ENZItinerary itinerary)
    {
        ENZItineraryFragmentActivity.start(this, itinerary);
    }
    @Override
    public final void navigateTo(final ENZRegion region)
    {
        // This one-argument region overload opens ENZIsiteFragmentActivity, not the region screen
        // used by the two-argument overload.
        ENZIsiteFragmentActivity.start(this, region);
    }
    @Override
    public final void navigateTo(final ENZPhysicalObject model)
    {
        ENZNearbyFragmentActivity.start(this, model);
    }

    @Override
    public final void navigateTo(ENZModel model, View transitionView)
    {
        // A null model reopens the home activity. In dual pane the current section handles the
        // model inside this screen; in single pane the model's type picks the detail activity.
        if(model == null)
        {
            ENZIntentUtil.openHomeActivity(this, isDualPane);
        }
        else if(isDualPane)
        {
             if(getCurrentParentFragment() == null)
             {
                 // With no parent section attached the request is dropped and recorded as a
                 // non-fatal exception instead of being dereferenced.
                 Crashlytics.logException(new NullPointerException("Current fragment NULL"));
             }
            else
            {
                getCurrentParentFragment().navigateTo(model, transitionView);
            }
        }
        else if(model != null)
        {
            // Listings are started without a transition view. A NearMeListing is unwrapped into
            // its listing or article; a model of any other type starts nothing.
            if(model instanceof ENZRegion)
            {
                navigateTo((ENZRegion)model, transitionView);
            }
            else if(model instanceof ENZIntersection)
            {
                ENZRegionFragmentActivity.startWithRegion(this, (ENZIntersection)model, transitionView);
            }
            else if(model instanceof ENZItinerary)
            {
                navigateTo((ENZItinerary)model);
            }
            else if(model instanceof ENZListing)
            {
                navigateTo((ENZListing) model, null);
            }
            else if(model instanceof ENZArticle)
            {
                ENZArticleFragmentActivity.start(this, (ENZArticle) model, transitionView);
            }
            else if(model instanceof ENZNearMeFragment.NearMeListing)
            {
                if(((ENZNearMeFragment.NearMeListing)model).isListing)
                {
                    navigateTo(((ENZNearMeFragment.NearMeListing)model).getListing(), null);
                }
                else
                {
                    navigateTo(((ENZNearMeFragment.NearMeListing)model).getArticle());
                }
            }
        }
    }
    @Override
    public final void onTransition(String name, ENZModelType type, String image, View transitionView)
    {
        // Only these four model types start a screen; any other type does nothing.
        switch (type)
        {
            case REGION:
                ENZRegionFragmentActivity.startWithModelType(this, ENZModelType.REGION, name, image, transitionView);
                break;

            case LISTING:
                ENZListingFragmentActivity.start(this, name, image, transitionView);
                break;

            case INTERSECTION:
                ENZRegionFragmentActivity.startWithModelType(this, ENZModelType.INTERSECTION, name, image, transitionView);
                break;

            case ARTICLE:
                ENZArticleFragmentActivity.start(this, name, image, transitionView);
                break;
        }
    }

    @Override
    public final void shareOnTwitter(final ENZModel model)
    {
        ENZShareUtil.shareOnTwitter(model, this);

        // The tweet is tracked right after the share helper is called, whatever the share's
        // outcome.
        ENZApplication.getAnalyticsTracker().trackTweetShare(model);
    }
    @Override
    public final void shareOnFacebook(final ENZModel model)
    {
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(model.getFullUrl())).build();
        ShareDialog dialog = new ShareDialog(this);
        // When the share dialog cannot show link content, a decision dialog with id 1 offers an
        // install, and onDialogEvent handles that id. The like is tracked in both cases.
        if(ShareDialog.canShow(ShareLinkContent.class))
        {
            dialog.show(content);
        }
        else
        {
            JSATextDialog.DialogFragment dialogFragment = JSATextDialog.DialogFragment.newInstanceWithConfigurator(getString(R.string.facebook_not_installed), getString(R.string.please_install_the_facebook_application_and_sign_in_to_share_with_facebook_), new JSADialog.DecisionDialogConfigurator(getString(R.string.install), getString(android.R.string.cancel)));
            dialogFragment.setDialogId(1);
            dialogFragment.show(this);
        }

        ENZApplication.getAnalyticsTracker().trackFacebookLike(model);
    }

    @Override
    public final void onDialogEvent(int id, JSADialog.DialogEvent event)
    {
        // Only dialog id 1, from shareOnFacebook, is handled, and only its ok tag opens the store
        // page; other ids and tags are ignored.
        switch(id)
        {
            case 1:
                if (event.getTag().equals("ok"))
                {
                    ENZShareUtil.openFacebookInMarket(this);
                }
                break;
        }
    }

    @Override
    public final void onFeedbackSent()
    {
        ENZFeedbackThanksFragment feedbackFragment = ENZFeedbackThanksFragment.newInstance();
        // Full-screen, frameless style for the thank-you dialog, shown under its own tag.
        feedbackFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_Dialog_FullScreen);

        feedbackFragment.show(getSupportFragmentManager(), "FEEDBACK_FRAGMENT");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ENZEventTripItemsUpdatedEvent event)
    {
        // Delivered on the main thread only while the activity is registered, between onResume and
        // onPause.
        refreshTitleAndMenu();
    }

    /**
     * Called after a different section has been shown; subclasses may override.
     */
    protected void onFragmentChanged() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            // Codes 2 and 3 are first forwarded to the current section, then checked for a
            // credential; code 2 is the hint picker started in onSignInViewReady. Every other code
            // goes to the superclass.
            case 2:
            case 3:

                ENZParentFragment fragment = getCurrentParentFragment();
                if(fragment != null)
                {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }

                switch(requestCode)
                {
                    case 2:
                    case 3:

                        // On RESULT_OK the picked credential is read from the result intent; any
                        // other result is only logged.
                        if (resultCode == Activity.RESULT_OK)
                        {
                            Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                            // The sign-in screen is searched among the Your Trip section's
                            // children by tag; if several match, the last one is used, and it is
                            // filled only while still added.
                            Fragment yourTripFragment = getSupportFragmentManager().findFragmentByTag("tag_your_trip");
                            ENZSignInFragment signInFragment = null;
                            if(yourTripFragment != null)
                            {
                                List<Fragment> childFragments = yourTripFragment.getChildFragmentManager().getFragments();
                                for (Fragment f : childFragments)
                                {
                                    if (f instanceof ENZSignInFragment)
                                    {
                                        signInFragment = (ENZSignInFragment) f;
                                    }
                                }
                            }
                            if (signInFragment != null && signInFragment.isAdded())
                            {
                                // The credential's id is passed as the email to pre-fill.
                                signInFragment.prefillEmail(credential.getId());
                            }
                        }
                        else
                        {
                            Log.e("ENZHomeFragmentActivity", "Credential Read: NOT OK");
                        }
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the Google account hint picker for the sign-in screen.
     */
    @Override
    public final void onSignInViewReady()
    {
        // Builds a hint request with a cancel button that accepts email identifiers and Google
        // accounts.
        HintRequest.Builder hintBuilder = new HintRequest.Builder();
        CredentialPickerConfig.Builder pickerConfigBuilder = new CredentialPickerConfig.Builder();
        pickerConfigBuilder.setShowCancelButton(true);
        HintRequest.Builder requestBuilder = hintBuilder.setHintPickerConfig(pickerConfigBuilder.build());
        requestBuilder.setEmailAddressIdentifierSupported(true);
        requestBuilder.setAccountTypes("https://accounts.google.com");
        HintRequest hintRequest = requestBuilder.build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
        try
        {
            // Request code 2 matches the case in onActivityResult that pre-fills the sign-in
            // email.
            startIntentSenderForResult(intent.getIntentSender(), 2, null, 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e)
        {
            Log.e("ENZHomeFragmentActivity", "Could not start hint picker Intent", e);
        }
    }

    @Override
    public final void onResolutionRequired(ResolvableApiException e)
    {
        try
        {
            // Show the resolution dialog for the location settings.
            e.startResolutionForResult(ENZHomeFragmentActivity.this, 100);
        }
        catch(IntentSender.SendIntentException sie)
        {
            Log.e("ENZHomeFragmentActivity", "exception resolving location settings", sie);
            // If the resolution cannot start and no location is known yet, the no-location screen
            // opens; with a known location nothing more happens.
            if (mApplicationModel.lastLocation == null)
            {
                ENZNoUserLocationFragmentActivity.start(this);
            }
        }
    }


    /**
     * An inner class, so its callbacks can read mApplicationModel and start screens from the
     * enclosing activity; onDestroy cancels it while running.
     */
    class ContentUpdateAsyncTask extends ENZServerRequestUtil.ContentUpdateAsyncTask
    {
        private ContentUpdateAsyncTask(Context context)
        {
            super(context);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // The switch unboxes the result, so a null result throws NullPointerException. Codes
            // 0 to 5 are handled below. Any code not listed is ignored.
            super.onPostExecute(result);

            switch (result)
            {
                // Got new content, so update it
                case 3:
                    // Code 3 runs the content check in full mode, which may open the content
                    // update screen.
                    checkContentUpdateNeeded(context, false);
                    break;
                // Got new content in light version, so update it
                case 4:
                    // Codes 4 and 5 run the same check in light mode, which opens the offline
                    // screen in place of the update screen.
                    checkContentUpdateNeeded(context, true);
                    break;
                // If no content has been updated on full version, check light version
                case 5:
                    checkContentUpdateNeeded(context, true);
                    break;
                // Code 0 opens the offline screen only when there is no network connection.
                case 0:
                    if (!JSANetworkUtil.isConnected(ENZApplication.getContext()))
                    {
                        openOfflineScreen();
                    }
                    break;
                // Codes 1 and 2 both lead to the app update check.
                case 1:
                    checkAppUpdateNeeded(context);
                    break;
                case 2:
                    checkAppUpdateNeeded(context);
                    break;
            }
        }

        private void openOfflineScreen()
        {
            // Whether the offline screen may show is decided by the application model.
            if (mApplicationModel.shouldShowOfflineDialog())
            {
                ENZOfflineFragmentActivity.start(ENZHomeFragmentActivity.this);
            }
        }

        private void checkContentUpdateNeeded(Context context, boolean isContentOffline)
        {
            // Nothing runs unless the application model allows the content dialog.
            if (mApplicationModel.shouldShowContentDialog())
            {
                long timeLast = mApplicationModel.getAppInstallDate();
                int versionLast = mApplicationModel.getAppInstallVersion();

                boolean update = false;

                // Due when no install date is stored (-1) or the stored version differs from the
                // running version code.
                if(timeLast == -1 || versionLast != JSAApplicationUtil.getVersionCode(context))
                {
                    update = true;
                }
                else
                {
                    long timeNow = Calendar.getInstance().getTimeInMillis();
                    // Integer division gives whole days, so 7.9 days counts as 7 and is not yet
                    // due; 8 whole days is the first due value.
                    long timeDiff = (timeNow - timeLast) / (24 * 60 * 60 * 1000);
                    if (timeDiff > 7)
                    {
                        update = true;
                    }
                }

                if (update)
                {
                    // In light mode an update due leads to the offline screen, not to the content
                    // update screen.
                    if (isContentOffline)
                    {
                        openOfflineScreen();
                    }
                    else
                    {
                        ENZContentUpdateFragmentActivity.startUpdate(ENZHomeFragmentActivity.this);
                    }
                }
            }
        }

        private void checkAppUpdateNeeded(Context context)
        {
            // A skipped update hides the dialog only for the version that was skipped; for any
            // other version code the checks go on.
            if (mApplicationModel.isAppUpdateDialogSuppressed())
            {
                //User has decided to skip the update for this version.  Don't show the Update Dlg.
                if (mApplicationModel.getSuppressedAppUpdateVersion() == JSAApplicationUtil.getVersionCode(context))
                {
                    return;
                }
            }

            boolean showUpdateDlg = true;

            if (mApplicationModel.shouldRemindLaterAppUpdateDialog())
            {
                // The remind-later wait applies only to the current version code; for any other
                // version the dialog shows.
                if (mApplicationModel.getRemindLaterAppUpdateVersion() == JSAApplicationUtil.getVersionCode(context))
                {
                    long lastDisplayTime = mApplicationModel.getRemindLaterAppUpdateDate();
                    long timeNow = Calendar.getInstance().getTimeInMillis();
                    long timeDiff = (timeNow - lastDisplayTime) / (24 * 60 * 60 * 1000);

                    // A wait of up to 7 whole days holds the dialog back: 7.9 days gives 7 and
                    // stays hidden, while 8 days shows it.
                    if (timeDiff <= 7)
                    {
                        showUpdateDlg = false;
                    }
                }
            }

            if (showUpdateDlg)
            {
                // The running version code is passed so the update screen knows which version it
                // was shown for.
                ENZAppUpdateFragmentActivity.startUpdate(ENZHomeFragmentActivity.this, JSAApplicationUtil.getVersionCode(context));
            }
        }
    }

}
