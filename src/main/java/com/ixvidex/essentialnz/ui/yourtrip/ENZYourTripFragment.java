/*
 * Shows the user's saved trip items (listings, articles and itineraries) in a list with sticky
 * section headers, mirrors them as map markers, and handles sign-in, sign-out, sync and wishlist
 * sharing. updateViews is the one refresh path: it refills the shared items list from the user
 * model, notifies the adapter and the map, and sets the account and sync views. onActivityCreated
 * must run first, because it finds the views and sets the initialized flag that updateViews
 * checks. EventBus events for trip changes, syncing, sign-in and sign-out trigger that refresh
 * while the fragment is started. A long press opens a contextual action mode for deleting checked
 * rows, and the inner adapter picks a row layout and a header for each item type.
 */
package com.ixvidex.essentialnz.ui.yourtrip;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.facebook.login.LoginManager;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.event.ENZEventSignedInEvent;
import com.ixvidex.essentialnz.event.ENZEventTripItemsUpdatedEvent;
import com.ixvidex.essentialnz.event.ENZPerformTripSyncEvent;
import com.ixvidex.essentialnz.event.ENZSyncingEvent;
import com.ixvidex.essentialnz.event.ENZUserSignOutEvent;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZAsset;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;
import com.ixvidex.essentialnz.utils.ENZActionModeUtil;
import com.ixvidex.essentialnz.utils.ENZAssetUtils;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.ENZIntentUtil;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.ENZModelUtil;
import com.ixvidex.essentialnz.utils.ENZTextUtil;
import com.ixvidex.essentialnz.utils.GlideApp;
import com.ixvidex.essentialnz.widget.ENZSyncButton;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is its own item-click, long-click and action-mode callback, so list gestures and
 * the contextual menu all route back into methods of this class.
 */
public class ENZYourTripFragment extends ENZBaseNavigationFragment
        implements ActionMode.Callback,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        ENZListeners.TrackPageViewEventListener {
    /**
     * Becomes true only at the end of onActivityCreated. Until then updateViews returns without
     * doing anything, because the views and the adapter are still null.
     */
    private boolean initialized;
    /**
     * Resolved once in onActivityCreated, preferring the parent fragment over the host activity,
     * and used to start sign-in.
     */
    private FragmentListener parentListener;
    /**
     * Stays null when neither the parent fragment nor the host activity implements the interface,
     * which is why updateViews checks it before pushing markers.
     */
    private ENZListeners.MapControllerListener mapListener;
    private ENZYourTripAdapter adapter;
    private RelativeLayout signInLayout;
    private RelativeLayout signOutLayout;
    private TextView makeMoreTextView;
    private ENZSyncButton syncButton;
    private TextView signOutTextView;
    @Inject
    ENZApplicationModel mApplicationModel;
    @Inject
    EventBus mEventBus;
    private StickyListHeadersListView listView;
    private TextView emptyCreateTextView;
    private TextView emptySignInTextView;
    private Button emptySignInButton;
    private Button emptyCreateAccountButton;
    private View emptyFooterLayout;
    private Button signInButton;
    private Button signUpButton;
    /**
     * Set when a share is requested while signed out, so the share runs when the sign-in event
     * arrives and is then cleared.
     */
    private boolean pendingShare;
    /**
     * Non-null while the contextual action mode is open. During that time item clicks are ignored
     * and a second long press does not start another mode.
     */
    private ActionMode actionMode;
    /**
     * Backs the adapter by reference, so it is refilled in place rather than replaced. updateViews
     * and the delete action both change this same list.
     */
    private final List<ENZModel> items = new ArrayList<>();

    /**
     * Implemented by the parent fragment or host activity so this fragment can ask it to start
     * sign-in.
     */
    public interface FragmentListener {
        void requestSignIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.your_trip_fragment, container, false);
    }

    public static ENZYourTripFragment newInstance() {
        return new ENZYourTripFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup action menu
        setHasOptionsMenu(true);

        // Setup fragment communication
        if (getParentFragment() instanceof FragmentListener) {
            parentListener = (FragmentListener) getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            parentListener = (FragmentListener) getHostActivity();
        }

        // Setup map controller
        if (getParentFragment() instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) getParentFragment();
        } else if (getHostActivity() instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) getHostActivity();
        }

        // Setup UI
        signInLayout = (RelativeLayout)getView().findViewById(R.id.sign_in_layout);
        signOutLayout = (RelativeLayout)getView().findViewById(R.id.sign_out_layout);
        signInButton = (Button)getView().findViewById(R.id.sign_in_button);
        signUpButton = (Button)getView().findViewById(R.id.sign_up_button);
        signOutTextView = (TextView)getView().findViewById(R.id.sign_out_textview);
        makeMoreTextView = (TextView)getView().findViewById(R.id.make_more_textview);
        syncButton = (ENZSyncButton) getView().findViewById(R.id.sync_button);
        SpannableString makeMoreText = new SpannableString(getHostActivity().getString(R.string.make_more));
        JSATypefaceTextAppearanceSpan spanMakeMoreText = new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Small_Body_Bold);
        // A span must end within the text or setSpan throws IndexOutOfBoundsException, so the
        // fixed end here and in the empty-state spans below requires each string resource to be at
        // least that long.
        makeMoreText.setSpan(spanMakeMoreText, 0, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        makeMoreTextView.setText(makeMoreText);
        emptyCreateTextView = (TextView)getView().findViewById(R.id.empty_create_textview);
        emptySignInTextView = (TextView)getView().findViewById(R.id.empty_signin_textview);
        emptyCreateAccountButton = (Button)getView().findViewById(R.id.empty_create_new_account_button);
        emptySignInButton = (Button)getView().findViewById(R.id.empty_signin_button);
        emptyFooterLayout = getView().findViewById(R.id.empty_footer_layout);

        // Setup listeners
        emptyCreateAccountButton.setOnClickListener(createAccountClickListener);
        // The empty-state buttons and the signed-out header buttons share the same create-account
        // and sign-in listeners, so both places behave identically.
        emptySignInButton.setOnClickListener(signInClickListener);
        signUpButton.setOnClickListener(createAccountClickListener);
        signInButton.setOnClickListener(signInClickListener);
        signOutTextView.setOnClickListener(signOutClickListener);
        syncButton.setOnClickListener(syncClickListener);

        // Empty state
        emptyCreateAccountButton.setText(ENZTextUtil.styleButtonText(getString(R.string.create_new_account), getHostActivity()));
        signUpButton.setText(ENZTextUtil.styleButtonText(getString(R.string.sign_up), getHostActivity()));

        // Setup trips
        listView = (StickyListHeadersListView)getView().findViewById(android.R.id.list);
        // The adapter is given the items list itself, so later refreshes only need to change that
        // list and call notifyDataSetChanged.
        adapter = new ENZYourTripAdapter(getHostActivity(), items);
        // The list shows the android.R.id.empty view whenever the adapter has no rows, which is
        // how the empty create and sign-in prompts appear.
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
        // Registers the adapter as the recycler listener of the wrapped ListView, so rows moved to
        // the scrap heap reach recycleRow and have their images cleared.
        listView.getWrappedList().setRecyclerListener(adapter);
        listView.setAdapter(adapter);

        // Empty header
        Spannable emptyCreateText = new SpannableString(getString(R.string.create_wishlist_collection_save_your_favourite_items_to_access_later));
        JSATypefaceTextAppearanceSpan spanEmptyCreateText = new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Huge_Black_Archer);
        emptyCreateText.setSpan(spanEmptyCreateText, 0, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyCreateTextView.setText(emptyCreateText);
        Spannable emptySignInText = new SpannableString(getHostActivity().getString(R.string.sync_message));
        JSATypefaceTextAppearanceSpan spanEmptySignInText = new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Huge_Black_Archer);
        emptySignInText.setSpan(spanEmptySignInText, 0, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptySignInTextView.setText(emptySignInText);

        // Contextual action mode
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The long-click listener is set on the wrapped ListView, the same list whose checked
        // positions the action mode marks, clears and deletes. Multiple choice mode lets rows stay
        // checked while the mode is open.
        listView.getWrappedList().setOnItemLongClickListener(this);

        // Set before the first refresh so this call to updateViews runs instead of returning
        // early.
        initialized = true;
        updateViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any sticky ENZEventSignedInEvent that was posted while the fragment
        // was stopped, so a sign-in finished on another screen still reaches the subscriber.
        mEventBus.register(this);
        // Refreshes on every start, because trip items may have changed while the fragment was
        // unregistered and missed non-sticky events.
        updateViews();
        onTrackPageView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, only sticky events survive until the next start, which is why onStart
        // refreshes on its own.
        mEventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the relative last-synced time, which grows stale while the fragment is in the
        // background.
        updateSyncText();
    }

    // Action Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wishlist_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hide the share action if the wishlist is empty
        MenuItem shareItem = menu.findItem(R.id.action_share_wishlist);
        // Reads the items list as updateViews last filled it.
        shareItem.setVisible(items.size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_share_wishlist:
                Log.d("ENZYourTripFragment", "onOptionsItemSelected: ");
                // shareWishlist deals with the signed-out case itself by deferring the share until
                // sign-in.
                shareWishlist(mApplicationModel.mUserModel.getWishListCollectionId());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Single refresh point for the list, the map and the account views. It is called from setup,
     * from onStart and from each subscribed event.
     */
    private void updateViews() {
        if (initialized) {
            items.clear();
            // Replaces the previous contents with the model's current trip items. The adapter sees
            // the change because it holds this same list.
            items.addAll(mApplicationModel.mUserModel.getTripItems());
            adapter.notifyDataSetChanged();
            if (mapListener != null) {
                // The map gets the same items as markers and is then asked to zoom to those
                // markers.
                mapListener.onMarkersLoaded(items);
                mapListener.onZoomChanged(ENZMapFragment.ZoomType.MARKERS, false);
                // The cast picks the Location overload of onLocationChanged.
                mapListener.onLocationChanged((Location) null);
                mapListener.onMapReady();
            }
            // The footer holding the sign-in prompts is visible only when signed out.
            emptyFooterLayout.setVisibility(mApplicationModel.mUserModel.isSignedIn() ? View.GONE : View.VISIBLE);
            syncButton.setSyncing(mApplicationModel.mUserModel.mSyncing);
            // Signed in gives GONE. Signed out with no trip items also gives GONE, leaving the
            // empty view to prompt sign-in. Signed out with at least one item gives VISIBLE.
            signInLayout.setVisibility(mApplicationModel.mUserModel.isSignedIn() ? View.GONE : (JSAArrayUtil.isNullOrEmpty(mApplicationModel.mUserModel.getTripItems()) ? View.GONE : View.VISIBLE));
            signOutLayout.setVisibility(mApplicationModel.mUserModel.isSignedIn() ? View.VISIBLE : View.GONE);
            updateSyncText();
        }
    }

    /**
     * Builds the sign-out label and the sync label. It runs from updateViews and onResume, both
     * after onActivityCreated has found the views.
     */
    private void updateSyncText() {
        SpannableString signOutText = new SpannableString(String.format(getHostActivity().getString(R.string._s_sign_out), mApplicationModel.mUserModel.getUserName()));
        JSATypefaceTextAppearanceSpan spanSignOutText = new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Small_Body_Bold);
        // The bold span ends eight characters before the end of the text, so the formatted
        // sign-out string must be at least eight characters long, or the span end goes negative.
        signOutText.setSpan(spanSignOutText, 0, signOutText.length() - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signOutTextView.setText(signOutText);

        // Display syncing status
        boolean syncing = mApplicationModel.mUserModel.mSyncing;
        // A stored sync time of 0 means no sync is recorded.
        long syncTime = mApplicationModel.mUserModel.getLastSyncTime();
        // While syncing, the label is the last-synced line followed by a syncing line. Otherwise
        // the format argument is empty for time 0, is the "now" string within ten minutes (1000 ×
        // 60 × 10 = 600000 ms), and beyond that is an abbreviated relative phrase at minute
        // resolution. For example, a sync 25 minutes ago gives a relative phrase for 25 minutes,
        // not "now".
        String syncText = syncing ? getString(R.string.last_synced) + "\n" + getString(R.string.syncing_) :
                getString(R.string.last_synced_s, 0L != syncTime ? (System.currentTimeMillis() - syncTime < 1000L * 60L * 10L ? ENZApplication.getContext().getString(R.string.now) :
                        DateUtils.getRelativeTimeSpanString(syncTime, System.currentTimeMillis(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE).toString()) : "");
        int newLineIndex = syncText.indexOf('\n');
        SpannableString boldSyncText = new SpannableString(syncText);
        JSATypefaceTextAppearanceSpan spanSyncText = new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Small_Body_Bold);
        // Bolds only the first line: up to the newline when there is one, otherwise the whole
        // label.
        boldSyncText.setSpan(spanSyncText, 0, newLineIndex != -1 ? newLineIndex : boldSyncText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        syncButton.setText(boldSyncText);
    }

    /**
     * Each subscriber runs on the main thread because updateViews changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ENZEventTripItemsUpdatedEvent event) {
        updateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ENZSyncingEvent event) {
        updateViews();
    }

    /**
     * Sticky, so a sign-in posted while this fragment was not registered is still delivered at the
     * next register in onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ENZEventSignedInEvent event) {
        updateViews();
        // Removed once handled, so later registrations do not receive the same sign-in again.
        mEventBus.removeStickyEvent(event);
        // Completes a share that was requested while signed out, then clears the flag so it
        // happens once.
        if (pendingShare) {
            shareWishlist(mApplicationModel.mUserModel.getWishListCollectionId());
            pendingShare = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ENZUserSignOutEvent event) {
        updateViews();
    }

    /**
     * Opens the tapped item only when no action mode is open. While the mode is open, taps only
     * toggle checks through the list's multiple choice mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            ENZModel model = (ENZModel)adapter.getItem(position);
            if (model instanceof ENZArticle) {
                ENZArticle article = (ENZArticle)model;
                // An article with both a region and a region type navigates to its region instead
                // of to the article. Both branches below choose the region, so the condition does
                // not change the target.
                if (article.region != null && article.regionType != null) {
                    if (!article.regionType.equals(ENZRegion.RegionType.region.name()) &&
                            !article.regionType.equals(ENZRegion.RegionType.city.name()) &&
                            (!article.regionType.equals("") || article.region.parentRegion == null)) {
                        model = article.region;
                    } else {
                        model = article.region;
                    }
                }
            }

            // Unchecks the row, because multiple choice mode would otherwise leave a plain tap
            // checked.
            navigationListener.navigateTo(model, null);
            listView.getWrappedList().setItemChecked(position, false);
        }
    }

    /**
     * Signed in with a collection id, it sends a plain-text ACTION_SEND intent carrying the
     * wishlist message and an email subject with the user's name. Signed in with a null id, it
     * does nothing. Signed out, it records the pending share and asks the listener to sign in.
     */
    private void shareWishlist(String shareId) {
        if (mApplicationModel.mUserModel.isSignedIn()) {
            if (shareId != null) {
                // The link is the share URL resource with the collection id appended, inserted
                // into the message format string.
                String wishlistUrl = String.format(getString(R.string.see_my_new_zealand_wishlist_here_),
                        getString(R.string.share_wishlist_url) + shareId);
                String emailSubject = String.format(getString(R.string.share_wishlist_email_subject), mApplicationModel.mUserModel.getUserName());
                Intent pushIntent = new Intent();
                pushIntent.setAction(Intent.ACTION_SEND);
                pushIntent.putExtra(Intent.EXTRA_TEXT, wishlistUrl);
                pushIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                pushIntent.setType("text/plain");
                // An implicit ACTION_SEND intent lets the system resolve which app receives the
                // plain text.
                getActivity().startActivity(pushIntent);
            }
        } else {
            pendingShare = true;
            parentListener.requestSignIn();
        }
    }

    private View.OnClickListener createAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(ENZIntentUtil.createSignupIntent());
        }
    };

    private View.OnClickListener signOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Signs out of both the app's user model and the Facebook SDK login session.
            mApplicationModel.mUserModel.signOut();
            LoginManager.getInstance().logOut();
        }
    };

    private View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            parentListener.requestSignIn();
        }
    };

    private View.OnClickListener syncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the syncing state at once only if no sync is running. The request event is
            // posted either way, and the sync itself is carried out by whatever subscribes to
            // ENZPerformTripSyncEvent.
            if (!mApplicationModel.mUserModel.mSyncing) {
                syncButton.setSyncing(true);
            }
            mEventBus.post(new ENZPerformTripSyncEvent());
        }
    };

    // Contextual action mode

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press so no item click follows it. A long press while
        // the mode is already open returns false.
        boolean result = false;
        if (actionMode == null) {
            listView.getWrappedList();
            actionMode = ENZActionModeUtil.startSupportActionMode((AppCompatActivity)getHostActivity(), this);
            // Checks the pressed row so it becomes the first selection of the new mode.
            listView.getWrappedList().setItemChecked(position, true);
            result = true;
        }
        return result;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return ENZActionModeUtil.inflateActionMenu(mode, menu);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Delegates to the utility with the wrapped ListView. Its return value tells the framework
        // whether the menu was updated.
        return ENZActionModeUtil.setMultiChoiceMode(listView.getWrappedList());
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Removes the checked rows from the shared items list. finish then triggers
                // onDestroyActionMode, which clears the checks and resets actionMode.
                ENZActionModeUtil.TripItems.removeCheckedItems(listView.getWrappedList(), items);
                mode.finish();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, so checked state never outlives the mode and the next long
        // press can start a new one.
        ENZActionModeUtil.clearCheckedItems(listView.getWrappedList());
        actionMode = null;
    }

    // Section Headers

    public static class HeaderRowWrapper {
        /**
         * Cached in the header view's tag so reused headers skip findViewById.
         */
        TextView headerTextView;
    }

    // Custom Array Adapter

    class ENZYourTripAdapter extends JSACustomArrayAdapter implements StickyListHeadersAdapter {
        /**
         * Created once per adapter and reused for every row that shows a price or a day count.
         */
        private final JSATypefaceTextAppearanceSpan priceSpan;
        private final JSATypefaceTextAppearanceSpan smallPriceSpan;
        private final JSATypefaceTextAppearanceSpan daysSpan;

        /**
         * Registers three row layouts. getItemViewType finds each layout's position in the
         * view-type list and uses it as the row type.
         */
        public ENZYourTripAdapter(Context context, List<? extends ENZModel> newItems) {
            super(YourTripItemWrapper.class, context,
                    new int[]{R.layout.region_listing_row, R.layout.your_trip_itinerary_row, R.layout.your_trip_region_row},
                    newItems);
            priceSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Huge_Price);
            smallPriceSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Tiny_Price);
            daysSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Large_Days);
        }

        /**
         * Itineraries use the itinerary row, and articles with both a region and a region type use
         * the region row. All other items, listings and region-less articles included, use the
         * listing row.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType;

            ENZModel item = (ENZModel)getItem(position);
            if (item instanceof ENZItinerary) {
                viewType = getViewTypes().indexOf(R.layout.your_trip_itinerary_row);
            } else if (item instanceof ENZArticle) {
                ENZArticle regionArticle = (ENZArticle)item;
                if (regionArticle.region != null && regionArticle.regionType != null) {
                    viewType = getViewTypes().indexOf(R.layout.your_trip_region_row);
                } else {
                    viewType = getViewTypes().indexOf(R.layout.region_listing_row);
                }
            } else {
                viewType = getViewTypes().indexOf(R.layout.region_listing_row);
            }
            return viewType;
        }

        /**
         * Clears both images when a row is recycled, so a reused row does not briefly show the
         * previous item's picture. Each view is null-checked because not every row layout contains
         * it.
         */
        @Override
        protected final void recycleRow(JSACustomRowWrapper jsaWrapper) {
            YourTripItemWrapper wrapper = (YourTripItemWrapper) jsaWrapper;
            super.recycleRow(jsaWrapper);
            if (wrapper != null && wrapper.itemImageView != null) {
                wrapper.itemImageView.setImageDrawable(null);
                wrapper.itemImageView.setImageBitmap(null);
            }
            if (wrapper != null && wrapper.qualmarkImageView != null) {
                wrapper.qualmarkImageView.setImageDrawable(null);
                wrapper.qualmarkImageView.setImageBitmap(null);
            }
        }

        /**
         * Fills one row according to the item's type. Each branch has to set every view its layout
         * shows, because rows are reused between items of the same type.
         */
        @Override
        protected final void bindRowItem(JSACustomRowWrapper jsaWrapper, Object jsaPosition) {
            YourTripItemWrapper wrapper = (YourTripItemWrapper)jsaWrapper;
            ENZModel item = (ENZModel) jsaPosition;
            // On a fast network the full image URL is loaded, otherwise the thumbnail URL. In both
            // cases a local copy of the chosen URL is loaded first as the Glide thumbnail request.
            boolean roamingOnDemand = JSANetworkUtil.isFastNetwork(getContext());

            if (item instanceof ENZListing) {
                ENZListing listing = (ENZListing)item;
                wrapper.titleTextView.setText(listing.getLabel());

                // Set transition image name here
                ViewCompat.setTransitionName(wrapper.itemImageView, item.id + "_image");

                if (listing.priceLow > 0.0) {
                    // Show price
                    Spannable spannablePrice = new SpannableString(String.format(getContext().getString(R.string._s_nzd), listing.priceLow));
                    // The formatted price is assumed to have a one-character prefix and to end
                    // with " NZD". For text such as "$45 NZD", the "$" is raised and small, "45"
                    // gets the large price style, and " NZD" stays plain.
                    spannablePrice.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannablePrice.setSpan(smallPriceSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannablePrice.setSpan(priceSpan, 1, spannablePrice.length() - " NZD".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wrapper.priceTextView.setText(spannablePrice);
                    wrapper.priceTextView.setVisibility(View.VISIBLE);
                    wrapper.fromTextView.setVisibility(View.VISIBLE);
                    wrapper.freeEntryTextView.setVisibility(View.GONE);
                } else {
                    // Show Free Entry
                    wrapper.freeEntryTextView.setVisibility(listing.isPriceZero() ? View.VISIBLE : View.GONE);
                    // Price and "from" are made INVISIBLE rather than GONE so the row keeps its
                    // layout, and the price text is cleared so a reused row shows no old price.
                    // Free entry appears only when the listing reports a zero price.
                    wrapper.fromTextView.setVisibility(View.INVISIBLE);
                    wrapper.priceTextView.setVisibility(View.INVISIBLE);
                    wrapper.priceTextView.setText(null);
                }
                // The divider between price and quality mark shows only when both of them are
                // shown.
                wrapper.divider.setVisibility(listing.hasQualmarkUrl() && listing.priceLow > 0.0 ? View.VISIBLE : View.INVISIBLE);
                wrapper.qualmarkImageView.setVisibility(listing.hasQualmarkUrl() ? View.VISIBLE : View.INVISIBLE);

                ENZAsset asset = listing.getFirstAsset();
                if (asset != null && asset.captionText != null) {
                    wrapper.itemImageView.setContentDescription(asset.captionText);
                }
                String thumbUrl = asset != null ? (roamingOnDemand ? asset.getUrl() : asset.getThumbnailUrl()) : null;
                GlideApp.with(getContext())
                        .load(thumbUrl)
                        .thumbnail(GlideApp.with(getContext()).load(ENZImageUtil.getLocalAssetUrl(thumbUrl)))
                        .into(wrapper.itemImageView);
            } else if (item instanceof ENZArticle) {
                ENZArticle article = (ENZArticle)item;
                wrapper.titleTextView.setText(article.getLabel());
                // Articles without a region or region type use the listing layout, so every
                // listing-only view is hidden.
                if (article.region == null || article.regionType == null) {
                    wrapper.priceTextView.setVisibility(View.INVISIBLE);
                    wrapper.fromTextView.setVisibility(View.INVISIBLE);
                    wrapper.divider.setVisibility(View.INVISIBLE);
                    wrapper.qualmarkImageView.setVisibility(View.INVISIBLE);
                    wrapper.freeEntryTextView.setVisibility(View.INVISIBLE);

                    // Load Image
                    ENZAsset asset = article.getFirstAsset();
                    String thumbUrl = asset != null ? (roamingOnDemand ? asset.getUrl() : asset.getThumbnailUrl()) : null;
                    GlideApp.with(getContext())
                            .load(thumbUrl)
                            .thumbnail(GlideApp.with(getContext()).load(ENZImageUtil.getLocalAssetUrl(thumbUrl)))
                            .into(wrapper.itemImageView);
                } else {
                    // Region article rows
                    if (!article.regionType.equals(ENZRegion.RegionType.region.name()) &&
                            !article.regionType.equals(ENZRegion.RegionType.city.name()) &&
                            (!article.regionType.equals("") || article.region.parentRegion == null)) {
                        // Any region type other than region or city, and an empty type only when
                        // the region has no parent, shows the article's photo cropped with no
                        // tags. Region and city types, and an empty type under a parent region,
                        // show the region map instead.
                        wrapper.tagsTextView.setText(null);
                        wrapper.itemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ENZAsset asset = article.getFirstAsset();
                        String thumbUrl = asset != null ? (roamingOnDemand ? asset.getUrl() : asset.getThumbnailUrl()) : null;
                        GlideApp.with(getContext())
                                .load(thumbUrl)
                                .thumbnail(GlideApp.with(getContext()).load(ENZImageUtil.getLocalAssetUrl(thumbUrl)))
                                .into(wrapper.itemImageView);
                    } else {
                        // Load Region Map
                        wrapper.tagsTextView.setText(article.region.getSubtitle());
                        wrapper.itemImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The map comes from the region's asset path.
                        String mapUrl = ENZAssetUtils.getAssetPath(getContext(), article.region, true);
                        // Loading through the fragment ties the request to its lifecycle. The
                        // signature object is part of Glide's cache key, so a change in the map
                        // signature name forces a fresh load instead of a cached map.
                        GlideApp.with(ENZYourTripFragment.this)
                                .load(ENZImageUtil.getMapAssetUrl(mapUrl))
                                .signature(new ObjectKey(ENZImageUtil.getMapSignatureName(getContext())))
                                .fitCenter()
                                .into(wrapper.itemImageView);
                    }
                }
            } else if (item instanceof ENZItinerary) {
                ENZItinerary trip = (ENZItinerary)item;
                wrapper.titleTextView.setText(trip.getLabel());

                // Show up to two highlights
                String[] highLights = trip.getHighlightList();
                // An empty or one-element highlight array sets the unused lines to null, so reused
                // rows drop old highlight text.
                wrapper.highlightOneTextView.setText(highLights.length > 0 ? highLights[0] : null);
                wrapper.highlightTwoTextView.setText(highLights.length > 1 ? highLights[1] : null);

                // Days
                int days = (int)trip.getTotalDurationInDays();
                // The int cast truncates the duration, so 4.7 days shows as 4. The formatted text
                // is assumed to end with " DAYS": the days style covers the number and the suffix
                // stays plain, so in "4 DAYS" only "4" is styled.
                Spannable spannableDays = new SpannableString(String.format(getContext().getString(R.string._d_days), days));
                spannableDays.setSpan(daysSpan, 0, spannableDays.length() - " DAYS".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wrapper.daysTextView.setText(spannableDays);

                // Load Image
                ENZAsset asset = trip.getFirstAsset();
                String thumbUrl = asset != null ? (roamingOnDemand ? asset.getUrl() : asset.getThumbnailUrl()) : null;
                GlideApp.with(getContext())
                        .load(thumbUrl)
                        .thumbnail(GlideApp.with(getContext()).load(ENZImageUtil.getLocalAssetUrl(thumbUrl)))
                        .into(wrapper.itemImageView);
            }
        }

        /**
         * Header text has to follow the same grouping rules as getHeaderId. The list shows one
         * header for each run of adjacent items with equal ids and takes its text from the item at
         * that position.
         */
        @Override
        public final View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderRowWrapper wrapper;
            if (convertView == null) {
                wrapper = new HeaderRowWrapper();
                convertView = inflater.inflate(R.layout.destination_header_no_shadow_row, parent, false);
                wrapper.headerTextView = (TextView)convertView.findViewById(R.id.header_textview);
                convertView.setTag(wrapper);
            } else {
                wrapper = (HeaderRowWrapper)convertView.getTag();
            }
            ENZModel item = (ENZModel)getItem(position);
            if (item instanceof ENZListing && ((ENZListing)item).region != null) {
                ENZListing listing = (ENZListing)item;
                // Listings with a region are grouped under their root region's name, shown in
                // upper case.
                wrapper.headerTextView.setText(ENZModelUtil.getRootRegionName(listing.region).toUpperCase());
            } else if (item instanceof ENZArticle && ((ENZArticle)item).region != null) {
                ENZArticle article = (ENZArticle)item;
                // Activity articles, and empty-type articles whose region has no parent, go under
                // the experiences heading. Other articles with a region go under their root
                // region's name.
                if (article.regionType != null &&
                        (article.regionType.equals(ENZRegion.RegionType.activity.name()) ||
                                (article.regionType.equals("") && article.region.parentRegion == null))) {
                    wrapper.headerTextView.setText(R.string.experiences);
                } else {
                    wrapper.headerTextView.setText(ENZModelUtil.getRootRegionName(article.region).toUpperCase());
                }
            } else if (item instanceof ENZItinerary) {
                wrapper.headerTextView.setText(R.string.recommended_trips);
            } else {
                wrapper.headerTextView.setText(R.string.other);
            }
            return convertView;
        }

        /**
         * Region groups use the hash of the root region name, so all items under one root region
         * share an id. Experiences, itineraries and all remaining items get the fixed ids 4, 3 and
         * 2. Items share a header only when they are adjacent, so the grouping follows the order
         * of the trip items.
         */
        @Override
        public final long getHeaderId(int position) {
            long headerId;
            ENZModel item = (ENZModel)getItem(position);
            if (item instanceof ENZListing && ((ENZListing)item).region != null) {
                headerId = ENZModelUtil.getRootRegionName(((ENZListing)item).region).hashCode();
            } else if (item instanceof ENZArticle && ((ENZArticle)item).region != null) {
                ENZArticle article = (ENZArticle)item;
                if (article.regionType != null &&
                        (article.regionType.equals(ENZRegion.RegionType.activity.name()) ||
                                (article.regionType.equals("") && article.region.parentRegion == null))) {
                    headerId = 4;
                } else {
                    headerId = ENZModelUtil.getRootRegionName(article.region).hashCode();
                }
            } else if (item instanceof ENZItinerary) {
                headerId = 3;
            } else {
                headerId = 2;
            }
            return headerId;
        }
    }

    // Holds the views of a trip item row
    static class YourTripItemWrapper extends JSACustomRowWrapper {
        public ImageView itemImageView;
        public TextView titleTextView;
        public TextView priceTextView;
        public TextView freeEntryTextView;
        public TextView fromTextView;
        public ImageView qualmarkImageView;
        public View divider;
        public TextView daysTextView;
        public TextView highlightOneTextView;
        public TextView highlightTwoTextView;
        public TextView tagsTextView;

        /**
         * Looks up every view that any of the three layouts may hold. findViewById returns null
         * for ids missing from the inflated layout, so each field is set only for the layouts that
         * contain that view.
         */
        public YourTripItemWrapper(View parent) {
            super(parent);
            itemImageView = (ImageView)parent.findViewById(R.id.item_imageview);
            titleTextView = (TextView)parent.findViewById(R.id.title_textview);
            priceTextView = (TextView)parent.findViewById(R.id.price_textview);
            freeEntryTextView = (TextView)parent.findViewById(R.id.free_entry_textview);
            fromTextView = (TextView)parent.findViewById(R.id.from_textview);
            qualmarkImageView = (ImageView)parent.findViewById(R.id.qualmark_imageview);
            divider = parent.findViewById(R.id.divider);
            daysTextView = (TextView)parent.findViewById(R.id.days_textview);
            highlightOneTextView = (TextView)parent.findViewById(R.id.highlight_one_textview);
            highlightTwoTextView = (TextView)parent.findViewById(R.id.highlight_two_textview);
            tagsTextView = (TextView)parent.findViewById(R.id.tags_textview);
        }
    }

    /**
     * Analytics
     */

    @Override
    public final void onTrackPageView() {
        // Runs on each onStart, so every return to this screen logs one breadcrumb for the
        // "your-trip" section's "home" page.
        ENZAnalyticsUtil.AnalyticsTracker analyticsTracker = ENZApplication.getAnalyticsTracker();
        ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
        breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.SECTION;
        breadcrumb.mSection = "your-trip";
        breadcrumb.mPageName = "home";
        analyticsTracker.trackBreadcrumb(breadcrumb);
    }
}
