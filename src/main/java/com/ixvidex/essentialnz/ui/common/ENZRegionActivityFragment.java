/*
 * Shows one region: its photo gallery, title, HTML summary, a read-more link, share buttons and an
 * add/remove-from-trip toggle. newInstance puts the region in the arguments, and onCreateView
 * inflates the layout and binds the views. onActivityCreated then loads the region by id through
 * the data hub, off the UI thread, and fills the views on the main thread. Links inside the
 * summary come back to onInternalClick, which opens a matching in-app article or falls back to a
 * web view intent. onDestroyView unsubscribes pending loads, unbinds the views and clears the
 * region so that a recreated view loads it again.
 */
package com.ixvidex.essentialnz.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.utils.ENZHtmlUtil;
import com.ixvidex.essentialnz.utils.ENZIntentUtil;
import com.ixvidex.essentialnz.utils.ENZTextUtil;
import com.ixvidex.essentialnz.utils.ENZUtil;
import com.ixvidex.essentialnz.widget.ENZPhotoPager;

import javax.inject.Inject;

import nz.co.meldavia.android.util.JSAIntentUtil;
import nz.co.jallavia.android.pool.JRXSubscriptionPool;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ENZRegionActivityFragment extends ENZBaseNavigationFragment implements ENZHtmlUtil.OnInternalClickListener{

    @Bind(R.id.photo_pager)
    ENZPhotoPager mPhotoPager;
    @Bind(R.id.title_textview)
    TextView mTitleTextView;
    @Bind(R.id.summary_textview)
    TextView mSummaryTextView;
    @Bind(R.id.read_more)
    TextView mReadMore;
    @Bind(R.id.add_trip_button)
    CheckedTextView mAddToTripTextView;
    @Bind(R.id.facebook_share_button)
    ImageButton mFacebookShareButton;
    @Bind(R.id.twitter_share_button)
    ImageButton mTwitterShareButton;
    @Inject
    ENZDataHub mDataHub;
    @Inject
    ENZApplicationModel mApplicationModel;
    /**
     * Null until the load callback assigns it, and reset to null in onDestroyView.
     */
    ENZRegion region;
    /**
     * Holds every Rx subscription this fragment starts, so onDestroyView can cancel them all at
     * once.
     */
    private final JRXSubscriptionPool subscriptions = new JRXSubscriptionPool();
    private boolean activityCreated;
    /**
     * Keeps track of whether the region is in the trip.
     */
    boolean inTrip = false;
    /**
     * Picked in onActivityCreated, with the parent fragment taking precedence over the host
     * activity; the share buttons call it.
     */
    FragmentListener listener;

    /**
     * Only the id of this parceled region is read later; the full region is fetched again from the
     * data hub.
     */
    public static ENZRegionActivityFragment newInstance(ENZRegion region) {
        ENZRegionActivityFragment fragment = new ENZRegionActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable("region", region);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.itinerary_fragment, container, false);
        // Must run before anything reads the @Bind fields, since they are only assigned here
        // through the generated view binder.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checking the parent fragment first lets a nested fragment handle sharing before the
        // activity does.
        if (getParentFragment() instanceof FragmentListener) {
            listener = (FragmentListener) getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            listener = (FragmentListener) getHostActivity();
        }
        activityCreated = true;
        // The load runs only while region is null, which holds on first creation and again after
        // onDestroyView resets it.
        if (region == null) {
            final String id = ((ENZRegion) getArguments().getParcelable("region")).id;
            // subscribeOn moves the lookup onto the io scheduler, and observeOn delivers the
            // result on the main thread, where the views can be touched.
            subscriptions.subscribe(mDataHub.getRegion(id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                    , new Action1<ENZRegion>() {
                        @Override
                        public void call(ENZRegion object) {
                            // The result can arrive after the fragment has been detached; without
                            // this check, getActivity and the host would be used while unattached.
                            if (isAdded()) {
                                region = object;
                                // A missing region is logged as a non-fatal exception, and the
                                // user is sent to the home screen.
                                if (region == null) {
                                    Crashlytics.logException(new ENZUtil.ENZObjectNotFoundException("Region not found: " + id));
                                    ENZIntentUtil.openHomeActivity(getActivity(), dualPane);
                                } else {
                                    trackPage(region);
                                    // The host title is set only outside dual-pane mode.
                                    if (!dualPane) {
                                        getHostActivity().setTitle(region.getLabel());
                                    }
                                    // inTrip is seeded from the user model before
                                    // updateTripButton, so the button's first state
                                    // matches the stored trip.
                                    inTrip = mApplicationModel.mUserModel.containsTripItem(region.content);
                                    updateTripButton();
                                    mPhotoPager.setAssets(region.getGalleryAssets(), region.getFirstAsset());
                                    mTitleTextView.setText(region.getLabel());
                                    mSummaryTextView.setText(Html.fromHtml(region.getDescriptionText()));
                                    mSummaryTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                    // Passing this fragment as the internal-click listener routes
                                    // internal links in the summary back to onInternalClick.
                                    ENZHtmlUtil.applyLinkHandling(mSummaryTextView, new ENZHtmlUtil.LinkHijackOnClickListener(getHostActivity(), ENZRegionActivityFragment.this));
                                    String pageName = region.getLabel();
                                    // The region label fills the placeholder of the
                                    // find_out_more_about_s resource.
                                    String title = String.format(getHostActivity().getString(R.string.find_out_more_about_s), pageName);
                                    mReadMore.setText(ENZTextUtil.appendLinkIcon(title, getActivity()));
                                    mReadMore.setOnClickListener(readMoreListener);
                                    mFacebookShareButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            listener.shareOnFacebook(region);
                                        }
                                    });
                                    mTwitterShareButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            listener.shareOnTwitter(region);
                                        }
                                    });
                                    // Example: with inTrip false, a tap adds the content, flips
                                    // inTrip to true, shows the remove text with the button
                                    // checked, and tracks a model view. The next tap removes the
                                    // content and tracks nothing.
                                    mAddToTripTextView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!inTrip) {
                                                mDataHub.addToTrip(region.content);
                                            } else {
                                                mDataHub.removeFromTrip(region.content);
                                            }
                                            inTrip = !inTrip;
                                            updateTripButton();
                                            if (inTrip) {
                                                // Track the event
                                                ENZApplication.getAnalyticsTracker().trackModelView(region.content);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On a load error, the fragment goes home only if it is still
                            // attached.
                            Log.e("ENZRegionActivityFragme", throwable.toString());
                            if (isAdded()) {
                                ENZIntentUtil.openHomeActivity(getActivity(), dualPane);
                            }
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the region is usually still null because loading is asynchronous, so
        // trackPage does nothing; the load callback tracks the page instead. Later starts track it
        // again.
        trackPage(region);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing before unbinding stops a pending callback from writing to views whose
        // fields have just been nulled.
        subscriptions.unsubscribeAll();
        ButterKnife.unbind(this);
        region = null;
    }

    /**
     * Text and checked state both come from inTrip, so inTrip must be updated before this call; it
     * needs the bound views.
     */
    protected final void updateTripButton() {
        mAddToTripTextView.setText(inTrip ? R.string.remove_from_trip : R.string.add_to_trip);
        mAddToTripTextView.setChecked(inTrip);
    }

    /**
     * Records a breadcrumb whose page type is TOPIC_HUB and whose subsection is the region's
     * nameKey; a null region is ignored.
     */
    static void trackPage(ENZRegion region) {
        if (region != null) {
            ENZAnalyticsUtil.AnalyticsTracker gaTracker = ENZApplication.getAnalyticsTracker();
            ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
            breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.TOPIC_HUB;
            breadcrumb.mSubSection = region.nameKey;
            gaTracker.trackBreadcrumb(breadcrumb);
        }
    }

    /**
     * Reads region at click time; the listener is attached only after the region has loaded.
     */
    View.OnClickListener readMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getHostActivity().startActivity(JSAIntentUtil.createViewIntent(region.getAbsoluteUrl()));
        }
    };

    /**
     * Resolves an internal link path to an article through the data hub. A null result opens the
     * path under a fixed web host in a view intent, while a found article is handed to the base
     * class's navigationListener.
     */
    @Override
    public final void onInternalClick(final String path) {
        // Because subscribeOn applies to the source whatever its position in the chain, the lookup
        // still runs on io and results are still observed on the main thread.
        subscriptions.subscribe(mDataHub.getArticleByBaseUrl(path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()), new Action1<ENZArticle>() {
            @Override
            public void call(ENZArticle articleModel) {
                if (articleModel == null) {
                    //Nothing found to launch in-app
                    Intent internalURLIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.destination.example" + path));
                    getHostActivity().startActivity(internalURLIntent);
                } else {
                    navigationListener.navigateTo(articleModel, null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only logged; no navigation happens.
                Log.e("ENZRegionActivityFragme", throwable.toString());
            }
        });
    }
    /**
     * Implemented by the parent fragment or host activity to carry out sharing of the shown
     * region.
     */
    public interface FragmentListener {
        void shareOnTwitter(ENZModel child);

        void shareOnFacebook(ENZModel child);
    }
}
