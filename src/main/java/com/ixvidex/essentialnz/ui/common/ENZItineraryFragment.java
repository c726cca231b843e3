/*
 * Shows one itinerary: its photo gallery, title, HTML summary, an add-to-trip toggle, share
 * buttons and a link to the web page. newInstance stores the itinerary in the arguments, but only
 * its id is used: onActivityCreated finds the views, then loads the full itinerary from the data
 * hub on an IO thread and wires up all the views once the result arrives on the main thread. Every
 * subscription goes into one pool, which onDestroyView cancels together with the loaded itinerary.
 * Links inside the summary come back through onInternalClick, which opens a matching article in
 * the app or the web page.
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

import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.utils.ENZHtmlUtil;
import com.ixvidex.essentialnz.utils.ENZIntentUtil;
import com.ixvidex.essentialnz.utils.ENZTextUtil;
import com.ixvidex.essentialnz.utils.ENZUtil;
import com.ixvidex.essentialnz.widget.ENZPhotoPager;

import javax.inject.Inject;

import nz.co.jallavia.android.pool.JRXSubscriptionPool;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ENZItineraryFragment extends ENZBaseNavigationFragment implements ENZHtmlUtil.OnInternalClickListener {
    /**
     * Holds the load and the article lookups so onDestroyView can cancel them all at once.
     */
    private final JRXSubscriptionPool subscriptionPool = new JRXSubscriptionPool();
    @Inject
    ENZApplicationModel mApplicationModel;
    @Inject
    ENZDataHub mDataHub;
    FragmentListener listener;
    ENZPhotoPager photoPager;
    TextView titleTextView;
    TextView summaryTextView;
    TextView readMoreTextView;
    CheckedTextView addTripButton;
    ImageButton facebookShareButton, twitterShareButton;
    private boolean viewsReady;
    ENZItinerary itinerary;
    /**
     * Mirrors whether the itinerary is in the user's trip; set from the user model on load and
     * flipped by each tap on the trip button.
     */
    boolean inTrip = false;
    /**
     * Callers must build the fragment this way, because onActivityCreated reads the "itinerary"
     * argument and fails without it.
     */
    public static ENZItineraryFragment newInstance(ENZItinerary itinerary) {
        final ENZItineraryFragment fragment = new ENZItineraryFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("itinerary", itinerary);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.itinerary_fragment, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A parent fragment that implements the listener wins over the host activity; if neither
        // does, listener stays null and the share buttons cannot be used.
        if (getParentFragment() instanceof FragmentListener) {
            listener = (FragmentListener) getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            listener = (FragmentListener) getHostActivity();
        }

        titleTextView = (TextView) getView().findViewById(R.id.title_textview);
        summaryTextView = (TextView) getView().findViewById(R.id.summary_textview);
        photoPager = (ENZPhotoPager) getView().findViewById(R.id.photo_pager);
        addTripButton = (CheckedTextView) getView().findViewById(R.id.add_trip_button);
        readMoreTextView = (TextView) getView().findViewById(R.id.read_more);
        facebookShareButton = (ImageButton) getView().findViewById(R.id.facebook_share_button);
        twitterShareButton = (ImageButton) getView().findViewById(R.id.twitter_share_button);

        this.viewsReady = true;

        // onDestroyView sets itinerary back to null, so a recreated view loads the data again.
        if(itinerary == null){
            // Only the id is taken from the argument; the labels, assets and description shown
            // come from the data hub's copy.
            final String id = ((ENZItinerary) getArguments().getParcelable("itinerary")).id;

            // subscribeOn runs the lookup on the IO scheduler and observeOn delivers the result on
            // the main thread, where touching the views is allowed.
            subscriptionPool.subscribe(
                    mDataHub.getItinerary(id).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()),
                    new Action1() {

                        @Override
                        public void call(final Object itinerary) {
                            // The result can arrive after the fragment is detached; the views and
                            // the activity are then not used.
                            if (!isAdded())
                                return;
                            ENZItineraryFragment.this.itinerary = (ENZItinerary) itinerary;
                            // A missing itinerary is logged as an exception and the user is sent
                            // to the home screen.
                            if(ENZItineraryFragment.this.itinerary == null){
                                Crashlytics.logException(new ENZUtil.ENZObjectNotFoundException("Itinerary not found: " + id));
                                ENZIntentUtil.openHomeActivity(getActivity(),dualPane);
                            }else {
                                trackItineraryView(ENZItineraryFragment.this.itinerary);
                                // In dual-pane layout the activity title is left as it is.
                                if (!dualPane)
                                    getHostActivity().setTitle(ENZItineraryFragment.this.itinerary.getLabel());

                                inTrip = mApplicationModel.mUserModel.containsTripItem(ENZItineraryFragment.this.itinerary);
                                updateTripButton();

                                // Views get content and listeners only here, so the buttons do
                                // nothing until the itinerary has loaded.
                                photoPager.setAssets(ENZItineraryFragment.this.itinerary.getGalleryAssets(), ENZItineraryFragment.this.itinerary.getFirstAsset());
                                titleTextView.setText(ENZItineraryFragment.this.itinerary.getLabel());
                                summaryTextView.setText(Html.fromHtml(ENZItineraryFragment.this.itinerary.getDescriptionText()));
                                summaryTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                ENZHtmlUtil.applyLinkHandling(summaryTextView, new ENZHtmlUtil.LinkHijackOnClickListener(getHostActivity(), ENZItineraryFragment.this));

                                readMoreTextView.setText(ENZTextUtil.appendLinkIcon(getString(R.string.view_this_trip), getActivity()));
                                readMoreTextView.setOnClickListener(viewOnWebClickListener);
                                facebookShareButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.shareOnFacebook(ENZItineraryFragment.this.itinerary);
                                    }
                                });
                                twitterShareButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.shareOnTwitter(ENZItineraryFragment.this.itinerary);
                                    }
                                });
                                // The data hub is updated before inTrip flips: when inTrip was
                                // false the item is added, then inTrip becomes true and the button
                                // shows the remove text. Analytics records only additions, not
                                // removals.
                                final View.OnClickListener addTripListener = new View.OnClickListener() {
                                    public void onClick(final View v) {
                                        if (!inTrip) {
                                            mDataHub.addToTrip(ENZItineraryFragment.this.itinerary);
                                        } else {
                                            mDataHub.removeFromTrip(ENZItineraryFragment.this.itinerary);
                                        }

                                        inTrip = !inTrip;

                                        updateTripButton();

                                        if (inTrip)
                                            ENZApplication.getAnalyticsTracker().trackAddToTrip(ENZItineraryFragment.this.itinerary);
                                    }
                                };
                                addTripButton.setOnClickListener(addTripListener);
                            }
                        }
                    },
                    new Action1() {
                        // A failed load is logged and, if the fragment is still attached, the user
                        // is sent home.
                        public void call(final Object throwable) {
                            Log.e("ENZItineraryFragment", throwable.toString());
                            if (isAdded())
                                ENZIntentUtil.openHomeActivity(getActivity(), dualPane);
                        }
                    }
            );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The itinerary is usually still null on the first start, since it loads after
        // onActivityCreated; the load callback records that view instead, and later starts record
        // a return visit.
        trackItineraryView(itinerary);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops pending callbacks from writing into views that no longer exist.
        subscriptionPool.unsubscribeAll();
        itinerary = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs addTripButton, which is only found in onActivityCreated; text and checked state both
     * follow inTrip.
     */
    protected final void updateTripButton() {
        if (inTrip) {
            addTripButton.setText(R.string.remove_from_trip);
        } else {
            addTripButton.setText(R.string.add_to_trip);
        }
        addTripButton.setChecked(inTrip);
    }

    View.OnClickListener viewOnWebClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String construction = "?cid=app_%s#itinerary";
            String queryParams = String.format(construction, itinerary.nameKey);

            final Uri uri = Uri.parse("http://www.tourism-guide.example" + itinerary.baseUrl + queryParams);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getHostActivity().startActivity(intent);

        }
    };

    /**
     * Static and null-safe, so onStart can call it before the load finishes; records an itinerary
     * page breadcrumb keyed by nameKey.
     */
    static void trackItineraryView(ENZItinerary itinerary){
        if(itinerary != null) {
            final ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
            breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.ITINERARY;
            breadcrumb.mSubSubSection = itinerary.nameKey;

            ENZApplication.getAnalyticsTracker().trackBreadcrumb(breadcrumb);
        }
    }

    @Override
    public final void onInternalClick(final String url) {
        // The link's path is looked up as an article base URL: a match opens the article in the
        // app through the navigation listener, and no match opens the same path on the website in
        // a browser. Lookup errors are only logged.
        subscriptionPool.subscribe(
                mDataHub.getArticleByBaseUrl(url).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()),
                new Action1() {

                    @Override
                    public void call(final Object article) {
                        final ENZArticle a = (ENZArticle) article;
                        if (a == null) {
                            final Uri uri = Uri.parse("http://www.tourism-guide.example" + url);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            getHostActivity().startActivity(intent);
                        } else {
                            navigationListener.navigateTo(a, null);
                        }
                    }
                },
                new Action1() {
                    public void call(final Object throwable) {
                        Log.e("ENZItineraryFragment", throwable.toString());
                    }
                }
        );
    }
    /**
     * Receives the share button taps, passing the loaded itinerary.
     */
    public interface FragmentListener {
        void shareOnTwitter(ENZModel object);

        void shareOnFacebook(ENZModel object);
    }
}
