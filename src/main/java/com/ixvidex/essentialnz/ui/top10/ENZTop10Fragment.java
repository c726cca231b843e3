/*
 * Shows a numbered list of top-ten destinations read from the local database and passes the same
 * rows to a map as markers. Once the activity exists, the fragment resolves its listeners,
 * attaches a cursor adapter and starts loader 0, whose Top10Loader runs one UNION query in the
 * background. onLoadFinished turns each row into a model through toModel, hands the markers to the
 * map controller, swaps the cursor into the adapter and then matches any pending deep link against
 * the same rows. While started it listens on the event bus and reloads when static content
 * changes, and it tracks a page view on each start. A row tap either navigates in place in
 * dual-pane mode or starts a transition with the row's id, type and image.
 */
package com.ixvidex.essentialnz.ui.top10;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZModelType;
import com.ixvidex.essentialnz.event.ENZStaticContentUpdatedEvent;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;
import com.ixvidex.essentialnz.ui.common.ENZMapObject;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.meldavia.android.widget.adapter.JSACustomArrayRecyclerAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomCursorRecyclerAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The loader callbacks are implemented raw, so results arrive as Object and onLoadFinished casts
 * them to Cursor.
 */
public class ENZTop10Fragment extends ENZBaseNavigationFragment implements LoaderManager.LoaderCallbacks, ENZListeners.TrackPageViewEventListener {

    /**
     * Set by the injection adapter; onStart and onStop call it directly, so injection must happen
     * before the fragment starts.
     */
    @Inject
    EventBus mEventBus;

    /**
     * Bound in onCreateView, which must run before onActivityCreated configures the list.
     */
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private FragmentListener fragmentListener;
    /**
     * Receives the markers and map setup calls after each load; if neither the parent fragment nor
     * the host activity implements it, the field stays null and the map step is skipped.
     */
    private ENZListeners.MapControllerListener mapControllerListener;
    /**
     * Taken only from the host activity; handleDeepLink calls it for every non-null cursor it
     * receives.
     */
    private ENZListeners.DeepLinkListener deepLinkListener;

    /**
     * Created in onActivityCreated before the loader starts, because onLoadFinished and
     * onLoaderReset use it straight away.
     */
    private ENZTop10ItemAdapter adapter;

    private boolean activityCreated;

    public static ENZTop10Fragment newInstance() {
        return new ENZTop10Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.top10_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent fragment is preferred over the host activity when both implement the
        // listener.
        if (getParentFragment() instanceof FragmentListener) {
            fragmentListener = (FragmentListener) getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            fragmentListener = (FragmentListener) getHostActivity();
        }

        if (getParentFragment() instanceof ENZListeners.MapControllerListener) {
            mapControllerListener = (ENZListeners.MapControllerListener) getParentFragment();
        } else if (getHostActivity() instanceof ENZListeners.MapControllerListener) {
            mapControllerListener = (ENZListeners.MapControllerListener) getHostActivity();
        }

        if (getHostActivity() instanceof ENZListeners.DeepLinkListener) {
            deepLinkListener = (ENZListeners.DeepLinkListener) getHostActivity();
        }

        // The adapter has to exist before initLoader below, since the loader callbacks write to
        // it.
        adapter = new ENZTop10ItemAdapter(getHostActivity().getBaseContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

        // forceLoad is needed because Top10Loader does not override onStartLoading, so initLoader
        // alone would not run loadInBackground; id 0 is the loader that onEvent later looks up.
        getLoaderManager().initLoader(0, null, this).forceLoad();
        activityCreated = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means onEvent only runs while the fragment
        // is started, after onActivityCreated has created loader 0.
        mEventBus.register(this);
        // A page view is tracked on every start, including each time the fragment becomes visible
        // again.
        onTrackPageView();
    }

    @Override
    public void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // id and args are ignored; every loader this fragment creates runs the top-10 query.
        return new Top10Loader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The cursor can be null; then the marker step is skipped, the adapter gets null and
        // handleDeepLink returns at once.
        Cursor cursor = (Cursor) data;
        try {
            if (cursor != null) {
                // Build a map marker model for every row.
                List<ENZModel> markers = new ArrayList<ENZModel>();
                // Walks every row in cursor order; toModel returns null for an unknown type code,
                // so the list can hold null entries.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    markers.add(toModel(cursor));
                    cursor.moveToNext();
                }

                // Pass the markers off to the map.
                if (mapControllerListener != null) {
                    // Markers are passed first, then the NZ zoom level, a cleared location and
                    // finally onMapReady, so the map has its markers before the ready call.
                    mapControllerListener.onMarkersLoaded(markers);
                    mapControllerListener.onZoomChanged(ENZMapFragment.ZoomType.NZ, false);
                    mapControllerListener.onLocationChanged((Location)null);
                    mapControllerListener.onMapReady();
                }
            }
            // Handing over the cursor, even a null one, replaces whatever the list showed before.
            adapter.changeCursor(cursor);

            // Start handling the deep link.
            handleDeepLink(cursor);

        } catch (IllegalStateException e) {
            // An IllegalStateException from cursor access or the adapter swap is printed and
            // reported to Crashlytics instead of propagating out of the callback.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the list when the loader is reset.
        adapter.changeCursor(null);
    }

/////////////////////////
//EVENT BUS
////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ENZStaticContentUpdatedEvent event) {
        // onContentChanged makes a started loader load again, or marks a stopped one to reload
        // when it starts; the new cursor then flows through onLoadFinished.
        getLoaderManager().getLoader(0).onContentChanged();
    }

/////////////////////////
//TRACK PAGE VIEW
////////////////////////
    @Override
    public final void onTrackPageView() {
        // Each call builds a new breadcrumb that records the top-10 section's home page as a
        // section page and passes it to the shared tracker.
        ENZAnalyticsUtil.AnalyticsTracker tracker = ENZApplication.getAnalyticsTracker();
        ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
        breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.SECTION;
        breadcrumb.mSection = "top-10";
        breadcrumb.mPageName = "home";
        tracker.trackBreadcrumb(breadcrumb);
    }

/////////////////////////
//HANDLE DEEP LINK
////////////////////////
    private void handleDeepLink(Cursor cursor) {
        // With no cursor there are no rows to match, so onDeepLink is not called and the pending
        // link is left alone.
        if (cursor == null) return;
        // The cursor is moved only when a link is pending, and afterwards it rests on the matched
        // row or past the last row.
        if (deepLinkListener.getDeepLinkUrl() != null) {

            ENZModel model = null;
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                // The first row whose nameKey equals the link ignoring case wins; for example, a
                // link "Foo" matches a row with nameKey "foo".
                String nameKey = cursor.getString(cursor.getColumnIndex("nameKey"));
                if (nameKey.equalsIgnoreCase(deepLinkListener.getDeepLinkUrl())) {
                    model = toModel(cursor);
                    break;
                }
                cursor.moveToNext();
            }

            // onDeepLink runs whether or not a row matched, once for each cursor handled with a
            // link pending.
            deepLinkListener.onDeepLink();
            if (model != null) {
                // toModel wraps every known type in ENZMapObject, so a match navigates to the
                // wrapped intersection, region, listing or article.
                if (model instanceof ENZMapObject) {
                    navigationListener.navigateTo(((ENZMapObject) model).model, null);
                } else {
                    navigationListener.navigateTo(model, null);
                }
            }
        }
    }


/////////////////////////
//CURSOR LOADER
////////////////////////
    static public class Top10Loader extends AsyncTaskLoader {

        public Top10Loader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground() {
            // Four SELECTs joined by UNION, one per kind of entry: type 0 intersections, 1
            // regions, 2 listings and 3 articles, matching the switch in toModel. Each branch
            // returns the same eighteen columns in the same order and fills the ones it lacks with
            // empty strings. ORDER BY _id ASC keeps the entries in top-10 row order, which bindRow
            // shows as ranks 1, 2, 3 and so on. Region and article rows also need their article's
            // primaryAsset to match an enzasset row, and B supplies one asset url per article or
            // listing as firstImage.
            return ENZApplication.getDbHelper().getReadableDatabase().rawQuery(
                    new StringBuilder()
                            .append("SELECT enztop10destination._id as _id,enzintersection._id as itemId,enzarticle.altIntroText as summary,enzintersection.label as label, 0 as type,\"\" as parentRegion,enzintersection.latitude as latitude,enzintersection.longitude as longitude, \"\" as phone, \"\" as email, \"\" as websiteLink, \"\" as descriptionText, \"\" as priceLow, \"\" as isTour, \"\" as mapIcon, enzintersection.nameKey as nameKey, A.url as primaryAsset, B.firstAsset as firstImage")
                            .append(" FROM enztop10destination, enzintersection, enzarticle ")
                            .append(" LEFT OUTER JOIN enzasset A on A._id = enzarticle.primaryAsset ")
                            .append(" LEFT OUTER JOIN ")
                            .append(" (SELECT * FROM (SELECT enzasset.url as firstAsset, enzassetarticlejoin.article_id from enzasset, enzassetarticlejoin WHERE enzasset._id = enzassetarticlejoin.asset_id ORDER BY enzassetarticlejoin._id DESC) GROUP BY article_id)")
                            .append(" B ON B.article_id = enzarticle._id")
                            .append(" WHERE ")
                            .append("(enztop10destination.intersection = enzintersection._id AND enzintersection.content = enzarticle._id)")
                            .append(" UNION ")
                            .append("SELECT enztop10destination._id as _id,enzregion._id as itemId,enzarticle.altIntroText as summary, enzregion.label as label,1 as type,enzregion.parentRegion as parentRegion, enzregion.latitude as latitude,enzregion.longitude as longitude, \"\" as phone, \"\" as email, \"\" as websiteLink, \"\" as descriptionText, \"\" as priceLow, \"\" as isTour, \"\" as mapIcon, enzregion.nameKey as nameKey, A.url as primaryAsset, B.firstAsset as firstImage")
                            .append(" FROM enztop10destination, enzregion,enzarticle,enzasset ")
                            .append(" LEFT OUTER JOIN enzasset A on A._id = enzarticle.primaryAsset ")
                            .append(" LEFT OUTER JOIN")
                            .append(" (SELECT * FROM (SELECT enzasset.url as firstAsset, enzassetarticlejoin.article_id from enzasset, enzassetarticlejoin WHERE enzasset._id = enzassetarticlejoin.asset_id ORDER BY enzassetarticlejoin._id DESC)\nGROUP BY article_id) B ON B.article_id=enzarticle._id ")
                            .append(" WHERE ")
                            .append("(enztop10destination.region = enzregion._id AND enzregion.content = enzarticle._id AND enzarticle.primaryAsset = enzasset._id)")
                            .append(" UNION ")
                            .append("SELECT enztop10destination._id as _id,enzlisting._id as itemId,enzlisting.altIntroText as summary, enzlisting.label as label,2 as type, \"\" as parentRegion,enzlisting.latitude as latitude, enzlisting.longitude as longitude, enzlisting.phone, enzlisting.email, enzlisting.websiteLink, enzlisting.descriptionText, enzlisting.priceLow, enzlisting.isTour, enzlisting.mapIcon as mapIcon, enzlisting.nameKey as nameKey, A.url as primaryAsset, B.firstAsset as firstImage")
                            .append(" FROM enztop10destination, enzlisting")
                            .append(" LEFT OUTER JOIN enzasset A on A._id = enzlisting.primaryAsset ")
                            .append(" LEFT OUTER JOIN (SELECT * FROM (SELECT enzasset.url as firstAsset, enzassetlistingjoin.listing_id from enzasset, enzassetlistingjoin WHERE enzasset._id = enzassetlistingjoin.asset_id ORDER BY enzassetlistingjoin._id DESC)\nGROUP BY listing_id) B ON B.listing_id=enzlisting._id ")
                            .append(" WHERE ")
                            .append("(enztop10destination.listing = enzlisting._id)")
                            .append(" UNION ")
                            .append("SELECT enztop10destination._id as _id,enzarticle._id as itemId,enzarticle.altIntroText as summary, enzarticle.label as label,3 as type, \"\" as parentRegion,enzarticle.latitude as latitude, enzarticle.longitude as longitude, \"\" as phone, \"\" as email, \"\" as websiteLink, enzarticle.descriptionText, \"\" as priceLow, \"\" as isTour, enzarticle.mapIcon as mapIcon, enzarticle.nameKey as nameKey, A.url as primaryAsset, B.firstAsset as firstImage")
                            .append(" FROM enztop10destination, enzarticle, enzasset ")
                            .append(" LEFT OUTER JOIN enzasset A on A._id = enzarticle.primaryAsset")
                            .append(" LEFT OUTER JOIN")
                            .append(" (SELECT * FROM (SELECT enzasset.url as firstAsset, enzassetarticlejoin.article_id from enzasset, enzassetarticlejoin WHERE enzasset._id = enzassetarticlejoin.asset_id ORDER BY enzassetarticlejoin._id DESC)\nGROUP BY article_id) B ON B.article_id=enzarticle._id ")
                            .append(" WHERE ")
                            .append("(enztop10destination.article = enzarticle._id AND enzarticle.primaryAsset = enzasset._id)")
                            .append(" ORDER BY _id ASC")
                            .toString(), null
            );
        }
    }

    /**
     * Non-static, so its click handler can reach the fragment's navigation fields; the base
     * adapter is given RowWrapper and the top10_row layout for its rows.
     */
    class ENZTop10ItemAdapter extends JSACustomCursorRecyclerAdapter {

        public ENZTop10ItemAdapter(Context context) {
            super(RowWrapper.class, context, R.layout.top10_row);
        }

        @Override
        protected final void bindRow(JSACustomViewHolder viewHolder, Cursor cursor) {

            RowWrapper wrapper = (RowWrapper) viewHolder;
            // The rank comes from the cursor position, so the row at position 0 shows "1"; this
            // depends on the query's _id ordering.
            wrapper.mNumberTextView.setText(Integer.toString(cursor.getPosition() + 1));
            wrapper.mTitleTextView.getPaint().setSubpixelText(true);
            // The title shows the summary column, the item's alternative intro text, rather than
            // its label.
            wrapper.mTitleTextView.setText(cursor.getString(cursor.getColumnIndex("summary")));

            // Built again on each bind and captured by the click listener; it is null for an
            // unknown type code.
            final ENZModel model = toModel(cursor);
            final String itemId = cursor.getString(cursor.getColumnIndex("itemId"));
            final Integer typeCode = cursor.getInt(cursor.getColumnIndex("type"));
            String imageUrl;
            // firstImage is preferred and primaryAsset is the fallback; for example, a row with
            // firstImage null and primaryAsset "a.jpg" loads "a.jpg".
            if (cursor.getString(cursor.getColumnIndex("firstImage")) != null) {
                imageUrl = cursor.getString(cursor.getColumnIndex("firstImage"));
            } else {
                imageUrl = cursor.getString(cursor.getColumnIndex("primaryAsset"));
            }

            // The local asset URL for the same image is loaded as a thumbnail and shown until the
            // full image arrives.
            GlideApp.with(context)
                    .load(imageUrl)
                    .thumbnail(GlideApp.with(context).load(ENZImageUtil.getLocalAssetUrl(imageUrl)))
                    .into(wrapper.mItemImageView);

            // imageUrl is assigned in two branches, so it is not effectively final; this copy lets
            // the anonymous listener capture it.
            final String finalImageUrl = imageUrl;
            wrapper.setOnListItemClickListener(new JSACustomArrayRecyclerAdapter.OnListItemClickListener() {
                @Override
                public final void onItemClick(View itemView) {
                    // dualPane, navigationListener and transitionListener come from the base
                    // navigation fragment; in single pane the listener gets the id, the type code
                    // mapped through ENZModelType, the image URL and the image view.
                    if (dualPane) {
                        if (model instanceof ENZMapObject) {
                            navigationListener.navigateTo(((ENZMapObject)model).model, itemView.findViewById(R.id.item_imageview));
                        } else {
                            navigationListener.navigateTo(model, itemView.findViewById(R.id.item_imageview));
                        }
                    } else {
                        final ENZModelType type = ENZModelType.fromValue(typeCode);
                        transitionListener.onTransition(itemId, type, finalImageUrl, itemView.findViewById(R.id.item_imageview));
                    }
                }
            });
        }
    }

    /**
     * Reads the cursor's current row, which the caller positions. Types 0 to 3 give an
     * ENZMapObject that carries the row id and firstImage and wraps an intersection, region,
     * listing or article, and any other type gives null. Latitude, longitude and label are set on
     * the outer wrapper, not the inner model; for example, a type 2 row gives an ENZMapObject
     * wrapping an ENZListing with its contact fields copied.
     */
    private static ENZModel toModel(Cursor cursor) {
        Integer type = cursor.getInt(cursor.getColumnIndex("type"));
        String itemId = cursor.getString(cursor.getColumnIndex("itemId"));
        ENZMapObject mapObject = new ENZMapObject(itemId);
        // Unlike bindRow, there is no fallback to primaryAsset here, so imageUrl is null when
        // firstImage is.
        mapObject.imageUrl = cursor.getString(cursor.getColumnIndex("firstImage"));

        ENZModel model;
        switch (type) {
            case 0:
                mapObject.model = new ENZIntersection(itemId);
                model = mapObject;
                break;
            case 1:
                ENZRegion region = new ENZRegion(itemId);
                String parentRegion = cursor.getString(cursor.getColumnIndex("parentRegion"));
                // The parent is a bare region that holds only the id read from parentRegion.
                region.parentRegion = new ENZRegion(parentRegion);
                mapObject.model = region;
                model = mapObject;
                break;
            case 2:
                ENZListing listing = new ENZListing(itemId);
                listing.phone = cursor.getString(cursor.getColumnIndex("phone"));
                listing.email = cursor.getString(cursor.getColumnIndex("email"));
                listing.websiteLink = cursor.getString(cursor.getColumnIndex("websiteLink"));
                listing.descriptionText = cursor.getString(cursor.getColumnIndex("descriptionText"));
                listing.priceLow = cursor.getDouble(cursor.getColumnIndex("priceLow"));
                // isTour is true only when the column holds 1; any other value gives false.
                listing.isTour = (cursor.getInt(cursor.getColumnIndex("isTour")) == 1);
                listing.mapIcon = cursor.getString(cursor.getColumnIndex("mapIcon"));
                mapObject.model = listing;
                model = mapObject;
                break;
            case 3:
                ENZArticle article = new ENZArticle(itemId);
                article.descriptionText = cursor.getString(cursor.getColumnIndex("descriptionText"));
                article.mapIcon = cursor.getString(cursor.getColumnIndex("mapIcon"));
                mapObject.model = article;
                model = mapObject;
                break;
            default:
                model = null;
        }

        if (model == null) {
            return null;
        }
        // Set after the switch so that all four types share one code path for coordinates and
        // label.
        model.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        model.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        model.label = cursor.getString(cursor.getColumnIndex("label"));
        return model;
    }

    /**
     * Holds one row's three views; the constructor binds them right away, so bindRow can use them
     * without any lookup.
     */
    static class RowWrapper extends JSACustomViewHolder {
        @Bind(R.id.item_imageview) ImageView mItemImageView;
        @Bind(R.id.title_textview) TextView mTitleTextView;
        @Bind(R.id.number_textview) TextView mNumberTextView;

        public RowWrapper(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no members; onActivityCreated looks for it on the parent fragment and then on the host
     * activity.
     */
    public interface FragmentListener {
    }

}
