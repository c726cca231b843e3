/*
 * Shows one article: a preview image first, then the full article with gallery, text, author or
 * region line, region links, location and a trip toggle. newInstance or newInstanceForId store the
 * article or its id, and a preview image url, in the arguments. onCreateView binds the views, and
 * onActivityCreated picks the share listener and starts the preview image load. Only when that
 * load finishes or fails does the fragment resume the postponed enter transition and, if no
 * article is held, call loadArticle, whose result on the main thread fills the views and swaps the
 * progress bar for the content. Rx subscriptions share one pool that onDestroyView cancels, and
 * the event bus registration lasts from onResume to onPause.
 */
package com.ixvidex.essentialnz.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.event.ENZUserLocationSetEvent;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseContentFragment;
import com.ixvidex.essentialnz.utils.ENZHtmlUtil;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.ENZIntentUtil;
import com.ixvidex.essentialnz.utils.ENZTextUtil;
import com.ixvidex.essentialnz.utils.ENZUtil;
import com.ixvidex.essentialnz.utils.GlideApp;
import com.ixvidex.essentialnz.widget.ENZFontTextView;
import com.ixvidex.essentialnz.widget.ENZPhotoPager;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.widget.JSAFontTextView;
import nz.co.jallavia.android.pool.JRXSubscriptionPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ENZArticleFragment extends ENZBaseContentFragment implements ENZHtmlUtil.OnInternalClickListener {

    /**
     * Null until loadArticle delivers a result and reset to null in onDestroyView; populateViews
     * and trackBreadcrumb do nothing while it is null.
     */
    private ENZArticle mArticle;

    /**
     * Collects every data hub subscription so onDestroyView can cancel them all in one call.
     */
    private final JRXSubscriptionPool mSubscriptionPool = new JRXSubscriptionPool();

    @Bind(R.id.photo_pager)
    public ENZPhotoPager mPhotoPager;

    @Bind(R.id.title_textview)
    TextView mTitleTextView;

    @Bind(R.id.parent_textview)
    TextView mParentTextView;

    @Bind(R.id.summary_textview)
    TextView mSummaryTextView;

    @Bind(R.id.open_map_textview)
    JSAFontTextView mOpenMapTextView;

    @Bind(R.id.location_layout)
    RelativeLayout mLocationLayout;

    @Bind(R.id.description_textview)
    ENZFontTextView mDescriptionTextView;

    @Bind(R.id.region_box_one)
    TextView mRegionBoxOne;

    @Bind(R.id.region_box_two)
    TextView mRegionBoxTwo;

    @Bind(R.id.add_trip_button)
    CheckedTextView mAddToTripTextView;

    @Bind(R.id.see_activities_nearby_textview)
    TextView mNearbyActivitiesTextView;

    @Bind(R.id.article_loading_progressbar)
    View mArticleLoadingProgressBar;

    @Bind(R.id.content_layout)
    View mArticleContentLayout;

    @Inject
    ENZApplicationModel mApplicationModel;

    @Inject
    EventBus mEventBus;

    @Inject
    ENZDataHub mDataHub;

    /**
     * Set at the end of onActivityCreated; until then location events are ignored.
     */
    private boolean mViewReady;

    /**
     * Receives share requests; it is the parent fragment if that implements FragmentListener,
     * otherwise the host activity if that does, and stays null if neither does.
     */
    private FragmentListener mListener;

    public interface FragmentListener {

        void shareOnTwitter(ENZModel model);

        void shareOnFacebook(ENZModel model);
    }

    /**
     * Only the article's id is read back later, to fetch it again through loadArticle; no
     * image_url is stored, so getString returns null for it in onActivityCreated.
     */
    public static ENZArticleFragment newInstance(ENZArticle article) {

        ENZArticleFragment articleFragment = new ENZArticleFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("article", article);
        articleFragment.setArguments(arguments);

        return articleFragment;
    }

    /**
     * The id is what loadArticle fetches, and previewUrl is the image shown before the article
     * arrives.
     */
    public static ENZArticleFragment newInstanceForId(String id, String previewUrl) {

        ENZArticleFragment articleFragment = new ENZArticleFragment();

        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        arguments.putString("image_url", previewUrl);
        articleFragment.setArguments(arguments);

        return articleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.article_fragment, container, false);

        // Fills the annotated view fields through the view binder; they are null until this runs.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The parent fragment is chosen over the host activity when both implement
        // FragmentListener.
        if (getParentFragment() instanceof FragmentListener) {
            mListener = (FragmentListener)getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            mListener = (FragmentListener)getHostActivity();
        }

        // These two listeners are inherited from the base content fragment, as this class declares
        // neither.
        mOpenMapTextView.setOnClickListener(directionsClickListener);
        mNearbyActivitiesTextView.setOnClickListener(nearbyClickListener);

        mOpenMapTextView.setText(ENZTextUtil.appendLinkIcon(getString(R.string.open_in_google_maps), getHostActivity()));

        // The preview view has no bound field, so it is found directly; its transition name lets
        // an activity transition match it as the shared element named previewImage.
        final ImageView previewImage = (ImageView)getView().findViewById(R.id.preview_imageview);
        ViewCompat.setTransitionName(previewImage, "previewImage");

        final String imageUrl = getArguments().getString("image_url");

        // dontAnimate stops Glide's fade-in, and a second request for the url from
        // ENZImageUtil.getLocalAssetUrl acts as the thumbnail until the main image is ready.
        GlideApp.with(this)
                .load(imageUrl)
                .dontAnimate()
                .listener(new RequestListener() {
                    // Returning false lets Glide still set the image on the view. The article load
                    // starts here, not directly in onActivityCreated, so it begins only after the
                    // preview has a result.
                    @Override
                    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                        // resume the postponed enter transition once the preview is about to draw
                        previewImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {

                                // The listener removes itself so the postponed transition is
                                // started once; returning true lets the current frame draw.
                                if (previewImage != null) {
                                    previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                                // The cast is made only when the context is an Activity, so a
                                // detached fragment with no context skips it.
                                if (getContext() instanceof Activity) {
                                    ActivityCompat.startPostponedEnterTransition((Activity)getContext());
                                }
                                return true;
                            }
                        });

                        // Loads only while no article is held; the article argument is used just
                        // for its id, and the id argument is the fallback.
                        if (mArticle == null) {
                            if (getArguments().containsKey("article")) {
                                loadArticle(((ENZArticle)getArguments().getParcelable("article")).id);
                            } else if (getArguments().containsKey("id")) {
                                loadArticle(getArguments().getString("id"));
                            }
                        }
                        return false;
                    }

                    // A failed preview load takes the same steps as a successful one, so a missing
                    // image still starts the transition and the article load.
                    @Override
                    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {

                        previewImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {

                                if (previewImage != null) {
                                    previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                                if (getContext() instanceof Activity) {
                                    ActivityCompat.startPostponedEnterTransition((Activity)getContext());
                                }
                                return true;
                            }
                        });

                        if (mArticle == null) {
                            if (getArguments().containsKey("article")) {
                                loadArticle(((ENZArticle)getArguments().getParcelable("article")).id);
                            } else if (getArguments().containsKey("id")) {
                                loadArticle(getArguments().getString("id"));
                            }
                        }
                        return false;
                    }
                })
                .thumbnail(GlideApp.with(this).load(ENZImageUtil.getLocalAssetUrl(imageUrl)))
                .into(previewImage);

        // From here on onEvent may update the distance.
        mViewReady = true;
    }

    @Override
    public void onStart() {

        super.onStart();

        // On a first start mArticle is still null, so the breadcrumb for that view is sent from
        // loadArticle instead.
        trackBreadcrumb(mArticle);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Cancels pending data hub calls before the views are unbound, so their callbacks do not
        // reach cleared view fields.
        mSubscriptionPool.unsubscribeAll();

        // Clearing the article as well means a rebuilt view loads it again from the image
        // callbacks.
        ButterKnife.unbind(this);
        mArticle = null;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Location events arrive only while resumed, and onEvent runs on the main thread.
        mEventBus.register(this);
    }

    @Override
    public void onPause() {

        super.onPause();
        mEventBus.unregister(this);
    }

    /**
     * Redraws from the held article; does nothing when none is held.
     */
    protected final void repopulateViews() {

        populateViews();
    }

    /**
     * Does nothing until an article is loaded. It can run twice, from repopulateViews
     * and from loadArticle, and each run sets the same content again.
     */
    private void populateViews() {

        if (mArticle != null) {

            mPhotoPager.setAssets(mArticle.getGalleryAssets(), mArticle.getFirstAsset());

            mTitleTextView.setText(mArticle.getLabel());

            mSummaryTextView.getPaint().setSubpixelText(true);
            mSummaryTextView.setText(Html.fromHtml(mArticle.getDescriptionText()));

            // The parent line shows the author when there is one, otherwise the region with a tap
            // that opens it; with neither it is hidden.
            if (mArticle.author == null) {
                if (mArticle.region == null) {
                    mParentTextView.setVisibility(View.GONE);
                } else {
                    mParentTextView.setText(ENZTextUtil.createInLabel(getHostActivity(), mArticle.region.getLabel()));
                    mParentTextView.setOnClickListener(mRegionClickListener);
                }
            } else {
                mParentTextView.setText(String.format(getHostActivity().getString(R.string.by_s), mArticle.author));
            }

            mDescriptionTextView.getPaint().setSubpixelText(true);
            // The tag handler lets Html render unordered list tags; applyLinkHandling gets this
            // fragment as its OnInternalClickListener, so internal link taps reach
            // onInternalClick.
            mDescriptionTextView.setText(Html.fromHtml(mArticle.contentString, null, new ENZHtmlUtil.UnorderedListTagHandler()));
            mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            ENZHtmlUtil.applyLinkHandling(mDescriptionTextView, new ENZHtmlUtil.LinkHijackOnClickListener(getHostActivity(), this));

            if (mArticle.region != null) {
                String regionLabel = mArticle.region.getLabel();
                Spannable sb = new SpannableString(String.format(getHostActivity().getString(R.string.find_out_more_about_s), regionLabel));
                // The bold span covers the last regionLabel.length() characters, which is the
                // region name when the format text ends with it: for 'Find out more about Otago',
                // 25 characters, with label 'Otago', the span runs from 20 to 25.
                sb.setSpan(new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Small_Internal_Links_Bold), sb.length() - regionLabel.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Both boxes show the same text and use the same listener, which opens the region.
                mRegionBoxOne.setText(sb);
                mRegionBoxTwo.setText(sb);
                mRegionBoxOne.setVisibility(View.VISIBLE);
                mRegionBoxTwo.setVisibility(View.VISIBLE);
                mRegionBoxOne.setOnClickListener(mRegionClickListener);
                mRegionBoxTwo.setOnClickListener(mRegionClickListener);
            }

            // The location block is shown only when hasLocation() is true. Otherwise it keeps its
            // layout visibility.
            if (mArticle.hasLocation()) {
                setLocationText(mArticle.physicalAddress);
                updateMap();
                mLocationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Whether the article is in the user's trip; read from the user model after loading and
     * flipped by onAddTripClick.
     */
    private boolean mInTrip = false;

    /**
     * Shows mInTrip as both the label and the checked state; it must be called after each change
     * to mInTrip.
     */
    protected final void updateTripButton() {

        mAddToTripTextView.setText(mInTrip ? R.string.remove_from_trip : R.string.add_to_trip);
        mAddToTripTextView.setChecked(mInTrip);
    }

    @OnClick(R.id.facebook_share_button)
    public void onFacebookShareButtonClick() {

        mListener.shareOnFacebook(mArticle);
    }

    @OnClick(R.id.twitter_share_button)
    public void onTwitterShareButtonClick() {

        mListener.shareOnTwitter(mArticle);
    }

    @OnClick(R.id.add_trip_button)
    public void onAddTripClick() {

        // The data hub is updated first, then the flag flips and the button redraws; only
        // additions are reported to analytics.
        if (!mInTrip) {
            mDataHub.addToTrip(mArticle);
        } else {
            mDataHub.removeFromTrip(mArticle);
        }

        mInTrip = !mInTrip;

        updateTripButton();

        if (mInTrip) {

            ENZApplication.getAnalyticsTracker().trackAddToTrip(mArticle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ENZUserLocationSetEvent event) {

        // Events that arrive before onActivityCreated has finished are ignored; showDistance comes
        // from the base class.
        if (mViewReady) {
            showDistance(mApplicationModel.lastLocation);
        }
    }

    @Override
    public final ENZPhysicalObject getPhysicalObject() {

        // Null until the article has loaded.
        return mArticle;
    }

    /**
     * Opens the article's region through the base class navigation listener; it is attached only
     * to views shown when a region exists.
     */
    private View.OnClickListener mRegionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            ENZArticleFragment.this.navigationListener.navigateTo(ENZArticleFragment.this.mArticle.region, null);
        }
    };

    /**
     * Records a feature page with the article's nameKey as sub-sub-section, and the region's
     * nameKey as sub-section when there is a region; a null article records nothing.
     */
    private static void trackBreadcrumb(ENZArticle article) {

        if (article != null) {

            ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
            breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.FEATURE;
            breadcrumb.mSubSubSection = article.nameKey;

            if (article.region != null) {
                breadcrumb.mSubSection = article.region.nameKey;
            }

            ENZApplication.getAnalyticsTracker().trackBreadcrumb(breadcrumb);
        }
    }

    /**
     * A link click looks up a local article whose baseUrl is the link. Lookup errors are only
     * logged.
     */
    @Override
    public final void onInternalClick(final String link) {

        // The lookup runs on an io thread and its result is handled on the main thread; the pool
        // lets onDestroyView cancel it.
        mSubscriptionPool.subscribe(mDataHub.getArticleByBaseUrl(link)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()),
                new Action1() {
                    @Override
                    public void call(Object o) {

                        // A null result means there is no local article with that baseUrl.
                        ENZArticle linkedArticle = (ENZArticle)o;

                        if (linkedArticle == null) {

                            // not a local article, open it on the website instead
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.travel-guide.example" + link));
                            // The link is appended to the fixed site address unchanged, so a link
                            // such as /places/x opens that path on the site.
                            ENZArticleFragment.this.getHostActivity().startActivity(intent);
                        } else {

                            // A local article opens in the app through the base class navigation
                            // listener.
                            ENZArticleFragment.this.navigationListener.navigateTo(linkedArticle, null);
                        }
                    }
                },
                new Action1() {
                    @Override
                    public void call(Object o) {

                        Log.e("ENZArticleFragment", ((Throwable)o).toString());
                    }
                });
    }

    /**
     * Fetches the article on an io thread and handles it on the main thread; results that arrive
     * after the fragment is detached are dropped.
     */
    private void loadArticle(@NonNull final String articleId) {

        mSubscriptionPool.subscribe(mDataHub.getArticle(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
                new Action1() {
                    @Override
                    public void call(Object o) {

                        final ENZArticle article = (ENZArticle)o;

                        // getActivity is null once the fragment is removed, so both the article
                        // and not-found paths need the fragment to be added.
                        if (isAdded()) {

                            ENZArticleFragment.this.mArticle = article;
                            // A null result counts as not found: it is reported to Crashlytics and
                            // the home screen opens.
                            if (ENZArticleFragment.this.mArticle == null) {

                                Crashlytics.logException(new ENZUtil.ENZObjectNotFoundException("Article not found: " + articleId));
                                ENZIntentUtil.openHomeActivity(getActivity(), dualPane);
                            } else {

                                trackBreadcrumb(article);

                                if (!dualPane) {
                                    getHostActivity().setTitle(ENZArticleFragment.this.mArticle.getLabel());
                                }

                                startCompass();

                                // The trip state is read before populateViews so the button shows
                                // it as soon as the content appears.
                                mInTrip = ENZArticleFragment.this.mApplicationModel.mUserModel.containsTripItem(ENZArticleFragment.this.mArticle);
                                updateTripButton();

                                populateViews();
                                // The views are filled first, so the progress bar hides only once
                                // the content is ready to show.
                                mArticleLoadingProgressBar.setVisibility(View.GONE);
                                mArticleContentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new Action1() {
                    @Override
                    public void call(Object o) {

                        Log.e("ENZArticleFragment", ((Throwable)o).toString());

                        // A failed load leaves the user on the home screen, as a missing article does.
                        if (isAdded()) {
                            ENZIntentUtil.openHomeActivity(getActivity(), dualPane);
                        }
                    }
                });
    }
}
