/*
 * Shows one listing's detail screen. A factory stores either a parcelled listing or an id plus
 * image URL in the arguments, and onCreateView and onActivityCreated look up the views. The
 * preview image load, whether it succeeds or fails, starts the postponed enter transition and
 * fetches the listing from the data hub by id. The fetched listing is kept in a field that
 * bindListing, the click listeners, share buttons and breadcrumb tracking all read. Subscriptions
 * live in one pool cleared with the view, and event bus registration follows onStart and onStop.
 */
package com.ixvidex.essentialnz.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseContentFragment;
import com.ixvidex.essentialnz.utils.ENZHtmlUtil;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.ENZIntentUtil;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.ENZTextUtil;
import com.ixvidex.essentialnz.utils.ENZUtil;
import com.ixvidex.essentialnz.utils.GlideApp;
import com.ixvidex.essentialnz.widget.ENZFacilitiesFeaturesView;
import com.ixvidex.essentialnz.widget.ENZLanguagesSupportedView;
import com.ixvidex.essentialnz.widget.ENZMonthsView;
import com.ixvidex.essentialnz.widget.ENZPhotoPager;
import com.ixvidex.essentialnz.widget.ObservableScrollView;

import java.util.Arrays;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSAIntentUtil;
import nz.co.meldavia.android.util.JSAStringUtil;
import nz.co.jallavia.android.pool.JRXSubscriptionPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ENZListingFragment extends ENZBaseContentFragment implements ENZHtmlUtil.OnInternalClickListener,
        ObservableScrollView.Callbacks {

    /**
     * View references are filled in two steps: the layout containers in onCreateView and the rest
     * in onActivityCreated, so none of the later ones may be used before onActivityCreated
     * finishes.
     */
    private TextView titleTextView;
    private TextView parentTextView;
    private TextView summaryTextView;
    private CheckedTextView addTripButton;
    private TextView priceTextView;
    private TextView freeEntryTextView;
    private TextView openMapTextView;
    private TextView seeActivitiesNearbyTextView;
    private TextView descriptionTextView;
    private Button phoneButton;
    private Button emailButton;
    private Button websiteButton;
    private TextView facebookLinkTextView;
    private TextView youtubeLinkTextView;
    private TextView twitterLinkTextView;
    private ImageView qualmarkRewardImageView;
    private ImageView tripAdvisorImageView;
    private TextView reviewCountTextView;

    private ImageButton facebookShareButton;
    private ImageButton twitterShareButton;

    private TextView businessHoursTextView;
    private View businessHoursDivider;
    private View monthsDivider;
    private ENZMonthsView monthsView;
    private ENZFacilitiesFeaturesView facilitiesFeaturesView;
    private TextView monthsHeaderTextView;
    private TextView proximityTextView;
    private TextView airportTextView;
    private TextView busTextView;
    private TextView townTextView;
    private View proximityDivider;
    private ENZLanguagesSupportedView languagesSupportedView;
    private View contentLayout;
    private View priceLayout;
    private View contactDetailsLayout;
    private View priceDetailsLayout;
    private View detailsLayout;
    private View locationLayout;
    private TextView freephoneTextView;
    private View stickyContactLayout;
    private View placeholderView;

    private ObservableScrollView scrollView;
    private ENZPhotoPager photoPager;

    /**
     * Set true only at the end of onActivityCreated, so location events arriving before then are
     * ignored and showDistance never runs on views that are not yet found.
     */
    private boolean viewReady;

    /**
     * Taken from the parent fragment first, then the host activity; stays null if neither
     * implements FragmentListener.
     */
    private FragmentListener listener;
    private ENZListeners.MapControllerListener mapControllerListener;
    /**
     * Null until loadListing delivers a result, and cleared again in onDestroyView; bindListing,
     * every click listener and getPhysicalObject read it, so a tap always acts on whichever
     * listing is current.
     */
    ENZListing listing;
    @Inject
    ENZApplicationModel mApplicationModel;
    @Inject
    ENZDataHub mDataHub;
    @Inject
    EventBus mEventBus;

    /**
     * Holds the listing and article lookups; onDestroyView unsubscribes all of them so no callback
     * reaches a destroyed view.
     */
    private final JRXSubscriptionPool subscriptionPool = new JRXSubscriptionPool();

    /**
     * Tracks whether the listing is in the user's trip; seeded from the user model when the
     * listing loads and flipped by the add-trip button.
     */
    private boolean inTrip = false;

    /**
     * Stores the whole listing under "listing", but loadListingIfNeeded only reads its id and
     * fetches a fresh copy; no image URL is stored, so the preview load in onActivityCreated gets
     * a null URL.
     */
    public static ENZListingFragment newInstance(final ENZListing listing) {
        final ENZListingFragment f = new ENZListingFragment();
        final Bundle args = new Bundle();
        args.putParcelable("listing", listing);
        f.setArguments(args);
        return f;
    }

    /**
     * Stores the id under "extra_id" and the optional preview image URL under "extra_image_url";
     * these literal keys must match the ones read in onActivityCreated and loadListingIfNeeded.
     */
    public static ENZListingFragment newInstance(@NonNull String id, @Nullable String image_url) {
        final ENZListingFragment f = new ENZListingFragment();
        final Bundle args = new Bundle();
        String EXTRA_ID = "extra_id";
        args.putString(EXTRA_ID, id);
        String EXTRA_IMAGE_URL = "extra_image_url";
        args.putString(EXTRA_IMAGE_URL, image_url);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the containers needed for scrolling and the sticky contact bar are looked up here;
        // every other view waits for onActivityCreated.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.listing_fragment, container, false);
        scrollView = rootView.findViewById(R.id.scrollview);
        scrollView.setCallbacks(this);
        contentLayout = rootView.findViewById(R.id.content_layout);
        priceLayout = rootView.findViewById(R.id.price_layout);
        priceDetailsLayout = rootView.findViewById(R.id.price_details_layout);
        detailsLayout = rootView.findViewById(R.id.details_layout);
        locationLayout = rootView.findViewById(R.id.location_layout);
        stickyContactLayout = rootView.findViewById(R.id.sticky_contact_layout);
        placeholderView = rootView.findViewById(R.id.placeholder);
        // Re-runs the sticky bar placement after every layout pass, so its offset is right before
        // any scroll happens and again whenever the content changes height.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(scrollView.getScrollY());
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A parent fragment wins over the host activity for both listeners, so a fragment nested
        // inside another screen reports to that screen.
        if(getParentFragment() instanceof FragmentListener) {
            listener = (FragmentListener) getParentFragment();
        } else if(getHostActivity() instanceof FragmentListener) {
            listener = (FragmentListener) getHostActivity();
        }
        if(getParentFragment() instanceof ENZListeners.MapControllerListener) {
            mapControllerListener = (ENZListeners.MapControllerListener) getParentFragment();
        } else if(getHostActivity() instanceof ENZListeners.MapControllerListener) {
            mapControllerListener = (ENZListeners.MapControllerListener) getHostActivity();
        }

        titleTextView = getView().findViewById(R.id.title_textview);
        parentTextView = getView().findViewById(R.id.parent_textview);
        summaryTextView = getView().findViewById(R.id.summary_textview);
        addTripButton = getView().findViewById(R.id.add_trip_button);
        priceTextView = getView().findViewById(R.id.price_textview);
        freeEntryTextView = getView().findViewById(R.id.free_entry_textview);
        emailButton = getView().findViewById(R.id.email_button);
        websiteButton = getView().findViewById(R.id.website_button);
        qualmarkRewardImageView = getView().findViewById(R.id.qualmark_reward_imageview);
        tripAdvisorImageView = getView().findViewById(R.id.trip_advisor_imageview);
        reviewCountTextView = getView().findViewById(R.id.review_count_textview);
        phoneButton = getView().findViewById(R.id.phone_button);
        photoPager = getView().findViewById(R.id.photo_pager);
        openMapTextView = getView().findViewById(R.id.open_map_textview);
        seeActivitiesNearbyTextView = getView().findViewById(R.id.see_activities_nearby_textview);
        descriptionTextView = getView().findViewById(R.id.description_textview);

        facebookShareButton = getView().findViewById(R.id.facebook_share_button);
        twitterShareButton = getView().findViewById(R.id.twitter_share_button);

        businessHoursTextView = getView().findViewById(R.id.business_hours_textview);
        businessHoursDivider = getView().findViewById(R.id.business_hours_divider);
        monthsDivider = getView().findViewById(R.id.months_divider);
        monthsView = getView().findViewById(R.id.months_view);
        facilitiesFeaturesView = getView().findViewById(R.id.facilities_features_view);
        monthsHeaderTextView = getView().findViewById(R.id.months_header_textview);
        airportTextView = getView().findViewById(R.id.airport_textview);
        busTextView = getView().findViewById(R.id.bus_textview);
        townTextView = getView().findViewById(R.id.town_textview);
        proximityTextView = getView().findViewById(R.id.proximity_textview);
        proximityDivider = getView().findViewById(R.id.proximity_divider);
        contactDetailsLayout = getView().findViewById(R.id.contact_details_layout);
        freephoneTextView = getView().findViewById(R.id.freephone_textview);
        facebookLinkTextView = getView().findViewById(R.id.facebook_link_textview);
        youtubeLinkTextView = getView().findViewById(R.id.youtube_link_textview);
        twitterLinkTextView = getView().findViewById(R.id.twitter_link_textview);
        languagesSupportedView = getView().findViewById(R.id.languages_supported);

        // bind tap events
        openMapTextView.setOnClickListener(directionsClickListener);
        // Map directions, nearby activities and the review count are wired once here, while the
        // contact buttons are wired later in bindListing, and only when the listing has the
        // matching value.
        seeActivitiesNearbyTextView.setOnClickListener(nearbyClickListener);
        reviewCountTextView.setOnClickListener(tripAdvisorClickListener);

        openMapTextView.setText(ENZTextUtil.appendLinkIcon(getString(R.string.open_in_google_maps), getHostActivity()));
        facebookLinkTextView.setText(ENZTextUtil.appendLinkIcon(getString(R.string.facebook), getHostActivity()));
        youtubeLinkTextView.setText(ENZTextUtil.appendLinkIcon(getString(R.string.youtube), getHostActivity()));
        twitterLinkTextView.setText(ENZTextUtil.appendLinkIcon(getString(R.string.twitter), getHostActivity()));

        // load preview image, then continue the postponed transition and load the listing
        final ImageView previewImageView = getView().findViewById(R.id.preview_imageview);
        // Null when the fragment came from the listing factory.
        String imageUrl = getArguments().getString("extra_image_url");
        // Both listener callbacks do the same two things, so the transition resumes and the
        // listing loads whether or not the image arrives; returning false lets Glide still deliver
        // the result or error to the image view.
        GlideApp.with(this)
                .load(imageUrl)
                .dontAnimate()
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        scheduleStartPostponedTransition(previewImageView);
                        loadListingIfNeeded();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        scheduleStartPostponedTransition(previewImageView);
                        loadListingIfNeeded();
                        return false;
                    }
                })
                .thumbnail(GlideApp.with(this)
                        .load(ENZImageUtil.getLocalAssetUrl(imageUrl)))
                .into(previewImageView);

        viewReady = true;
    }

    /**
     * Defers starting the postponed enter transition until the shared element is about to draw, so
     * the transition animates from a laid-out image.
     */
    private void scheduleStartPostponedTransition(final View sharedElement) {
        sharedElement.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (sharedElement != null) {
                    // Removes itself so the transition start runs once, not on every later frame.
                    sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Only an Activity context can start the postponed transition; with any other
                // context this step is skipped.
                if (getContext() instanceof Activity) {
                    ActivityCompat.startPostponedEnterTransition((Activity) getContext());
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * Guarded by listing == null so a listing that is already bound is not fetched again. The
     * parcelled listing's id is preferred over the "extra_id" key; if neither key is present
     * nothing loads and the screen stays empty.
     */
    private void loadListingIfNeeded() {
        // Load listing if necessary
        if (listing == null) {
            if (getArguments().containsKey("listing")) {
                ENZListing read_listing = getArguments().getParcelable("listing");
                loadListing(read_listing.id);
            } else if (getArguments().containsKey("extra_id")) {
                loadListing(getArguments().getString("extra_id"));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so location events only arrive while the fragment is
        // started.
        mEventBus.register(this);
        // On the first start the listing has not loaded yet and nothing is tracked; loadListing
        // tracks it when the result arrives, and later restarts track it here.
        trackBreadcrumb(listing);
    }

    @Override
    public void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listing with the view means a recreated view passes the listing == null
        // check in loadListingIfNeeded and reloads from the data hub.
        subscriptionPool.unsubscribeAll();
        listing = null;
    }

    /**
     * Lets subclasses rebind the current listing; does nothing when no listing is loaded.
     */
    protected final void rebindListing() {
        bindListing();
    }

    /**
     * Fills every section from the current listing and hides sections whose data is missing. Each
     * branch only sets GONE or VISIBLE where it decides to, and leaves other views at their layout
     * defaults. A view set to GONE here is not made visible again by a later call unless its
     * branch sets VISIBLE.
     */
    private void bindListing() {
        if(listing != null) {

            // bind header photo
            photoPager.setAssets(listing.getGalleryAssets(), listing.getFirstAsset());

            // bind header title
            titleTextView.setText(listing.getLabel());

            // bind header parent
            if(listing.region != null) {
                parentTextView.setText(ENZTextUtil.createInLabel(getHostActivity(), listing.region.getLabel()));
                parentTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads listing when tapped; the region label navigates to the region
                        // itself with no shared view.
                        navigationListener.navigateTo((ENZModel) listing.region, (View) null);
                    }
                });
            } else {
                parentTextView.setVisibility(View.GONE);
            }

            // bind summary
            summaryTextView.getPaint().setSubpixelText(true);
            // The summary is rendered from HTML without link handling, unlike the description
            // below.
            summaryTextView.setText(Html.fromHtml(listing.getSummaryText()));

            // bind contact buttons
            if(!TextUtils.isEmpty(listing.phone)) {
                // Contact listeners are attached only for non-empty values, so a phone or email
                // button without data stays visible but does nothing when tapped; the website
                // button is hidden instead.
                phoneButton.setOnClickListener(phoneClickListener);
            }
            if(!TextUtils.isEmpty(listing.email)) {
                emailButton.setOnClickListener(emailClickListener);
            }
            if(!TextUtils.isEmpty(listing.websiteLink)) {
                websiteButton.setOnClickListener(websiteClickListener);
            }

            // bind website button
            websiteButton.setVisibility(TextUtils.isEmpty(listing.websiteLink) ? View.GONE : View.VISIBLE);

            // bind price
            if(listing.hasPriceLow()) {
                // The price text is styled by fixed character positions, which assumes the
                // from_price_nzd format lays its text out that way. Characters 0-3 are tiny,
                // character 5 is superscript, 5-6 are medium, 7 up to the last three are enormous,
                // and the last three are subscript and tiny; character 4 keeps the default style.
                JSATypefaceTextAppearanceSpan extraLargePriceTextAppearanceSpan =
                        new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Enormous_Price);
                JSATypefaceTextAppearanceSpan mediumPriceTextAppearanceSpan =
                        new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_MediumLarge_Price);
                Spannable priceSpannable = new SpannableString(
                        String.format(getHostActivity().getString(R.string.from_price_nzd), listing.priceLow));
                priceSpannable.setSpan(new JSATypefaceTextAppearanceSpan(getHostActivity(),
                                R.style.Application_Text_Tiny_Body), 0, 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceSpannable.setSpan(new SuperscriptSpan(), 5, 6,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceSpannable.setSpan(mediumPriceTextAppearanceSpan, 5, 7,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For example, a 12-character string gets the enormous style on characters 7-8 and
                // the small suffix on 9-11; a string shorter than 10 characters makes this start
                // exceed the end, and setSpan throws.
                priceSpannable.setSpan(extraLargePriceTextAppearanceSpan, 7, priceSpannable.length() - 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceSpannable.setSpan(new SubscriptSpan(), priceSpannable.length() - 3, priceSpannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceSpannable.setSpan(new JSATypefaceTextAppearanceSpan(getHostActivity(),
                        R.style.Application_Text_Tiny_Body), priceSpannable.length() - 3, priceSpannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceTextView.setText(priceSpannable);
                freeEntryTextView.setVisibility(View.GONE);
            } else {
                priceTextView.setVisibility(View.GONE);
                // With no low price, free entry is shown only when the price is explicitly zero.
                freeEntryTextView.setVisibility(listing.isPriceZero() ? View.VISIBLE : View.GONE);
            }
            // The badge loads the same way as the preview: the local asset as a thumbnail, then
            // the remote image, with no transformation applied.
            if(listing.hasQualmarkUrl()) {
                GlideApp.with(this)
                        .load(listing.qualmarkUrl)
                        .thumbnail(GlideApp.with(this)
                                .load(ENZImageUtil.getLocalAssetUrl(listing.qualmarkUrl)))
                        .dontTransform()
                        .into(qualmarkRewardImageView);
            } else {
                qualmarkRewardImageView.setVisibility(View.GONE);
            }
            // A missing TripAdvisor URL hides the rating image; the review count view is only made
            // visible in the other branch.
            if(listing.tripAdvisorUrl == null) {
                tripAdvisorImageView.setVisibility(View.GONE);
            } else {

                // format review count
                if(listing.tripAdvisorReviewCount != null) {
                    try {
                        // The count arrives as text. A non-numeric value is swallowed by the catch
                        // below, and a zero or negative count shows nothing; for example, "3"
                        // picks the plural form for 3 and fills the sentence.
                        int reviewCount = Integer.parseInt(listing.tripAdvisorReviewCount);
                        if(reviewCount > 0) {
                            String textRead = getResources().getQuantityString(R.plurals.review, reviewCount, reviewCount);
                            SpannableString reviewsSpannable = new SpannableString(
                                    String.format(getHostActivity().getString(R.string.based_on_s_reviews_read_reviews), textRead));
                            // Styles the last 12 characters as a link label, which assumes the
                            // localized sentence ends in a 12-character phrase; a shorter sentence
                            // would give a negative start, and setSpan would throw.
                            reviewsSpannable.setSpan(new JSATypefaceTextAppearanceSpan(getHostActivity(),
                                            R.style.Application_Text_Tiny_External_Links_Light_BG_No_Icon), reviewsSpannable.length() - 12, reviewsSpannable.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            reviewCountTextView.setText(reviewsSpannable);
                            reviewCountTextView.setVisibility(View.VISIBLE);
                        }
                    } catch(NumberFormatException ignore) {
                    }
                }

                // determine rating drawable
                Integer ratingDrawableId = null;
                // The rating image URL is matched by substring in this order and the first hit
                // wins, giving drawables rating_1 to rating_10; a URL matching none leaves the
                // image unset. tripAdvisorRatingImageUrl must be non-null whenever tripAdvisorUrl
                // is, or contains throws.
                if(listing.tripAdvisorRatingImageUrl.contains("0.5-14219-4")) {
                    ratingDrawableId = R.drawable.rating_1;
                } else if(listing.tripAdvisorRatingImageUrl.contains("1.0-14219-4")) {
                    ratingDrawableId = R.drawable.rating_2;
                } else if(listing.tripAdvisorRatingImageUrl.contains("1.5-14219-4")) {
                    ratingDrawableId = R.drawable.rating_3;
                } else if(listing.tripAdvisorRatingImageUrl.contains("2.0-14219-4")) {
                    ratingDrawableId = R.drawable.rating_4;
                } else if(listing.tripAdvisorRatingImageUrl.contains("2.5-14219-4")) {
                    ratingDrawableId = R.drawable.rating_5;
                } else if(listing.tripAdvisorRatingImageUrl.contains("3.0-14219-4")) {
                    ratingDrawableId = R.drawable.rating_6;
                } else if(listing.tripAdvisorRatingImageUrl.contains("3.5-14219-4")) {
                    ratingDrawableId = R.drawable.rating_7;
                } else if(listing.tripAdvisorRatingImageUrl.contains("4.0-14219-4")) {
                    ratingDrawableId = R.drawable.rating_8;
                } else if(listing.tripAdvisorRatingImageUrl.contains("4.5-14219-4")) {
                    ratingDrawableId = R.drawable.rating_9;
                } else if(listing.tripAdvisorRatingImageUrl.contains("5.0-14219-4")) {
                    ratingDrawableId = R.drawable.rating_10;
                }
                if(ratingDrawableId != null) {
                    tripAdvisorImageView.setImageResource(ratingDrawableId);
                    // The content description repeats the same ordered checks, so the spoken
                    // number matches the drawable index; the check that picks rating_4, for
                    // example, reads as "4".
                    tripAdvisorImageView.setContentDescription(String.format(getString(R.string.trip_advisor_rating_s),
                            (listing.tripAdvisorRatingImageUrl.contains("0.5-14219-4") ? "1" :
                                    (listing.tripAdvisorRatingImageUrl.contains("1.0-14219-4") ? "2" :
                                            (listing.tripAdvisorRatingImageUrl.contains("1.5-14219-4") ? "3" :
                                                    (listing.tripAdvisorRatingImageUrl.contains("2.0-14219-4") ? "4" :
                                                            (listing.tripAdvisorRatingImageUrl.contains("2.5-14219-4") ? "5" :
                                                                    (listing.tripAdvisorRatingImageUrl.contains("3.0-14219-4") ? "6" :
                                                                            (listing.tripAdvisorRatingImageUrl.contains("3.5-14219-4") ? "7" :
                                                                                    (listing.tripAdvisorRatingImageUrl.contains("4.0-14219-4") ? "8" :
                                                                                            (listing.tripAdvisorRatingImageUrl.contains("4.5-14219-4") ? "9" :
                                                                                                    (listing.tripAdvisorRatingImageUrl.contains("5.0-14219-4") ? "10" : "None"))))))))))));
                }
            }

            // bind description
            descriptionTextView.getPaint().setSubpixelText(true);
            // Unlike the summary, the description keeps tappable links: LinkMovementMethod makes
            // them respond to touches, and applyLinkHandling is given this fragment as the
            // internal-click listener.
            descriptionTextView.setText(Html.fromHtml(listing.getDescriptionText()));
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            ENZHtmlUtil.applyLinkHandling(descriptionTextView, new ENZHtmlUtil.LinkHijackOnClickListener(getHostActivity(), this));
            setLocationText(listing.physicalAddress);
            updateMap();

            // Check if details section is populated
            boolean hasDetails = listing.hasOperationalHours() || listing.hasOperatingMonths() || listing.hasLanguages() || listing.hasFeatures() || listing.hasProximityToAirport()
                    || listing.hasProximityToCoach()|| listing.hasProximityToTown() || listing.hasContactLinks();

            // bind details
            if(!hasDetails) {
                detailsLayout.setVisibility(View.GONE);
            } else {

                if(!listing.hasOperationalHours()) {
                    businessHoursTextView.setVisibility(View.GONE);
                    businessHoursDivider.setVisibility(View.GONE);
                } else {
                    Spannable businessHoursSpannable =
                            new SpannableString(String.format(getHostActivity().getString(R.string.business_hours_s), listing.operationalHours));
                    // typefaceSpan covers only the label, from 0 to the text length minus the
                    // hours value, which assumes the format string ends with the value. For
                    // example, a 16-character label plus "9am-5pm" gives a span over the first 16
                    // characters.
                    businessHoursSpannable.setSpan(typefaceSpan, 0,
                            businessHoursSpannable.length() - listing.operationalHours.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    businessHoursTextView.setText(businessHoursSpannable);
                }
                if(listing.hasLanguages()) {
                    languagesSupportedView.setLanguageListing(listing.getLanguagesSupported());
                } else {
                    languagesSupportedView.setVisibility(View.GONE);
                }
                if(!listing.hasOperatingMonths()) {
                    monthsView.setVisibility(View.GONE);
                    monthsHeaderTextView.setVisibility(View.GONE);
                    monthsDivider.setVisibility(View.GONE);
                } else {
                    // Months arrive comma separated, so "Jan,Feb" gives two entries; nothing is
                    // trimmed, so spaces after commas stay in the entries.
                    String[] months = listing.operatingMonths.split(",");
                    monthsView.setOperatingMonths(months);
                }
                if(!listing.hasFeatures()) {
                    facilitiesFeaturesView.setVisibility(View.GONE);
                } else {
                    ENZFacilitiesFeaturesView featuresView = facilitiesFeaturesView;
                    String features = listing.features;
                    Integer numberOfRooms = listing.numberOfRooms;
                    // Features and room count are checked again here because the view is hidden
                    // when both are empty, even if hasFeatures was true.
                    if(TextUtils.isEmpty(features) && (numberOfRooms == null || numberOfRooms.intValue() == 0)) {
                        featuresView.setVisibility(View.GONE);
                    } else {
                        featuresView.setVisibility(View.VISIBLE);
                        // Cleared first so rebinding the same view does not append duplicates.
                        featuresView.features.clear();
                        if(!TextUtils.isEmpty(features)) {
                            // The pipe is escaped because split takes a regex; "Wifi|Parking"
                            // gives two features.
                            featuresView.features.addAll(Arrays.asList(features.split("\\|")));
                        }
                        featuresView.roomCount = numberOfRooms;
                        featuresView.updateFeatures();
                    }
                }
                // The shared proximity header and divider stay shown if any of the three distances
                // exist; each row below then hides itself alone.
                if(!(listing.hasProximityToAirport() || listing.hasProximityToCoach() || listing.hasProximityToTown())) {
                    proximityTextView.setVisibility(View.GONE);
                    proximityDivider.setVisibility(View.GONE);
                }
                if(!listing.hasProximityToAirport()) {
                    airportTextView.setVisibility(View.GONE);
                } else {
                    // The value is capitalized for display, but the label span end subtracts the
                    // raw value's length, which relies on capitalize keeping the length the same.
                    Spannable airportSpannable = new SpannableString(String.format(getHostActivity()
                                    .getString(R.string.airport_s),
                            JSAStringUtil.capitalize(listing.proximityToAirport)));
                    airportSpannable.setSpan(typefaceSpan, 0,
                            airportSpannable.length() - listing.proximityToAirport.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    airportTextView.setText(airportSpannable);
                }
                if(!listing.hasProximityToCoach()) {
                    busTextView.setVisibility(View.GONE);
                } else {
                    // Same label-span scheme as the airport row.
                    Spannable busSpannable = new SpannableString(String.format(getHostActivity()
                                    .getString(R.string.coach_s),
                            JSAStringUtil.capitalize(listing.proximityToCoach)));
                    busSpannable.setSpan(typefaceSpan, 0,
                            busSpannable.length() - listing.proximityToCoach.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    busTextView.setText(busSpannable);
                }
                if(!listing.hasProximityToTown()) {
                    townTextView.setVisibility(View.GONE);
                } else {
                    // Same label-span scheme as the airport row.
                    Spannable townSpannable = new SpannableString(String.format(getHostActivity()
                                    .getString(R.string.town_s),
                            JSAStringUtil.capitalize(listing.proximityToTown)));
                    townSpannable.setSpan(typefaceSpan, 0,
                            townSpannable.length() - listing.proximityToTown.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    townTextView.setText(townSpannable);
                }
                if(!listing.hasContactLinks()) {
                    contactDetailsLayout.setVisibility(View.GONE);
                } else {
                    JSATypefaceTextAppearanceSpan smallTextAppearance =
                            new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Small_Black_Bold);

                    // The freephone label is styled up to where the number starts, using the same
                    // length arithmetic as the rows above.
                    if(!TextUtils.isEmpty(listing.freephone)) {
                        Spannable freephoneSpannable = new SpannableString(String.format(getHostActivity()
                                .getString(R.string.freephone_s), listing.freephone));
                        freephoneSpannable.setSpan(smallTextAppearance, 0,
                                freephoneSpannable.length() - listing.freephone.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        freephoneTextView.setText(freephoneSpannable);
                        freephoneTextView.setVisibility(View.VISIBLE);

                        TelephonyManager manager = (TelephonyManager) getHostActivity()
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // The tap-to-dial listener is added only when the device returns a
                        // telephony service; otherwise the number shows but is not tappable.
                        if(manager != null) {
                            freephoneTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = JSAIntentUtil.createDialIntent(listing.freephone);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                    // Each social link is shown only when its URL is non-empty, and a tap both
                    // opens the URL and records an analytics event for this listing.
                    if (listing.facebookUrl != null && !TextUtils.isEmpty(listing.facebookUrl)) {
                        facebookLinkTextView.setVisibility(View.VISIBLE);
                        facebookLinkTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(JSAIntentUtil.createViewIntent(listing.facebookUrl));
                                ENZApplication.getAnalyticsTracker().trackListingFacebook(listing);
                            }
                        });
                    }
                    if (listing.twitterUrl != null && !TextUtils.isEmpty(listing.twitterUrl)) {
                        twitterLinkTextView.setVisibility(View.VISIBLE);
                        twitterLinkTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(JSAIntentUtil.createViewIntent(listing.twitterUrl));
                                ENZApplication.getAnalyticsTracker().trackListingTwitter(listing);
                            }
                        });
                    }
                    if (listing.youtubeUrl != null && !TextUtils.isEmpty(listing.youtubeUrl)) {
                        youtubeLinkTextView.setVisibility(View.VISIBLE);
                        youtubeLinkTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(JSAIntentUtil.createViewIntent(listing.youtubeUrl));
                                ENZApplication.getAnalyticsTracker().trackListingYoutube(listing);
                            }
                        });
                    }
                }
            }
            // Sharing is handed to the FragmentListener found in onActivityCreated, which must be
            // set for these taps to work.
            facebookShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.shareOnFacebook(listing);
                }
            });
            twitterShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.shareOnTwitter(listing);
                }
            });

            // Adds or removes according to the current inTrip state, then flips it and refreshes
            // the button; only additions are tracked. For example, with inTrip false a tap calls
            // addToTrip, inTrip becomes true, the button switches to its remove text and the add
            // is tracked.
            addTripButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!inTrip) {
                        mDataHub.addToTrip(listing);
                    } else {
                        mDataHub.removeFromTrip(listing);
                    }
                    inTrip = !inTrip;
                    updateTripButton();
                    if (inTrip) {
                        ENZApplication.getAnalyticsTracker().trackAddToTrip(listing);
                    }
                }
            });
        }
    }

    /**
     * Text and checked state both follow inTrip, so this must run after every change to it.
     */
    protected final void updateTripButton() {
        addTripButton.setText(inTrip ? R.string.remove_from_trip : R.string.add_to_trip);
        addTripButton.setChecked(inTrip);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ENZUserLocationSetEvent event) {
        // Ignores location updates until the views exist, and reads the last location from the
        // application model rather than from the event.
        if(viewReady) {
            showDistance(mApplicationModel.lastLocation);
        }
    }

    /* Helpers */

    @Override
    public final void onScrollChanged(int l) {
        // Keeps the contact bar at the price block's position in the scroll content until it is
        // scrolled past, then pins it at the top. For example, tops of 10, 400 and 50 sum to 460;
        // at scroll 100 the bar sits at 360, and at 500 the max clamps it to 0.
        ViewCompat.setTranslationY(stickyContactLayout, Math.max(0, placeholderView.getTop() + priceLayout.getTop() + contentLayout.getTop() - l));
    }
    @Override
    public final ENZPhysicalObject getPhysicalObject() {
        // Returns null until the listing loads and again after onDestroyView.
        return listing;
    }

    /**
     * Does nothing for a null listing; the region's name key is set as the sub-section only when
     * the listing has a region.
     */
    private static void trackBreadcrumb(ENZListing listing) {
        if(listing != null) {
            ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
            breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.LISTING;
            breadcrumb.mSubSubSection = listing.nameKey;
            breadcrumb.mListing = new ENZAnalyticsUtil.AnalyticsListing(listing);
            if (listing.region != null) {
                breadcrumb.mSubSection = listing.region.nameKey;
            }
            ENZApplication.getAnalyticsTracker().trackBreadcrumb(breadcrumb);
        }
    }

    @Override
    public final void onInternalClick(final String path) {
        // The article lookup runs on the io scheduler and its result is delivered on the main
        // thread; the order of subscribeOn and observeOn does not change that.
        subscriptionPool.subscribe(mDataHub.getArticleByBaseUrl(path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()), new Action1<ENZArticle>() {
            @Override
            public void call(ENZArticle article) {
                // A path with no matching article opens the same path on the external site in a
                // browser; a match navigates in-app.
                if (article == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tourism-portal.example" + path));
                    getHostActivity().startActivity(intent);
                } else {
                    navigationListener.navigateTo(article, null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e("ENZListingFragment", throwable.toString());
            }
        });
    }

    private void loadListing(@NonNull final String listingId) {
        subscriptionPool.subscribe(mDataHub.getListing(listingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), new Action1<ENZListing>() {
            @Override
            public void call(ENZListing listingReturned) {
                // The result may arrive after the fragment was detached, so isAdded guards every
                // UI call below.
                if(isAdded()) {
                    listing = listingReturned;
                    // A null result means the id is unknown: it is logged to Crashlytics and the
                    // user is sent home.
                    if(listing == null) {
                        Crashlytics.logException(new ENZUtil.ENZObjectNotFoundException("Listing not found: " + listingId));
                        ENZIntentUtil.openHomeActivity(getActivity(), dualPane);
                    } else {
                        trackBreadcrumb(listingReturned);
                        // In dual pane the title is left to the host screen.
                        if(!dualPane) {
                            getHostActivity().setTitle(listing.getLabel());
                        }

                        startCompass();
                        // Trip state is read before binding so the button is correct from the
                        // first bind.
                        inTrip = mApplicationModel.mUserModel.containsTripItem(listing);
                        updateTripButton();
                        bindListing();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e("ENZListingFragment", throwable.toString());
                // Errors also send the user home, but only while the fragment is attached.
                if (isAdded()) {
                    ENZIntentUtil.openHomeActivity(getActivity(), dualPane);
                }
            }
        });
    }

    /**
     * Implemented by the parent fragment or host activity to handle the share taps.
     */
    public interface FragmentListener {
        void shareOnTwitter(ENZModel listing);
        void shareOnFacebook(ENZModel listing);
    }

    /**
     * Each contact listener builds its intent from the listing when tapped, wraps it in a chooser
     * with no title, then records the matching analytics event.
     */
    private final View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = JSAIntentUtil.createDialIntent(listing.phone);
            startActivity(Intent.createChooser(intent, null));
            ENZApplication.getAnalyticsTracker().trackListingPhone(listing);
        }
    };

    private final View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = JSAIntentUtil.createEmailIntent(listing.email);
            startActivity(Intent.createChooser(intent, null));
            ENZApplication.getAnalyticsTracker().trackListingEmail(listing);
        }
    };

    private final View.OnClickListener websiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = JSAIntentUtil.createViewIntent(listing.websiteLink);
            startActivity(Intent.createChooser(intent, null));
            ENZApplication.getAnalyticsTracker().trackListingWebsite(listing);
        }
    };

    /**
     * Wired to the review count text; opens the listing's TripAdvisor URL the same way as the
     * contact listeners.
     */
    private final View.OnClickListener tripAdvisorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = JSAIntentUtil.createViewIntent(listing.tripAdvisorUrl);
            startActivity(Intent.createChooser(intent, null));
            ENZApplication.getAnalyticsTracker().trackTripAdvisorClick(listing);
        }
    };
}
