/*
 * Shows the iSite listings of one region in a RecyclerView, under a tappable header naming the
 * region. newInstance stores the region in the arguments, and onActivityCreated finds listeners on
 * the parent fragment or host activity. It then builds a merge adapter holding the header view
 * followed by a row adapter over listings, and subscribes to the data hub for the full region.
 * When the region arrives on the main thread, it feeds the map listener, sets the header and
 * replaces listings. Rows open a map, dial a number or navigate, and onDestroyView drops the
 * subscription before unbinding views.
 */
package com.ixvidex.essentialnz.ui.isite;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.ENZMapUtil;
import com.ixvidex.essentialnz.utils.ENZTextUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSAIntentUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayRecyclerAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomViewHolder;
import nz.co.meldavia.android.widget.adapter.JSAMergeRecyclerAdapter;
import nz.co.meldavia.android.widget.adapter.decorator.JSADividerDecoration;
import nz.co.jallavia.android.pool.JRXSubscriptionPool;

import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment for displaying a list of Isites within a region
 */
public class ENZIsiteFragment extends ENZBaseNavigationFragment implements ENZListeners.TrackPageViewEventListener {
    private static final String EXTRA_REGION = "extra_region";

    /**
     * Set true once the views and adapters exist in onActivityCreated; the region callback checks
     * it before touching any view.
     */
    boolean ready;
    private FragmentListener listener;
    /**
     * The region callback calls this without a null check, so the parent fragment or host activity
     * must implement MapControllerListener.
     */
    ENZListeners.MapControllerListener mapListener;

    public interface FragmentListener {
    }

    @Inject
    ENZDataHub mDataHub;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Refilled in place by the region callback, and read by position when a row is clicked.
     */
    List<ENZListing> listings = new ArrayList<>();
    JSAMergeRecyclerAdapter<IsiteAdapter> mergeAdapter;
    private IsiteAdapter listingAdapter;
    /**
     * Holds null until the data hub delivers the full region, which then replaces it.
     */
    ENZRegion region;
    /**
     * Holds the data hub subscription so that onDestroyView can cancel it.
     */
    private final JRXSubscriptionPool subscriptions = new JRXSubscriptionPool();

    /**
     * Inflated apart from the root layout and handed to the merge adapter as its first item.
     */
    private View headerView;

    /**
     * Looked up by id inside headerView, because ButterKnife.bind only covers the root layout.
     */
    TextView headerText;

    /**
     * Only the region's id is read later; the full region is loaded again from the data hub.
     */
    public static ENZIsiteFragment newInstance(ENZRegion region) {
        ENZIsiteFragment fragment = new ENZIsiteFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REGION, region);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headerView = inflater.inflate(R.layout.isite_header, container, false);
        headerText = (TextView) ButterKnife.findById(headerView, R.id.parent_textview);
        View rootView = inflater.inflate(R.layout.isite_fragment, container, false);
        // Fills mRecyclerView, which onActivityCreated needs to be set.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A listener on the parent fragment wins over one on the host activity.
        if (getParentFragment() instanceof FragmentListener) {
            listener = (FragmentListener) getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            listener = (FragmentListener) getHostActivity();
        }

        if (getParentFragment() instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) getParentFragment();
        } else if (getHostActivity() instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) getHostActivity();
        }

        mergeAdapter = new JSAMergeRecyclerAdapter<>(getActivity());
        listingAdapter = new IsiteAdapter(getHostActivity(), listings);
        // The header is added before the row adapter, so it takes position 0 and the listings
        // follow it.
        mergeAdapter.addView(headerView);
        mergeAdapter.addAdapter(listingAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        // The divider orientation is taken from the layout manager, so dividers match the list
        // direction.
        JSADividerDecoration decoration = new JSADividerDecoration(mRecyclerView.getContext(), manager.getOrientation());
        mRecyclerView.addItemDecoration(decoration);

        mRecyclerView.setAdapter(mergeAdapter);

        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates to whatever region is loaded at click time.
                navigationListener.navigateTo(region, null);
            }
        });

        ready = true;

        // This assumes the fragment was built by newInstance; without those arguments
        // getParcelable yields null and reading id throws.
        String id = ((ENZRegion) getArguments().getParcelable(EXTRA_REGION)).id;
        // The region is loaded on the IO scheduler and delivered on the main thread, so the
        // callbacks may touch views.
        subscriptions.subscribe(mDataHub.getRegion(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                new Action1<ENZRegion>() {
                    @Override
                    public void call(ENZRegion region) {
                        ENZIsiteFragment.this.region = region;
                        // The map is fed before the isAdded check, so markers, zoom and the ready
                        // signal reach it even when the view is gone.
                        mapListener.onMarkersLoaded(ENZIsiteFragment.this.region.getListings());
                        mapListener.onZoomChanged(ENZMapFragment.ZoomType.MARKERS, true);
                        mapListener.onLocationChanged((Location) null);
                        mapListener.onMapReady();
                        // Stops here if the fragment is detached or its views were never set up.
                        if (!isAdded() || !ready) {
                            return;
                        }

                        Spannable title = ENZTextUtil.createInLabel(getHostActivity(), ENZIsiteFragment.this.region.getLabel());
                        // An empty in-label hides the header rather than showing a blank row.
                        if (TextUtils.isEmpty(title)) {
                            headerText.setVisibility(View.GONE);
                        } else {
                            headerText.setText(title);
                            headerText.setVisibility(View.VISIBLE);
                        }
                        // Clearing first makes each emission replace the list instead of appending
                        // to it.
                        listings.clear();

                        listings.addAll(ENZIsiteFragment.this.region.getListings());
                        // The merge adapter is notified instead of listingAdapter, so the header
                        // and the rows refresh together.
                        mergeAdapter.notifyDataSetChanged();

                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // Load errors are only logged, and the list keeps whatever it showed
                        // before.
                        Log.e("ENZIsiteFragment", error.toString());
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page view is tracked on every start, so coming back to the fragment counts again.
        onTrackPageView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing before unbinding means a late region callback cannot run against views
        // that ButterKnife has cleared.
        subscriptions.unsubscribeAll();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ENZApplication.isDebugMode()) {
            JSALogUtil.logCaller();
        }
    }

    @Override
    public final void onTrackPageView() {
        ENZAnalyticsUtil.AnalyticsTracker tracker = ENZApplication.getAnalyticsTracker();
        ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
        // Sends the page as a listing page with the sub-subsection "isite".
        breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.LISTING;
        breadcrumb.mSubSubSection = "isite";
        tracker.trackBreadcrumb(breadcrumb);
    }

    /**
     * Row adapter that builds IsiteWrapper holders from isite_row and fills each one from a
     * listing.
     */
    class IsiteAdapter extends JSACustomArrayRecyclerAdapter {

        private final JSATypefaceTextAppearanceSpan tinySpan;

        public IsiteAdapter(Context context, List<? extends ENZListing> items) {
            super(IsiteWrapper.class, context, R.layout.isite_row, items);
            // Built once per adapter and reused on every row's call text.
            tinySpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Tiny_Body);
        }

        @Override
        public final void bindRow(JSACustomViewHolder viewHolder, final int position) {
            IsiteWrapper holder = (IsiteWrapper) viewHolder;
            final ENZListing listing = (ENZListing) getItem(position);
            holder.addressTextView.setText(listing.physicalAddress);
            holder.addressTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ENZMapUtil.openMap(context, listing.latitude, listing.longitude, listing.getLabel());
                }
            });
            // A null phone leaves only the prefix text.
            SpannableString callUs = new SpannableString(context.getString(R.string.call_us_on_) + (listing.phone != null ? listing.phone : ""));
            // The span covers characters 0 to 11, so the prefix plus the phone must be at least 11
            // characters long. That styled range gets the tiny body appearance, and the rest keeps
            // the row's own style.
            callUs.setSpan(tinySpan, 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.callUsTextView.setText(callUs);
            holder.callUsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping does nothing when the listing has no phone; otherwise it opens the
                    // dialer and records the tap.
                    if (listing.phone != null) {
                        context.startActivity(JSAIntentUtil.createDialIntent(listing.phone));
                        ENZApplication.getAnalyticsTracker().trackISitePhone(listing);
                    }
                }
            });
            holder.getRow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the fragment's listings at the position captured when the row was
                    // bound, not the adapter's getItem.
                    ENZListing listing = listings.get(position);
                    navigationListener.navigateTo(listing, null);
                }
            });
        }
    }

    /**
     * View holder whose two text view fields are filled by its ButterKnife view binder.
     */
    static class IsiteWrapper extends JSACustomViewHolder {
        @Bind(R.id.address_textview)
        TextView addressTextView;
        @Bind(R.id.phone_textview)
        TextView callUsTextView;

        public IsiteWrapper(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }
}
