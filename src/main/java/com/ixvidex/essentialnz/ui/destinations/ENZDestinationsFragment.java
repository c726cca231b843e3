/*
 * Shows destination regions in a list that is grouped under sticky island headers, and feeds the
 * same rows to a map controller as markers. A background loader runs one SQLite query.
 * onLoadFinished turns each cursor row into a map object, hands the cursor to the adapter, and
 * then resolves any pending deep link to a region. Listeners are taken from the parent fragment
 * first and from the host activity second. The EventBus subscription lasts from onStart to onStop,
 * and a static-content update event reruns the query.
 */
package com.ixvidex.essentialnz.ui.destinations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.signature.ObjectKey;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.event.ENZStaticContentUpdatedEvent;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;
import com.ixvidex.essentialnz.ui.common.ENZMapObject;
import com.ixvidex.essentialnz.utils.ENZAssetUtils;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.GlideApp;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomCursorRecyclerAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ENZDestinationsFragment extends ENZBaseNavigationFragment implements
                                                                       LoaderManager.LoaderCallbacks<Cursor> {
    
    /**
     * Set in onActivityCreated. It stays null when neither the parent fragment nor the host
     * activity implements the interface, and then no marker data is passed on.
     */
    private ENZListeners.MapControllerListener mMapController;
    private FragmentListener      mFragmentListener;
    private boolean               mActivityCreated;
    /**
     * Taken from the host activity only.
     */
    private ENZListeners.DeepLinkListener      mDeepLinkListener;
    
    /**
     * Declares no methods. A parent or host that implements it is only recorded in
     * mFragmentListener.
     */
    public interface FragmentListener {

    }
    
    /**
     * Filled by ButterKnife in onCreateView and cleared in onDestroyView.
     */
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    
    @Inject EventBus                 mEventBus;
    @Inject ENZApplicationModel      mApplicationModel;
    
    /**
     * Created in onActivityCreated, so loader callbacks depend on that having run.
     */
    private         ENZDestinationsAdapter mAdapter;
    
    public static ENZDestinationsFragment newInstance() {

        return new ENZDestinationsFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.destinations_fragment, container, false);
        ButterKnife.bind(this, v);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        
        // The parent fragment is checked before the host activity, so a parent that implements the
        // interface takes precedence.
        if (getParentFragment() instanceof FragmentListener) {
            mFragmentListener = (FragmentListener)getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            mFragmentListener = (FragmentListener)getHostActivity();
        }

        if (getParentFragment() instanceof ENZListeners.MapControllerListener) {
            mMapController = (ENZListeners.MapControllerListener)getParentFragment();
        } else if (getHostActivity() instanceof ENZListeners.MapControllerListener) {
            mMapController = (ENZListeners.MapControllerListener)getHostActivity();
        }
        
        if (getHostActivity() instanceof ENZListeners.DeepLinkListener) {
            mDeepLinkListener = (ENZListeners.DeepLinkListener)getHostActivity();
        }
        
        mAdapter = new ENZDestinationsAdapter( getHostActivity() );
        
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        mRecyclerView.setAdapter(mAdapter);
        JSADimensionUtil.dpToPx(5f, getHostActivity());
        // The decoration asks the adapter for a header id at each position and draws a new header
        // wherever that id changes.
        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(decoration);
        // sticky headers must be recalculated whenever the adapter data changes
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                decoration.invalidateHeaders();
            }
        });

        // DestinationsLoader does not override onStartLoading, so initLoader alone would not start
        // the query; forceLoad runs the first load.
        getLoaderManager().initLoader(0, null, this).forceLoad();
        
        mActivityCreated = true;
    }
    
    @Override
    public void onStart() {

        super.onStart();
        // Events are received only between onStart and onStop, which pairs with the unregister
        // call in onStop.
        mEventBus.register(this);
        
        // A section breadcrumb for the destinations home page is recorded on every start.
        ENZAnalyticsUtil.AnalyticsTracker analytics = ENZApplication.getAnalyticsTracker();
        ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
        breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.SECTION;
        breadcrumb.mSection = "destinations";
        breadcrumb.mPageName = "home";
        analytics.trackBreadcrumb(breadcrumb);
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
    public void onDestroyView() {

        super.onDestroyView();
        ButterKnife.unbind(this);
    }
    
    @Subscribe
    public void onEvent(ENZStaticContentUpdatedEvent event) {

        // Loader id 0 matches initLoader. While the loader is started this reruns the query;
        // otherwise the change is noted and picked up on the next start.
        getLoaderManager().getLoader(0).onContentChanged();
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new DestinationsLoader(getActivity());
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null cursor skips the markers but is still passed to the adapter and to the deep-link
        // lookup, both of which accept null.
        if (data != null) {
            List<ENZMapObject> mapObjects = new ArrayList<>();

            // On an empty cursor, isAfterLast is true right away, so an empty marker list is still
            // sent to the controller.
            data.moveToFirst();

            while (!data.isAfterLast()) {
                ENZMapObject map = new ENZMapObject();

                map.label = data.getString(data.getColumnIndex("label"));
                map.id = data.getString(data.getColumnIndex("regionId"));

                map.latitude = data.getDouble(data.getColumnIndex("latitude"));
                map.longitude = data.getDouble(data.getColumnIndex("longitude"));
                // The image source prefers the asset from the join table and falls back to the
                // article's primary asset url when that is null.
                map.imageUrl = data.getString(data.getColumnIndex("firstAsset"));
                if (map.imageUrl == null)
                    map.imageUrl = data.getString(data.getColumnIndex("url"));

                map.model = new ENZRegion(map.id);

                mapObjects.add(map);
                data.moveToNext();
            }

            // The controller is called in this order each time: it gets the markers, then the NZ
            // zoom, then a null location, and finally the map-ready signal.
            if (mMapController != null) {
                mMapController.onMarkersLoaded(mapObjects);
                mMapController.onZoomChanged(ENZMapFragment.ZoomType.NZ, false);
                mMapController.onLocationChanged((Location)null);
                mMapController.onMapReady();
            }
        }

        mAdapter.changeCursor(data);
        // This runs after the adapter has the cursor and moves the shared cursor's position. The
        // adapter repositions the cursor before each read, so this does not disturb it.
        selectDeepLinkRegion(data);
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        mAdapter.changeCursor(null);
    }
    
    /**
     * Scans the rows in order for the first nameKey that equals the deep-link url, ignoring case.
     * For example, the url "otago" matches a row whose nameKey is "Otago". onDeepLink is called
     * whether or not a match is found, so the link is consumed either way. Navigation happens only
     * when a regionId was found.
     */
    private void selectDeepLinkRegion(Cursor cursor) {

        if (cursor == null || mDeepLinkListener.getDeepLinkUrl() == null)
            return;
        
        String regionId = null;

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String nameKey = cursor.getString(cursor.getColumnIndex("nameKey"));
            if (nameKey.equalsIgnoreCase(mDeepLinkListener.getDeepLinkUrl())) {
                regionId = cursor.getString(cursor.getColumnIndex("regionId"));
                break;
            }
            cursor.moveToNext();
        }
        
        mDeepLinkListener.onDeepLink();

        if (regionId != null) {
            navigationListener.navigateTo((ENZModel) new ENZRegion(regionId), (View) null);
        }
    }
    
    /**
     * Runs the destinations query off the main thread and returns the open cursor to
     * onLoadFinished.
     */
    public static class DestinationsLoader extends AsyncTaskLoader<Cursor> {

        public DestinationsLoader(Context context) {

            super(context);
        }

        @Override
        public Cursor loadInBackground() {

            SQLiteDatabase db = ENZApplication.getDbHelper().getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            // The columns are aliased to the names that onLoadFinished and the adapter read:
            // regionId, url, firstAsset, island, parentLabel, nameKey and tagDescription.
            sb.append("SELECT enzparentregion._id,enzparentregion.island,enzregion._id as regionId,enzregion.label,parentLabel,enzregion.latitude,enzregion.longitude,enzarticle.tagDescription,A.url,B.firstAsset,enzregion.nameKey");
            sb.append(" FROM ").append("enzparentregion,enzregion,enzarticle ");
            // The outer joins keep articles that have no primary asset or no joined asset, and url
            // or firstAsset is null for them.
            sb.append("LEFT OUTER JOIN enzasset A ON A._id = enzarticle.primaryAsset ");
            sb.append("LEFT OUTER JOIN ");
            sb.append(" (SELECT * FROM ");
            // The rows are sorted by join-row id, newest first, and then grouped so that each
            // article contributes a single firstAsset.
            sb.append("(SELECT enzasset.url as firstAsset,enzassetarticlejoin.article_id from enzasset,enzassetarticlejoin WHERE enzasset._id=enzassetarticlejoin.asset_id ORDER BY enzassetarticlejoin._id DESC)");
            sb.append(" GROUP BY article_id) ");
            sb.append("B ON B.article_id=enzarticle._id");
            sb.append(" WHERE ");
            // Each parent-region row is paired with its region and that region's content article.
            // A region listed under several parent regions therefore appears once for each.
            sb.append("(enzparentregion.region = enzregion._id AND enzarticle._id = enzregion.content)");
            // This order is the list order, and it is the order in which header ids are compared.
            // Consecutive rows with the same island share one header.
            sb.append(" ORDER BY enzparentregion._id ASC");
            return db.rawQuery(sb.toString(), null);
        }
    }
    
    /**
     * The holder binds its views in the constructor, so the fields can be used as soon as the
     * adapter creates it.
     */
    static class DestinationRowWrapper extends JSACustomViewHolder {

        @Bind(R.id.item_imageview) ImageView assetImageView;
        @Bind(R.id.title_textview) TextView  titleTextView;
        @Bind(R.id.map_imageview) ImageView mapImageView;

        public DestinationRowWrapper(View row) {

            super(row);
            ButterKnife.bind(this, row);
        }


    }
    
    static class HeaderRowWrapper extends JSACustomViewHolder {

        @Bind(R.id.header_textview) TextView text;

        public HeaderRowWrapper(View row) {

            super(row);
            ButterKnife.bind(this, row);
        }
    }
    
    /**
     * The base class creates DestinationRowWrapper rows from destination_row, and the headers come
     * from the island and parentLabel columns of the same cursor.
     */
    class ENZDestinationsAdapter extends JSACustomCursorRecyclerAdapter implements StickyRecyclerHeadersAdapter<HeaderRowWrapper> {

        /**
         * A single span instance styles the label part of every row's title.
         */
        private final JSATypefaceTextAppearanceSpan mLabelSpan;
        /**
         * A single builder is reused for every bind and cleared at the start of each one.
         */
        private final SpannableStringBuilder mHeaderText = new SpannableStringBuilder();

        @Override
        protected final void recycleRow(JSACustomViewHolder treeItemWrapper) {

            final DestinationRowWrapper wrapper = (DestinationRowWrapper) treeItemWrapper;
            super.recycleRow(wrapper);
            if (wrapper != null) {
                if (wrapper.assetImageView != null) {
                    // Both the drawable and the bitmap are cleared so a recycled row does not show
                    // the previous region's images while the new ones load.
                    wrapper.assetImageView.setImageDrawable(null);
                    wrapper.assetImageView.setImageBitmap(null);
                }
                if (wrapper.mapImageView != null) {
                    wrapper.mapImageView.setImageDrawable(null);
                    wrapper.mapImageView.setImageBitmap(null);
                }
            }
        }

        @Override
        protected final void bindRow(JSACustomViewHolder treeItemWrapper, Cursor c) {

            final DestinationRowWrapper wrapper = (DestinationRowWrapper)treeItemWrapper;
            mHeaderText.clear();
            
            String label = c.getString(c.getColumnIndex("label"));
            mHeaderText.append(label);
            // The span covers exactly the label characters. For example, the label "Otago" gets
            // the span over 0–5, and the newline and description that follow stay unstyled.
            mHeaderText.setSpan( mLabelSpan, 0, label.length(), 33 );
            
            mHeaderText.append("\n");
            
            String desc = c.getString(c.getColumnIndex("tagDescription"));
            mHeaderText.append(desc);
            
            wrapper.titleTextView.setText(mHeaderText);
            
            // This uses the same firstAsset-then-url fallback as onLoadFinished, so the list image
            // matches the marker image.
            String url = c.getString(c.getColumnIndex("firstAsset"));
            if (url == null)
                url = c.getString(c.getColumnIndex("url"));
            
            // These final copies are captured by the click listener built below.
            final String regionId = c.getString(c.getColumnIndex("regionId"));
            final String imageUrl = url;
            // The local asset version of the url is loaded as a thumbnail and shown until the full
            // image arrives.
            GlideApp.with(context)
                    .load(url)
                    .thumbnail(GlideApp.with(context).load(ENZImageUtil.getLocalAssetUrl(url)))
                    .into(wrapper.assetImageView);
            
            String assetPath = ENZAssetUtils.getAssetPath(context, new ENZRegion(regionId), true);
            
            // The signature ties the cached map image to the map signature name, so a new name
            // makes Glide load the map again instead of reusing the cached one.
            GlideApp.with(ENZDestinationsFragment.this)
                    .load(ENZImageUtil.getMapAssetUrl(assetPath))
                    .signature(new ObjectKey(ENZImageUtil.getMapSignatureName(context)))
                    .fitCenter()
                    .into(wrapper.mapImageView);
            
            // The listener is replaced on every bind, so a recycled row always acts on the
            // regionId it currently shows.
            wrapper.getRow().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    
                    // In dual-pane mode the row navigates straight to the region. Otherwise it
                    // starts a transition that uses the row's image view and the chosen image url.
                    if (ENZDestinationsFragment.this.dualPane) {
                        navigationListener.navigateTo((ENZModel) new ENZRegion(regionId), (View) null);
                    } else {
                        transitionListener.onTransition(regionId, imageUrl, v.findViewById(R.id.item_imageview));
                    }
                }
            });
        }
        
        public ENZDestinationsAdapter(Context context) {

            // The base adapter is given the holder class and the row layout it should use to
            // create rows.
            super(DestinationRowWrapper.class, context, R.layout.destination_row);
    
            this.mLabelSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Large_H1H2H4_Archer);
        }

        //StickyRecyclerHeadersAdapter
        @Override
        public long getHeaderId(int position) {
            // The header id is the row's island value. For example, island values 1, 1, 2 produce
            // headers above positions 0 and 2.
            final Cursor cursor = this.cursor;
            cursor.moveToPosition(position);
            return cursor.getLong(cursor.getColumnIndex("island"));
        }

        @Override
        public final HeaderRowWrapper onCreateHeaderViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.destination_header_row, parent, false);
            return new HeaderRowWrapper(view);
        }

        @Override
        public final void onBindHeaderViewHolder(HeaderRowWrapper holder, int position) {

            final Cursor cursor = this.cursor;
            // The header text is the parentLabel of the row at the given position.
            cursor.moveToPosition(position);

            holder.text.setText(cursor.getString(cursor.getColumnIndex("parentLabel")));
        }
    }
}
