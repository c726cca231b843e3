/*
 * Shows one region as a single scrolling RecyclerView page: a header with title, description,
 * photo pager, map image and add-to-trip button, then a things-to-do list, a popular-locations
 * list and a footer, all joined by a merge adapter. After the activity is created, GetRegionAsync
 * runs three SQLite queries off the main thread, and its onPostExecute refills the shared things
 * and locations lists and the header views. Loader 0 separately reads the region's listings and
 * hands them to a map controller as markers. When an image URL is given, the region query waits
 * until that preview image has loaded or failed, so the postponed enter transition can start
 * first. Row taps navigate to the chosen item, and content-update events, received while the
 * fragment is started, make the listings loader reload.
 */
package com.ixvidex.essentialnz.ui.destinations;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.core.ENZModelType;
import com.ixvidex.essentialnz.event.ENZStaticContentUpdatedEvent;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZAsset;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetArticleJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeJoin;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;
import com.ixvidex.essentialnz.utils.ENZAssetUtils;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.ENZIntentUtil;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.GlideApp;
import com.ixvidex.essentialnz.widget.ENZDestinationFooterView;
import com.ixvidex.essentialnz.widget.ENZPhotoPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayRecyclerAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomViewHolder;
import nz.co.meldavia.android.widget.adapter.JSAMergeRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ENZDestinationViewFragment extends ENZBaseNavigationFragment implements LoaderManager.LoaderCallbacks, ENZListeners.TrackPageViewEventListener, ENZPhotoPager.PhotoPagerListener
{
    @Inject ENZApplicationModel mApplicationModel;
    @Inject ENZDataHub mDataHub;
    @Inject EventBus mEventBus;

    private TextView titleTextView, descriptionTextView, thingsHeaderTextView, locationsHeaderTextView;
    private ENZPhotoPager photoPager;
    private ImageView mapImageView;
    /**
     * Set from the loaded RegionResult in onPostExecute; the isite button and the add-trip button
     * act on this field, not on the fragment argument.
     */
    private ENZRegion region;
    private View thingsHeaderView, headerView, locationsHeaderView;
    private ENZDestinationFooterView footerView;
    private ThingsToDoAdapter thingsToDoAdapter;
    private PopularLocationsAdapter popularLocationsAdapter;
    private JSAMergeRecyclerAdapter<JSACustomArrayRecyclerAdapter> mergeAdapter;
    /**
     * These two list instances are handed to the adapters in onActivityCreated, and onPostExecute
     * clears and refills them in place; reassigning either field would leave its adapter showing
     * the old list.
     */
    private List<PopThing> things = new ArrayList<> ();
    private List<PopLoc> locations = new ArrayList<> ();

    /**
     * Becomes true once the merge adapter and the loader are set up in onActivityCreated;
     * onPostExecute skips filling the views while it is false.
     */
    private boolean contentReady;

    private FragmentListener listener;
    private ENZListeners.MapControllerListener mapListener;
    /**
     * Mirrors whether region.content is in the user's trip; seeded in onPostExecute from the user
     * model and flipped on each add-trip tap.
     */
    private boolean inTrip = false;
    private Button isitesButton;
    private CheckedTextView addTripButton;
    private ImageView previewImageView;

    /**
     * Bound by ButterKnife in onCreateView, so it is null before that call.
     */
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;

    /**
     * Latest query result. The row click handlers read things and locations from it by adapter
     * position, and onTrackPageView reads its region.
     */
    RegionResult regionResult;

    /**
     * The "region" argument is required, because onCreateLoader and loadRegion
     * both read its id.
     */
    public static ENZDestinationViewFragment newInstance (ENZRegion region)
    {
        ENZDestinationViewFragment fragment = new ENZDestinationViewFragment ();

        Bundle args = new Bundle ();
        args.putParcelable ("region", region);

        fragment.setArguments (args);

        return fragment;
    }

    /**
     * Like newInstance, but also stores imageUrl; onActivityCreated then loads that image into the
     * preview view and holds the region query back until the image has loaded or failed.
     */
    public static ENZDestinationViewFragment newInstanceWithImage (ENZRegion region, String url)
    {
        ENZDestinationViewFragment fragment = new ENZDestinationViewFragment ();

        Bundle args = new Bundle ();
        args.putParcelable ("region", region);
        args.putString ("imageUrl", url);

        fragment.setArguments (args);

        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The header, the footer and the two list headers are created here but not added to the
        // layout; onActivityCreated places them inside the RecyclerView through the merge adapter.
        headerView = inflater.inflate (R.layout.destination_fragment_header, container, false);
        footerView = new ENZDestinationFooterView (getHostActivity ());
        footerView.setLayoutParams (new RecyclerView.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        thingsHeaderView = inflater.inflate (R.layout.destination_list_header, container, false);
        // Adds 10 pixels of top padding to the header that sits above the popular-location rows.
        thingsHeaderView.setPadding (0, 10, 0, 0);

        // Both list headers are inflated from the same layout, so each header_textview is later
        // found from its own root view.
        locationsHeaderView = inflater.inflate (R.layout.destination_list_header, container, false);
        View view = inflater.inflate (R.layout.destination_fragment, container, false);
        // Binds only mRecyclerView from the fragment layout; the separately inflated header views
        // are searched with findViewById instead.
        ButterKnife.bind (this, view);

        return view;
    }

    /**
     * Binds the things-to-do rows from the fragment's things list. A single SpannableStringBuilder
     * and a single title span are reused for every row, so bindRow clears the builder before
     * building each row's text.
     */
    class ThingsToDoAdapter extends JSACustomArrayRecyclerAdapter
    {
        private final SpannableStringBuilder textBuilder = new SpannableStringBuilder ();
        private final JSATypefaceTextAppearanceSpan titleSpan = new JSATypefaceTextAppearanceSpan (context, R.style.Application_Text_Large_H1H2H4_Archer);

        public ThingsToDoAdapter (Context context, List<PopThing> things)
        {
            super (ThingsToDoWrapper.class, context, R.layout.things_to_do_row, things);
        }

        @Override
        public final void bindRow (final JSACustomViewHolder hldr, int position)
        {
            // The base adapter supplies holders and items untyped, so both are cast to this
            // adapter's own types.
            ThingsToDoWrapper holder = (ThingsToDoWrapper) hldr;
            PopThing item = (PopThing) getItem (position);

            textBuilder.clear ();
            textBuilder.append (item.label);
            int end = item.label.length ();
            // Styles only the label: for the label "Hot Pools" the span covers characters 0 to 9,
            // and because the span is exclusive at its end, the newline and tag description
            // appended after it keep the row's plain style.
            textBuilder.setSpan (titleSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textBuilder.append ("\n");

            textBuilder.append (item.tagDescription);
            holder.titleView.setText (textBuilder);

            // The position is captured for the click handler, which looks the item up again in
            // regionResult.things by that index.
            final int i = position;

            holder.getRow ().setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    ENZModel entity = null;

                    PopThing thing = regionResult.things.get (i);
                    String regionId = thing.regionId;
                    ENZModelType type = ENZModelType.NONE;
                    // Prefers the firstAsset image URL and falls back to the primary asset URL
                    // when imageUrl is null or empty.
                    String imageUrl = TextUtils.isEmpty (thing.imageUrl) ? thing.url : thing.imageUrl;

                    // The codes match the PopThing constants and the SQL union: 1 listing, 2
                    // intersection, 3 article, 4 region. Any other code leaves entity null and
                    // type NONE, so the tap does nothing.
                    switch (thing.type)
                    {
                        case 1:
                            entity = new ENZListing (thing.regionId);
                            break;
                        case 2:
                            entity = new ENZIntersection (thing.regionId);
                            break;
                        case 3:
                            entity = new ENZArticle (thing.regionId);
                            break;
                        case 4:
                            // Only the region branch of the query selects a real parentRegion
                            // value; the other branches select an empty string.
                            entity = new ENZRegion (thing.regionId);

                            if (thing.parentRegionName != null) {
                                ((ENZRegion) entity).parentRegion = new ENZRegion (thing.parentRegionName);
                            }
                            break;
                    }

                    if (entity instanceof ENZRegion) {
                        type = ENZModelType.REGION;
                    }
                    else if (entity instanceof ENZIntersection) {
                        type = ENZModelType.INTERSECTION;
                    }

                    else if (entity instanceof ENZItinerary) {
                        type = ENZModelType.ITINERARY;
                    }

                    else if (entity instanceof ENZListing) {
                        type = ENZModelType.LISTING;
                    }

                    else if (entity instanceof ENZArticle) {
                        type = ENZModelType.ARTICLE;
                    }

                    // In dual-pane mode the built entity goes to navigateTo; otherwise only its
                    // id, type and image URL go to the transition listener.
                    if (type != ENZModelType.NONE) {

                        if (dualPane) {
                            navigationListener.navigateTo (entity, null);
                        }
                        else {
                            transitionListener.onTransition (regionId, type, imageUrl, null);
                        }
                    }
                }
            });


            // Uses the same fallback as the click handler: with imageUrl null and url "a.jpg",
            // "a.jpg" is loaded, and a thumbnail request for its local-asset form is made
            // alongside it.
            String url = item.imageUrl;

            if (TextUtils.isEmpty (item.imageUrl)) {
                url = item.url;
            }

            GlideApp.with (context).load (url).thumbnail (GlideApp.with (context).load (ENZImageUtil.getLocalAssetUrl (url)))
                .into (holder.imageView);
        }
    }

    /**
     * Binds popular-location rows, a title and a tag line, from the fragment's locations list; a
     * tap calls navigateTo for the region in either pane mode.
     */
    class PopularLocationsAdapter extends JSACustomArrayRecyclerAdapter
    {
        public PopularLocationsAdapter (Context context, List<PopLoc> things)
        {
            super (PopularLocationsWrapper.class, context, R.layout.popular_locations_row, things);
        }

        @Override
        public final void bindRow (final JSACustomViewHolder hldr, final int position)
        {
            PopularLocationsWrapper holder = (PopularLocationsWrapper) hldr;
            PopLoc item = (PopLoc) getItem (position);

            holder.titleView.setText (item.label);
            holder.tagsView.setText (item.tagDescription);

            final int i = position;

            holder.getRow ().setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    // Looks the item up in regionResult.locations by the captured position and
                    // builds a minimal ENZRegion holding just the id and, when present, a parent
                    // named by parentRegionName.
                    PopLoc loc = regionResult.locations.get (i);

                    ENZRegion region = new ENZRegion (loc.regionId);

                    if (loc.parentRegionName != null) {
                        region.parentRegion = new ENZRegion (loc.parentRegionName);
                    }

                    navigationListener.navigateTo (region, null);
                }
            });

            holder.setOnListItemClickListener (new OnListItemClickListener ()
            {
                @Override
                public void onItemClick (View view)
                {

                }
            });
        }
    }

    /**
     * onActivityCreated stores whichever of the parent fragment or the host activity implements
     * this type, checking the parent fragment first.
     */
    public interface FragmentListener
    {
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated (savedInstanceState);

        // The parent fragment takes precedence over the host activity in both lookups. If neither
        // implements an interface, its field stays null; a null map listener makes onLoadFinished
        // build no markers.
        if (getParentFragment () instanceof FragmentListener) {
            listener = (FragmentListener) getParentFragment ();
        }
        else if (getHostActivity () instanceof FragmentListener) {
            listener = (FragmentListener) getHostActivity ();
        }

        if (getParentFragment () instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) getParentFragment ();
        }
        else if (getHostActivity () instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) getHostActivity ();
        }

        View parentTextView = headerView.findViewById (R.id.parent_textview);
        // The parent-region label is hidden on this page.
        parentTextView.setVisibility (View.GONE);
        // headerView exists only after onCreateView, so these lookups depend on onActivityCreated
        // running after it, as the fragment lifecycle orders them.
        titleTextView = (TextView) headerView.findViewById (R.id.title_textview);
        descriptionTextView = (TextView) headerView.findViewById (R.id.description_textview);

        mapImageView = (ImageView) headerView.findViewById (R.id.map_imageview);
        photoPager = (ENZPhotoPager) headerView.findViewById (R.id.photo_pager);

        // Isite area
        isitesButton = (Button) footerView.findViewById (R.id.isites_button);

        isitesButton.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                // Uses the region field set in onPostExecute, not the fragment argument.
                navigationListener.navigateTo (region);
            }
        });

        // List header text views
        thingsHeaderTextView = (TextView) thingsHeaderView.findViewById (R.id.header_textview);
        locationsHeaderTextView = (TextView) locationsHeaderView.findViewById (R.id.header_textview);

        addTripButton = (CheckedTextView) headerView.findViewById (R.id.add_trip_button);

        previewImageView = (ImageView) headerView.findViewById (R.id.preview_imageview);

        // Names the preview view "previewImage" for shared-element transitions; a view in the
        // starting screen must carry the same name for the two to be paired.
        ViewCompat.setTransitionName (previewImageView, "previewImage");

        addTripButton.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                // Adds or removes the region's content article through the data hub, then flips
                // inTrip and updates the text and checked state to match. Analytics records
                // additions only.
                if (!inTrip) {
                    mDataHub.addToTrip (region.content);
                }
                else {
                    mDataHub.removeFromTrip (region.content);
                }

                inTrip = !inTrip;
                addTripButton.setText ((inTrip) ? R.string.remove_from_trip : R.string.add_to_trip);
                addTripButton.setChecked (inTrip);

                if (inTrip) {
                    ENZAnalyticsUtil.AnalyticsTracker tracker = ENZApplication.getAnalyticsTracker ();
                    tracker.trackModelView (region.content);
                }
            }
        });

        // Both adapters receive the fragment's own lists, still empty at this point; onPostExecute
        // fills them later.
        thingsToDoAdapter = new ThingsToDoAdapter (getHostActivity (), things);

        popularLocationsAdapter = new PopularLocationsAdapter (getHostActivity (), locations);

        // Row order in the RecyclerView: header, locationsHeaderView, things-to-do rows,
        // thingsHeaderView, popular-location rows, footer. When a list is empty, onPostExecute
        // removes that list's adapter together with the header placed directly above it.
        mergeAdapter = new JSAMergeRecyclerAdapter<JSACustomArrayRecyclerAdapter> (getActivity ());
        mergeAdapter.addView (headerView);
        mergeAdapter.addView (locationsHeaderView);
        mergeAdapter.addAdapter (thingsToDoAdapter);
        mergeAdapter.addView (thingsHeaderView);
        mergeAdapter.addAdapter (popularLocationsAdapter);
        mergeAdapter.addView (footerView);
        mRecyclerView.setLayoutManager (new LinearLayoutManager (getActivity ()));
        mRecyclerView.setAdapter (mergeAdapter);

        // forceLoad is needed because GetListingsForRegionLoader defines no onStartLoading, so
        // initLoader alone would not run loadInBackground; onEvent looks this loader up again by
        // the id 0.
        getLoaderManager ().initLoader (0, null, this).forceLoad ();

        contentReady = true;

        // Set by newInstanceWithImage; newInstance leaves it null, which takes the else branch and
        // loads the region at once.
        String url = getArguments ().getString ("imageUrl");

        // We need to wait for the view to be laid out before we animate the image to the new layout.
        if (!TextUtils.isEmpty (url))
        {
            // Both callbacks wait for the preview view's next pre-draw, start the activity's
            // postponed enter transition, and then run loadRegion. Returning false lets Glide
            // still put the drawable into the view, and dontAnimate turns off Glide's transition
            // animation for this load.
            GlideApp.with (this).load (url).dontAnimate ().listener (new RequestListener ()
            {
                @Override
                public final boolean onResourceReady (Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
                {
                    previewImageView.getViewTreeObserver ().addOnPreDrawListener (new ViewTreeObserver.OnPreDrawListener ()
                    {
                        @Override
                        public boolean onPreDraw ()
                        {
                            if (previewImageView != null) {
                                // Removes itself so the transition is started once rather than on
                                // every frame; returning true lets the pending draw go ahead.
                                previewImageView.getViewTreeObserver ().removeOnPreDrawListener (this);
                            }

                            if (getContext () instanceof Activity) {
                                ActivityCompat.startPostponedEnterTransition ((Activity) getContext ());

                            }

                            return true;
                        }
                    });
                    loadRegion ();

                    return false;
                }

                @Override
                public final boolean onLoadFailed (@Nullable GlideException e, Object model, Target target, boolean isFirstResource)
                {
                    previewImageView.getViewTreeObserver ().addOnPreDrawListener (new ViewTreeObserver.OnPreDrawListener ()
                    {
                        @Override
                        public boolean onPreDraw ()
                        {
                            if (previewImageView != null) {
                                previewImageView.getViewTreeObserver ().removeOnPreDrawListener (this);
                            }

                            if (getContext () instanceof Activity)
                            {
                                ActivityCompat.startPostponedEnterTransition ((Activity) getContext ());
                            }

                            return true;
                        }
                    });
                    loadRegion ();

                    return false;
                }
            }).thumbnail (GlideApp.with (this).load (ENZImageUtil.getLocalAssetUrl (url)))
                    .into (previewImageView);
        }
        else
        {
            // Without a preview URL the region query starts immediately.
            loadRegion ();
        }
    }

    /**
     * Starts GetRegionAsync for the "region" argument. region.id must parse as an int, because
     * GetRegionAsync uses Integer.parseInt; otherwise a NumberFormatException is thrown on the
     * main thread.
     */
    private void loadRegion ()
    {
        // We need to parse the data in the background.
        ENZRegion region = getArguments ().getParcelable ("region");
        // Reads the region from the arguments because the region field stays unset until the
        // task's onPostExecute.
        new GetRegionAsync (getHostActivity (), region.id).execute ();
    }

    @Override
    public void onStart ()
    {
        super.onStart ();

        // Until the region has loaded, regionResult is null and this call tracks nothing;
        // onPostExecute tracks the region itself once it arrives.
        onTrackPageView ();

        // Registered here and unregistered in onStop, so onEvent receives content updates only
        // while the fragment is started.
        mEventBus.register (this);
    }

    @Override
    public void onStop ()
    {
        super.onStop ();

        mEventBus.unregister (this);
    }

    @Override
    public void onDestroyView ()
    {
        super.onDestroyView ();
    }

    @Override
    public void onResume ()
    {
        super.onResume ();

        // Logs the current method in debug mode only.
        if (ENZApplication.isDebugMode ()) {
            JSALogUtil.logCurrentMethod ();
        }
    }

    @Override
    public final boolean isPhotoPagerAtStart ()
    {
        // False while the pager is not yet bound; true only when it is on page 0.
        return this.photoPager != null && photoPager.getCurrentViewPagerPosition () == 0;
    }

    @Subscribe
    public void onEvent (ENZStaticContentUpdatedEvent event)
    {
        // Loader 0 exists from onActivityCreated onward. onContentChanged makes a started loader
        // load again, which sends fresh markers to the map through onLoadFinished.
        getLoaderManager ().getLoader (0).onContentChanged ();
    }

    @Override
    public final void onTrackPageView ()
    {
        trackRegion (this.regionResult != null ? this.regionResult.region : null);
    }

    /**
     * Does nothing for a null region; otherwise records a subsection breadcrumb keyed by the
     * region's nameKey with the page name "home".
     */
    private static void trackRegion (ENZRegion region)
    {
        if (region != null)
        {
            ENZAnalyticsUtil.AnalyticsTracker tracker = ENZApplication.getAnalyticsTracker ();
            ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb ();
            breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.SUBSECTION;
            breadcrumb.mSubSection = region.nameKey;
            breadcrumb.mPageName = "home";

            tracker.trackBreadcrumb (breadcrumb);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader (int id, Bundle args)
    {
        // Ignores id and args; the query is scoped by the id of the region argument.
        ENZRegion region = getArguments ().getParcelable ("region");

        return new GetListingsForRegionLoader (getActivity (), region.id);
    }

    @Override
    public void onLoadFinished (Loader loader, Object data)
    {
        // The cursor is null when the region id is empty, and the map then receives an empty
        // marker list.
        Cursor cursor = (Cursor) data;

        if (mapListener != null) {
            List<ENZListing> listings = new ArrayList<> ();

            if (cursor != null) {
                cursor.moveToFirst ();

                // Each row becomes one ENZListing, read through the column aliases selected by
                // GetListingsForRegionLoader.
                while (!cursor.isAfterLast ()) {
                    ENZListing listing = new ENZListing ();
                    ENZAsset asset;

                    List<ENZFilterTypeJoin> filterTypeJoins = new ArrayList<> ();
                    ArrayList<ENZAssetListingJoin> assetListingJoins = new ArrayList<> ();

                    listing.id = cursor.getString (cursor.getColumnIndex ("_id"));
                    listing.label = cursor.getString (cursor.getColumnIndex ("label"));

                    listing.latitude = cursor.getDouble (cursor.getColumnIndex ("latitude"));
                    listing.longitude = cursor.getDouble (cursor.getColumnIndex ("longitude"));
                    listing.tagDescription = cursor.getString (cursor.getColumnIndex ("tagDescription"));
                    listing.priceLow = cursor.getDouble (cursor.getColumnIndex ("priceLow"));

                    listing.phone = cursor.getString (cursor.getColumnIndex ("phone"));
                    listing.email = cursor.getString (cursor.getColumnIndex ("email"));
                    listing.websiteLink = cursor.getString (cursor.getColumnIndex ("websiteLink"));

                    listing.descriptionText = cursor.getString (cursor.getColumnIndex ("descriptionText"));
                    // Stored as an integer; only the value 1 counts as a tour.
                    listing.isTour = cursor.getInt (cursor.getColumnIndex ("isTour")) == 1;

                    asset = new ENZAsset ();
                    // url is the primary asset's URL from join A; firstAsset from join B becomes
                    // the listing's single gallery entry when it is non-empty.
                    asset.url = cursor.getString (cursor.getColumnIndex ("url"));

                    listing.primaryAsset = asset;

                    String assetUrl = cursor.getString (cursor.getColumnIndex ("firstAsset"));

                    if (!TextUtils.isEmpty (assetUrl)) {
                        asset = new ENZAsset ();
                        asset.url = assetUrl;

                        ENZAssetListingJoin join = new ENZAssetListingJoin (asset, listing);
                        join.id = 0;

                        assetListingJoins.add (join);
                    }

                    // galleryAssets is set on every listing, and is an empty list when firstAsset
                    // is empty.
                    listing.galleryAssets = assetListingJoins;

                    String typeIds = cursor.getString (cursor.getColumnIndex ("typeIdGroup"));

                    // typeIdGroup is null when join C found no filter types for the listing, and
                    // types then stays unset.
                    if (typeIds != null) {
                        String typeLabels = cursor.getString (cursor.getColumnIndex ("typeLabelGroup"));
                        String typeKeys = cursor.getString (cursor.getColumnIndex ("typeNameKeyGroup"));

                        // The three concatenated columns are split on commas and paired by index.
                        // Example: typeIdGroup "3,7", typeLabelGroup "Food,Tours" and
                        // typeNameKeyGroup "food,tours" give filter types 3/Food/food and
                        // 7/Tours/tours. A non-numeric id makes Integer.valueOf throw.
                        String[] typeIdArray = typeIds.split ("\\s*,\\s*");
                        String[] typeLabelsArray = typeLabels.split ("\\s*,\\s*");
                        String[] typeKeysArray = typeKeys.split ("\\s*,\\s*");

                        ENZFilterTypeJoin join;
                        ENZFilterType filterType;

                        for (int i = 0; i < typeIdArray.length; i++) {
                            filterType = new ENZFilterType (Integer.valueOf (typeIdArray[i]));
                            filterType.label = typeLabelsArray[i];
                            filterType.nameKey = typeKeysArray[i];

                            join = new ENZFilterTypeJoin (filterType, listing);
                            join.id = 0;

                            filterTypeJoins.add (join);
                        }

                        listing.types = filterTypeJoins;
                    }

                    listings.add (listing);

                    cursor.moveToNext ();
                }
            }

            // Hands over the markers, then sets the zoom to MARKERS, passes a null location and
            // signals that the map is ready, in that order.
            mapListener.onMarkersLoaded (listings);

            mapListener.onZoomChanged (ENZMapFragment.ZoomType.MARKERS, true);
            mapListener.onLocationChanged ((Location) null);
            mapListener.onMapReady ();
        }
    }

    @Override
    public void onLoaderReset (Loader loader)
    {

    }

    /**
     * Queries every listing of the region together with its primary asset URL, one gallery asset
     * URL as firstAsset, and comma-joined filter type ids, labels and name keys. Returns the open
     * cursor, or null when regionId is empty.
     */
    public static class GetListingsForRegionLoader extends AsyncTaskLoader
    {
        private final String regionId;

        public GetListingsForRegionLoader (Context context, String regionId)
        {
            super (context);

            this.regionId = regionId;
        }

        @Override
        public Object loadInBackground ()
        {
            Cursor cursor = null;

            if (!TextUtils.isEmpty (this.regionId)) {
                SQLiteDatabase db = ENZApplication.getDbHelper ().getReadableDatabase ();

                StringBuilder sb = new StringBuilder ();

                sb.append (" SELECT enzlisting._id, enzlisting.label, enzlisting.latitude, enzlisting.longitude, enzlisting.tagDescription,  enzlisting.priceLow, enzlisting.phone, enzlisting.email, enzlisting.websiteLink, enzlisting.descriptionText, C.typeLabelGroup, C.typeIdGroup, C.typeNameKeyGroup, A.url, B.firstAsset, enzlisting.isTour ");

                sb.append (" FROM enzlisting ");

                // The LEFT OUTER JOINs keep listings that have no primary asset, no gallery asset
                // or no filter types; those columns then come back NULL.
                sb.append (" LEFT OUTER JOIN enzasset A ON A._id = enzlisting.primaryAsset ");

                sb.append (" LEFT OUTER JOIN ");
                sb.append (" (SELECT * FROM ");
                // Picks one asset URL per listing from the asset-listing joins and exposes it as
                // firstAsset.
                sb.append (" (SELECT enzasset.url as firstAsset,enzassetlistingjoin.listing_id from enzasset,enzassetlistingjoin WHERE enzasset._id=enzassetlistingjoin.asset_id ORDER BY enzassetlistingjoin._id DESC) ");
                sb.append (" GROUP BY listing_id) ");
                sb.append (" B ON B.listing_id=enzlisting._id");

                sb.append (" LEFT OUTER JOIN ");
                // GROUP_CONCAT yields one comma-separated list per listing for each of the three
                // columns; onLoadFinished splits them back and depends on the lists lining up by
                // index.
                sb.append (" (SELECT listing_id, GROUP_CONCAT(typeLabel) AS typeLabelGroup, GROUP_CONCAT(typeId) AS typeIdGroup, GROUP_CONCAT(name_key) AS typeNameKeyGroup ");
                sb.append (" FROM ");
                sb.append (" (SELECT enzfiltertype._id as typeId, enzfiltertype.label as typeLabel, enzfiltertype.name_key, enzfiltertypejoin.listing_id from enzfiltertype, enzfiltertypejoin WHERE enzfiltertype._id=enzfiltertypejoin.type_id) ");
                sb.append (" GROUP BY listing_id) ");
                sb.append (" C ON C.listing_id=enzlisting._id ");

                sb.append (" WHERE enzlisting.region=").append (this.regionId);

                cursor = db.rawQuery (sb.toString (), null);
            }

            return cursor;
        }
    }

    /**
     * Holds everything onPostExecute needs from one background load; a null result or a null
     * region sends the user to the home activity.
     */
    public static class RegionResult
    {
        public ENZRegion region;
        public ArrayList<PopThing> things;
        public ArrayList<PopLoc> locations;
        public boolean hasIsite;
    }

    /**
     * A popular item of any of the four kinds; regionId holds the item's own id from whichever
     * table it came from.
     */
    public static class PopThing
    {
        /**
         * Type codes shared by the SQL union and the click switch: listing 1, intersection 2,
         * article 3, region 4.
         */
        final int listingType = 1;
        final int intersectionType = 2;
        final int articleType = 3;
        final int regionType = 4;

        public String regionId;
        public int type;
        public String parentRegionName;
        public String label;
        public String tagDescription;
        public String url;
        public String imageUrl;

        public PopThing ()
        {
        }

        public PopThing (String regionId)
        {
            this.regionId = regionId;
        }
    }

    /**
     * A popular location; parsePopLocations gives each one type 4, the region code.
     */
    public static class PopLoc
    {
        public String regionId;
        public String label;
        public String tagDescription;
        public int type;
        public String parentRegionName;

        public PopLoc ()
        {
        }

        public PopLoc (String regionId)
        {
            this.regionId = regionId;
        }
    }

    /**
     * Runs loadRegionResult in the background and applies its result on the main thread in
     * onPostExecute. The Integer regionId is concatenated into every SQL string built in
     * loadRegionResult.
     */
    class GetRegionAsync extends AsyncTask
    {
        private Context context;
        private long startTime;

        private Integer regionId;

        private GetRegionAsync (Context context, String regionId)
        {
            this.context = context;
            this.regionId = Integer.parseInt (regionId);
        }

        @Override
        protected Object doInBackground (Object[] params)
        {
            return loadRegionResult ();
        }

        @Override
        protected void onPostExecute (Object o)
        {
            RegionResult result = (RegionResult) o;

            super.onPostExecute (result);

            // Elapsed time since onPreExecute, logged in debug mode only.
            long time = System.currentTimeMillis () - startTime;

            if (ENZApplication.isDebugMode ()) {
                Log.e ("tag", "post ex time: " + time);
            }

            // A failed load, including an empty region query, leaves result null and opens the
            // home activity instead.
            if ((result == null) || (result.region == null)) {
                ENZIntentUtil.openHomeActivity (getActivity (), dualPane);
            }

            else {
                // region, regionResult, tracking and the trip button are all set before the
                // isAdded/contentReady check, so click handlers and page tracking see the loaded
                // data even when the view fill below is skipped.
                region = result.region;
                regionResult = result;

                trackRegion (result.region);

                addTripButton.setVisibility (View.VISIBLE);
                inTrip = mApplicationModel.mUserModel.containsTripItem (result.region.content);
                addTripButton.setText ((inTrip) ? R.string.remove_from_trip : R.string.add_to_trip);
                addTripButton.setChecked (inTrip);

                if (!isAdded () || !contentReady) {
                    return;
                }

                getHostActivity ().setTitle (region.getLabel ());

                // Popular locations
                if (regionResult.locations.size () == 0) {
                    // With no popular locations, drops thingsHeaderView, the header placed
                    // directly above those rows, along with the popular-locations adapter.
                    mergeAdapter.removeView (thingsHeaderView);
                    mergeAdapter.removeAdapter (popularLocationsAdapter);
                }

                else {
                    // Refills the shared list in place and notifies, so the adapter created in
                    // onActivityCreated shows the new rows.
                    locations.clear ();
                    locations.addAll (regionResult.locations);

                    popularLocationsAdapter.notifyDataSetChanged ();
                }

                photoPager.setAssets (region.getGalleryAssets (), region.getFirstAsset ());

                // Things
                if (regionResult.things.size () == 0) {
                    // With no things to do, drops locationsHeaderView, the header placed above the
                    // things-to-do rows, along with that adapter.
                    mergeAdapter.removeView (locationsHeaderView);
                    mergeAdapter.removeAdapter (thingsToDoAdapter);
                }

                else {
                    things.clear ();
                    things.addAll (regionResult.things);

                    thingsToDoAdapter.notifyDataSetChanged ();
                }

                titleTextView.setText (region.getLabel ());

                descriptionTextView.getPaint ().setSubpixelText (true);
                // The description text is parsed as HTML markup before it is displayed.
                descriptionTextView.setText (Html.fromHtml (region.content.getDescriptionText ()));

                String url = ENZAssetUtils.getAssetPath (getHostActivity (), region);

                // The signature from getMapSignatureName becomes part of Glide's cache key, so a
                // changed signature makes Glide fetch the map image again instead of reusing the
                // cached copy.
                GlideApp.with (ENZDestinationViewFragment.this).load (ENZImageUtil.getMapAssetUrl (url)).signature (new ObjectKey (ENZImageUtil.getMapSignatureName (getContext ()))).fitCenter ().into (mapImageView);

                SpannableString ss1 = new SpannableString (String.format (getHostActivity ().getString (R.string.essential_s), region.getLabel ()));
                // The italic span covers indices 0 to 8 and the regular span runs from index 10 to
                // the end, leaving index 9 in the view's own style. Both ranges need the formatted
                // text to be at least ten characters long.
                ss1.setSpan (new JSATypefaceTextAppearanceSpan (getHostActivity (), R.style.Application_Text_MediumLarge_Body_Archer_Italics), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss1.setSpan (new JSATypefaceTextAppearanceSpan (getHostActivity (), R.style.Application_Text_MediumLarge_Body_Archer), 10, ss1.length (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                locationsHeaderTextView.setText (ss1);

                // The whole popular-locations heading gets one bold style; it goes into
                // thingsHeaderTextView, the header above the popular-location rows.
                SpannableString ss2 = new SpannableString (String.format (getHostActivity ().getString (R.string.popular_locations_in_s), region.getLabel ()));
                ss2.setSpan (new JSATypefaceTextAppearanceSpan (getHostActivity (), R.style.Application_Text_Small_Body_Bold), 0, ss2.length (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                thingsHeaderTextView.setText (ss2);

                // Hidden when no isite join rows name this region; nothing in this code shows the
                // button again.
                if (!regionResult.hasIsite) {
                    isitesButton.setVisibility (View.GONE);
                }

                footerView.setRegion (region);
            }
        }

        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute ();

            // Start time for the debug timing log in onPostExecute.
            startTime = System.currentTimeMillis ();
        }

        /**
         * Runs the region query, the popular-things union and the popular-locations query, in that
         * order, on one readable database. Any exception, whether from SQL or from parsing, is
         * logged to Crashlytics and leaves result null, so a partial result is never returned.
         */
        private RegionResult loadRegionResult ()
        {
            RegionResult result = null;
            ArrayList<PopThing> popThings = null;
            ArrayList<PopLoc> popLocations = null;
            ENZRegion region = null;

            try {
                // SQL
                boolean hasIsite = false;
                // Selects the region row joined to its content article, the article's primary
                // asset, its gallery assets concatenated with ';;' separators, and a count of the
                // isite joins whose isite_id equals the region id.
                String basicRegionSql = "select enzregion._id, enzregion.label, enzarticle.descriptionText, enzregion.parentRegion, enzregion.nameKey, enzregion.baseUrl, enzregion.content, C.galleryIds, C.galleryUrls, C.galleryCaptionTexts, C.galleryJoinIds, C.galleryCredits, A._id as primaryId, A.url as primaryUrl, A.captionText as primaryCaptionText, A.credit as primaryCredit, D.isiteCount FROM enzregion, enzarticle LEFT OUTER JOIN enzasset A ON A._id = enzarticle.primaryAsset LEFT OUTER JOIN (select enzisitelistingjoin.isite_id, COUNT (enzisitelistingjoin.isite_id) as isiteCount from enzisitelistingjoin where enzisitelistingjoin.isite_id = " + regionId + ") D on D.isite_id = enzregion._id LEFT OUTER JOIN (SELECT article_id, GROUP_CONCAT(joinId , ';;') as galleryJoinIds, GROUP_CONCAT(assetId , ';;') as galleryIds, GROUP_CONCAT(url , ';;') AS galleryUrls, GROUP_CONCAT(IFNULL(captionText, '') , ';;') AS galleryCaptionTexts, GROUP_CONCAT(IFNULL(credit, ''), ';;') AS galleryCredits FROM (SELECT enzassetarticlejoin.article_id, enzassetarticlejoin._id as joinId, enzasset._id as assetId, enzasset.url, enzasset.captionText, enzasset.credit FROM enzassetarticlejoin, enzasset WHERE enzassetarticlejoin.asset_id = enzasset._id) group by article_id) C on C.article_id = enzarticle._id where enzregion._id = " + regionId + " and enzregion.content = enzarticle._id";
                String popularLocationTemplate = "select enzregion._id, enzregion.parentRegion, enzregion.label, enzarticle.tagDescription from enzregion, enzarticle where enzregion.content = enzarticle._id and enzregion._id IN (select enzarticlepopularlocation.region_id from enzregion, enzarticle, enzarticlepopularlocation where enzregion._id = " + regionId + " and enzregion.content = enzarticle._id and enzarticlepopularlocation.parent_article_id = enzarticle._id)";
                // Template arguments: %1$s is the source table, %2$s the id column in
                // enzarticlepopularthing, %3$s the type code, %4$s the parent-region expression
                // and %5$s an extra join supplying firstAsset. Rows are tied to the region through
                // the popular-thing entries of the region's content article.
                String popularItemTemplate = "select %1$s._id AS _id, %1$s.label AS label, enzarticle.tagDescription AS tagDescription, enzarticlepopularthing._id AS enzarticlepopularthingId, %3$s AS TYPE, enzasset.url AS url, %4$s as parentRegion, B.firstAsset as firstAsset from %1$s, enzarticle, enzarticlepopularthing, enzasset %5$s where %1$s.content = enzarticle._id and %1$s._id IN (select enzarticlepopularthing.%2$s from enzregion, enzarticle, enzarticlepopularthing where enzregion._id = " + regionId + " and enzregion.content = enzarticle._id and enzarticlepopularthing.parent_article_id = enzarticle._id) and enzarticlepopularthing.%2$s = %1$s._id and enzarticle.primaryAsset = enzasset._id";
                // Like the item template, but for tables whose own row holds tagDescription and
                // primaryAsset; parentRegion is fixed to an empty string, and %4$s here is the
                // firstAsset join.
                String popularListingTemplate = "select %1$s._id AS _id, %1$s.label AS label, %1$s.tagDescription AS tagDescription, enzarticlepopularthing._id, %3$s AS TYPE, enzasset.url AS url, '' as parentRegion, B.firstAsset as firstAsset from %1$s, enzarticlepopularthing, enzasset %4$s where %1$s._id IN (select enzarticlepopularthing.%2$s from enzregion, enzarticle, enzarticlepopularthing where enzregion._id = " + regionId + " and enzregion.content = enzarticle._id and enzarticlepopularthing.parent_article_id = enzarticle._id) and enzarticlepopularthing.%2$s = %1$s._id and %1$s.primaryAsset = enzasset._id";

                // Unions regions (type 4, with parentRegion), intersections (2), listings (1) and
                // articles (3), ordered by the popular-thing row id. Example: for the intersection
                // part, %1$s becomes enzintersection, %2$s intersection_id and %3$s 2.
                String thingsSql = String.format (popularItemTemplate, "enzregion", "region_id", 4, "parentRegion", " LEFT OUTER JOIN (SELECT * FROM (SELECT enzasset.url as firstAsset,enzassetarticlejoin.article_id from enzasset, enzassetarticlejoin WHERE enzasset._id = enzassetarticlejoin.asset_id ORDER BY enzassetarticlejoin._id DESC) GROUP BY article_id) B ON B.article_id = enzarticle._id") + " UNION " + String.format (popularItemTemplate, "enzintersection", "intersection_id", 2, "''", " LEFT OUTER JOIN (SELECT * FROM (SELECT enzasset.url as firstAsset,enzassetarticlejoin.article_id from enzasset, enzassetarticlejoin WHERE enzasset._id = enzassetarticlejoin.asset_id ORDER BY enzassetarticlejoin._id DESC) GROUP BY article_id) B ON B.article_id = enzarticle._id") + " UNION " + String.format (popularListingTemplate, "enzlisting", "listing_id", 1, " LEFT OUTER JOIN (SELECT * FROM (SELECT enzasset.url as firstAsset,enzassetlistingjoin.listing_id from enzasset, enzassetlistingjoin WHERE enzasset._id = enzassetlistingjoin.asset_id ORDER BY enzassetlistingjoin._id DESC) GROUP BY listing_id) B ON B.listing_id = enzlisting._id ") + " UNION " + String.format (popularListingTemplate, "enzarticle", "article_id", 3, " LEFT OUTER JOIN (SELECT * FROM (SELECT enzasset.url as firstAsset,enzassetarticlejoin.article_id from enzasset, enzassetarticlejoin WHERE enzasset._id = enzassetarticlejoin.asset_id ORDER BY enzassetarticlejoin._id DESC) GROUP BY article_id) B ON B.article_id = enzarticle._id") + " ORDER BY enzarticlepopularthing._id";

                SQLiteDatabase db = ENZApplication.getDbHelper ().getReadableDatabase ();

                try {
                    // The queries run one after another on the same database, and each cursor is
                    // closed once it has been parsed.
                    Cursor basicRegionCursor = db.rawQuery (basicRegionSql, null);
                    int basicRegionCursorCount = basicRegionCursor.getCount ();

                    if (ENZApplication.isDebugMode ()) {
                        Log.e ("tag", "basicRegion count: " + basicRegionCursorCount);
                    }

                    // parseRegion moves to the first row itself; on an empty result the first
                    // getString throws, and control passes to the catch below.
                    region = parseRegion (basicRegionCursor);

                    basicRegionCursor.moveToFirst ();
                    // A NULL isiteCount, which occurs when no join rows match, reads as 0 and
                    // gives false.
                    hasIsite = basicRegionCursor.getInt (basicRegionCursor.getColumnIndex ("isiteCount")) > 0;
                    basicRegionCursor.close ();

                    Cursor popularThingsCursor = db.rawQuery (thingsSql, null);
                    int popThingsCursorCount = popularThingsCursor.getCount ();

                    if (ENZApplication.isDebugMode ()) {
                        Log.e ("tag", "popThings count: " + popThingsCursorCount);
                    }

                    popThings = parsePopThings (popularThingsCursor);
                    popularThingsCursor.close ();

                    Cursor popularLocationsCursor = db.rawQuery (popularLocationTemplate, null);
                    int popLocsCursorCount = popularLocationsCursor.getCount ();

                    if (ENZApplication.isDebugMode ()) {
                        Log.e ("tag", "popLocs count: " + popLocsCursorCount);
                    }

                    popLocations = parsePopLocations (popularLocationsCursor);
                    popularLocationsCursor.close ();

                    result = new RegionResult ();
                    result.region = region;
                    result.things = popThings;
                    result.locations = popLocations;
                    result.hasIsite = hasIsite;
                }

                catch (Exception e) {
                    Crashlytics.log (Log.ERROR, "ENZDestinationViewFragm", "Exception while loading Region ID: " + regionId);
                    Crashlytics.logException (e);
                }
            }

            catch (Exception e) {
                Crashlytics.log (Log.ERROR, "ENZDestinationViewFragm", "Exception while loading Region ID: " + regionId);
                Crashlytics.logException (e);
            }

            return result;
        }

        /**
         * Builds the region from the first row. Its content column becomes the id of an ENZArticle
         * that carries the description, the primary asset is attached only when primaryId is
         * non-null, and the gallery assets are rebuilt from the ';;' lists.
         */
        private ENZRegion parseRegion (Cursor cursor)
        {
            ENZRegion region = null;

            cursor.moveToFirst ();

            String regionId = cursor.getString (cursor.getColumnIndex ("_id"));

            region = new ENZRegion (regionId);

            region.label = cursor.getString (cursor.getColumnIndex ("label"));
            String description = cursor.getString (cursor.getColumnIndex ("descriptionText"));
            // parentRegion is read only for the debug log; the region's parentRegion field is not
            // set here.
            int r = cursor.getInt (cursor.getColumnIndex ("parentRegion"));

            if (ENZApplication.isDebugMode ()) {
                Log.d ("tag", "parent region for " + regionId + " = " + r);
            }

            region.nameKey = cursor.getString (cursor.getColumnIndex ("nameKey"));
            region.baseUrl = cursor.getString (cursor.getColumnIndex ("baseUrl"));

            int c = cursor.getInt (cursor.getColumnIndex ("content"));

            if (ENZApplication.isDebugMode ()) {
                Log.d ("tag", "content for " + regionId + " = " + c);
            }

            // The content column holds the article's id; it is read as an int and turned back into
            // a string.
            ENZArticle article = new ENZArticle (String.valueOf (c));
            article.descriptionText = description;

            region.content = article;

            String assetPrimaryId = cursor.getString (cursor.getColumnIndex ("primaryId"));
            ENZAsset asset;

            // primaryId is null when the outer join found no primary asset, and primaryAsset then
            // stays unset.
            if (assetPrimaryId != null) {
                asset = new ENZAsset (assetPrimaryId);
                asset.url = cursor.getString (cursor.getColumnIndex ("primaryUrl"));
                asset.captionText = cursor.getString (cursor.getColumnIndex ("primaryCaptionText"));
                asset.credit = cursor.getString (cursor.getColumnIndex ("primaryCredit"));

                article.primaryAsset = asset;
            }

            String galleryIdsString = cursor.getString (cursor.getColumnIndex ("galleryIds"));
            String galleryJoinIdsString = cursor.getString (cursor.getColumnIndex ("galleryJoinIds"));
            String galleryUrlsString = cursor.getString (cursor.getColumnIndex ("galleryUrls"));
            String galleryCaptionTextsString = cursor.getString (cursor.getColumnIndex ("galleryCaptionTexts"));
            String galleryCreditsString = cursor.getString (cursor.getColumnIndex ("galleryCredits"));

            // galleryIds is null when the article has no gallery joins, and galleryAssets then
            // stays unset.
            if (galleryIdsString != null) {
                // The lists are split on ';;' and paired by index. Example: galleryIds "10;;11"
                // with galleryUrls "a.jpg;;b.jpg" gives asset 10 → a.jpg and asset 11 → b.jpg.
                // A missing caption or credit is an empty entry, kept by the -1 limit even at the end.
                String[] ids = galleryIdsString.split ("\\s*;;\\s*");
                String[] joinIds = galleryJoinIdsString.split ("\\s*;;\\s*");
                String[] urls = galleryUrlsString.split ("\\s*;;\\s*");
                String[] captionTexts = galleryCaptionTextsString.split ("\\s*;;\\s*", -1);
                String[] credits = galleryCreditsString.split ("\\s*;;\\s*", -1);

                if (ENZApplication.isDebugMode ()) {
                    Log.d ("tag", "ids: " + Arrays.toString (ids));
                }

                if (ENZApplication.isDebugMode ()) {
                    Log.d ("tag", "counts: " + ids.length + " " + urls.length + " " + captionTexts.length + " " + credits.length);
                }

                ArrayList<ENZAssetArticleJoin> galleryAssets = new ArrayList<> ();

                ENZAssetArticleJoin join;

                // Each index is guarded on its own. Example: galleryIds "10;;11" with galleryUrls
                // "a.jpg" makes index 1 throw, so asset 11 is skipped and logged with the region
                // and asset ids while asset 10 is kept.
                for (int i = 0; i < ids.length; i++) {
                    try {
                        asset = new ENZAsset (ids[i]);
                        asset.url = urls[i];
                        asset.captionText = captionTexts[i];
                        asset.credit = credits[i];

                        join = new ENZAssetArticleJoin (asset, article);

                        galleryAssets.add (join);
                    }

                    catch (Exception e) {
                        e.printStackTrace ();
                        Crashlytics.setString ("Region", regionId);
                        Crashlytics.setString ("Asset", ids[i]);
                        Crashlytics.logException (e);
                    }
                }

                article.galleryAssets = galleryAssets;
            }

            return region;
        }

        /**
         * Builds one PopThing per union row; url holds the primary asset URL and imageUrl the
         * firstAsset URL, which the adapter prefers when it is non-empty. An empty cursor yields
         * an empty list.
         */
        private ArrayList<PopThing> parsePopThings (Cursor cursor)
        {
            ArrayList<PopThing> things = new ArrayList<> ();

            cursor.moveToFirst ();

            while (!cursor.isAfterLast ()) {
                String regionId = cursor.getString (cursor.getColumnIndex ("_id"));
                PopThing pop = new PopThing (regionId);
                pop.label = cursor.getString (cursor.getColumnIndex ("label"));
                pop.parentRegionName = cursor.getString (cursor.getColumnIndex ("parentRegion"));
                pop.tagDescription = cursor.getString (cursor.getColumnIndex ("tagDescription"));
                // TYPE is the code column from the union, and its value drives the switch in the
                // things-row click handler.
                pop.type = cursor.getInt (cursor.getColumnIndex ("TYPE"));
                pop.url = cursor.getString (cursor.getColumnIndex ("url"));
                pop.imageUrl = cursor.getString (cursor.getColumnIndex ("firstAsset"));

                things.add (pop);
                cursor.moveToNext ();
            }

            return things;
        }

        /**
         * Reads the popular-locations query into PopLoc objects; an empty cursor gives an empty
         * list, which makes onPostExecute remove that section.
         */
        private ArrayList<PopLoc> parsePopLocations (Cursor cursor)
        {
            ArrayList<PopLoc> locations = new ArrayList<> ();

            cursor.moveToFirst ();

            while (!cursor.isAfterLast ()) {
                String regionId = cursor.getString (cursor.getColumnIndex ("_id"));
                PopLoc pop = new PopLoc (regionId);
                pop.label = cursor.getString (cursor.getColumnIndex ("label"));
                pop.parentRegionName = cursor.getString (cursor.getColumnIndex ("parentRegion"));
                pop.tagDescription = cursor.getString (cursor.getColumnIndex ("tagDescription"));
                pop.type = 4;

                locations.add (pop);

                cursor.moveToNext ();
            }

            return locations;
        }
    }

    /**
     * Row holder for popular locations: a title and a tag line.
     */
    static class PopularLocationsWrapper extends JSACustomViewHolder
    {
        private final TextView titleView, tagsView;

        public PopularLocationsWrapper (View row)
        {
            super (row);

            titleView = (TextView) row.findViewById (R.id.title_textview);
            tagsView = (TextView) row.findViewById (R.id.tags_textview);
        }
    }

    /**
     * Row holder for things to do: one styled text view and an image view that Glide fills.
     */
    static class ThingsToDoWrapper extends JSACustomViewHolder
    {
        private final TextView titleView;
        private final ImageView imageView;

        public ThingsToDoWrapper (View row)
        {
            super (row);

            titleView = (TextView) row.findViewById (R.id.title_textview);
            imageView = (ImageView) mRow.findViewById (R.id.item_imageview);
        }
    }
}
