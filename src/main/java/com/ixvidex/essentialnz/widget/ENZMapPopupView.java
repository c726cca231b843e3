/*
 * A popup card that slides over a map to show one physical object's title, "from" price, contact
 * buttons and image, and that the user can tap, or drag downward to dismiss. Callers fill it with
 * setObject and animate it with showPopup, hidePopup or updateObject. The three static listeners
 * finish each animation by changing visibility, resetting swipeOffset, swapping content or asking
 * the map fragment to recompute its padding. Touch handling adds up a vertical offset in
 * swipeOffset and onDraw shifts the drawing by it. On release, a gesture with few moves goes to
 * the map fragment as a selection, while a longer drag either snaps back or deselects the marker.
 */
package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseMapFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;
import com.ixvidex.essentialnz.ui.common.ENZMapObject;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.GlideApp;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSAIntentUtil;
import nz.co.meldavia.android.util.JSALogUtil;

public class ENZMapPopupView extends RelativeLayout {

    /**
     * Set in the constructor only when the context is an ENZBaseMapFragmentActivity holding an
     * ENZMapFragment under R.id.map_fragment, otherwise it stays null; the touch release path and
     * the show and swap listeners call into it, so they require it to be set.
     */
    ENZMapFragment mapFragment;

    ImageView assetImageView;
    private TextView titleTextView;
    private TextView priceTextView;
    private View contactLayout;

    private Button phoneButton, emailButton, websiteButton;

    /**
     * Vertical drag distance in pixels, positive downward; public so the animation listeners can
     * reset it to 0 after hiding or swapping content.
     */
    public float swipeOffset;
    private float touchY;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    /**
     * Number of ACTION_MOVE events since ACTION_DOWN; six or fewer at release counts as a tap.
     */
    private int moveCount;
    /**
     * View height captured at ACTION_DOWN; half of it is the drag distance that dismisses the
     * popup.
     */
    private int maxSwipeHeight;

    private boolean enabled;

    public ENZMapPopupView(Context context) {
        this(context, null);
    }

    public ENZMapPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ENZMapPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.map_info_overlay, this);

        titleTextView = (TextView) findViewById(R.id.map_popup_title_textview);
        priceTextView = (TextView) findViewById(R.id.map_popup_price_textview);

        assetImageView = (ImageView) findViewById(R.id.map_popup_asset_imageview);

        contactLayout = findViewById(R.id.map_popup_contact_layout);
        phoneButton = (Button) findViewById(R.id.phone_button);
        emailButton = (Button) findViewById(R.id.email_button);
        websiteButton = (Button) findViewById(R.id.website_button);

        if(context instanceof ENZBaseMapFragmentActivity){
            ENZBaseMapFragmentActivity activity = (ENZBaseMapFragmentActivity)context;
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            if(f instanceof ENZMapFragment){
                mapFragment = (ENZMapFragment) f;
            }
        }

        enabled = true;

        // ViewGroups skip onDraw by default; clearing the flag makes onDraw run so the swipe
        // translation is applied.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The translation comes after the popup's own background is drawn, so it moves what is
        // drawn later on this canvas, such as the children; a negative offset from an upward drag
        // is not applied, so the popup does not move up.
        if (swipeOffset >= 0)
            canvas.translate(0, swipeOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction packs the pointer index with the action code, so the switch masks it down to
        // the action alone.
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                moveCount = 0;
                maxSwipeHeight = getHeight();

                final float y = ev.getY();
                touchY = y;

                // Save the ID of this pointer
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = ev.findPointerIndex(activePointerId);

                // Position is read for the tracked pointer, not index 0, so a second finger does
                // not make the popup jump.
                final float y = ev.getY(pointerIndex);

                final float deltaY = y - touchY;

                // Offsets add up per event: touchY 100 and y 112 adds 12, and a later y 108
                // subtracts 4, giving 8.
                swipeOffset += deltaY;

                // Remember this touch position for the next move event
                touchY = y;
                moveCount++;

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;

                // With a height of 300, a drag ending at offset 149 snaps back to 0 while 150 or
                // more deselects the marker; a drag of at most six moves is treated as selecting
                // the info window whatever its offset.
                if (moveCount <= 6) {
                    mapFragment.onInfoWindowSelected();
                } else if (swipeOffset < maxSwipeHeight / 2) {
                    swipeOffset = 0;
                    invalidate();
                } else {
                    mapFragment.deselectMarker();
                }
                break;
            // A cancelled gesture only resets the offset and tracking, with no selection or
            // deselection.
            case MotionEvent.ACTION_CANCEL:
                if (ENZApplication.isDebugMode())
                    JSALogUtil.removeTiming("ACTION_CANCEL ");
                activePointerId = -1;
                swipeOffset = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The index of the leaving pointer is decoded from the action bits; if it was the
                // tracked one, tracking moves to index 1 when it was 0 and to index 0 otherwise,
                // and touchY is reset so the next move yields no jump.
                final int upPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(upPointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = upPointerIndex == 0 ? 1 : 0;
                    touchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
        }
        // Every event is consumed, so the rest of a gesture that began here keeps being delivered
        // to this view.
        return true;
    }

    /**
     * Slides the popup in; its content must already be set with setObject.
     */
    public final void showPopup() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.map_popup_show);
        animation.setAnimationListener(new ShowAnimationListener(this));
        startAnimation(animation);
    }

    /**
     * Content and swipe offset are cleared by HideAnimationListener once the slide-out ends.
     */
    public final void hidePopup() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.map_popup_hide);
        animation.setAnimationListener(new HideAnimationListener(this));
        startAnimation(animation);
    }

    /**
     * Slides the popup out and back in, showing physicalObject once it is out of sight.
     */
    public final void updateObject(ENZPhysicalObject physicalObject) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.map_popup_swap);
        animation.setAnimationListener(new SwapAnimationListener(this, physicalObject));
        startAnimation(animation);
    }

    /**
     * physicalObject must be non-null, since its label is read at once; nothing is updated unless
     * enabled is true.
     */
    public final void setObject(final ENZPhysicalObject physicalObject) {
        if(enabled){
            setPopupTitle(physicalObject.getLabel());
            setPopupPrice(physicalObject);
            setContactInfo(physicalObject);
            setPopupImage(physicalObject);
        }
    }

    /**
     * text must be non-null; the span covers the whole string.
     */
    private void setPopupTitle(String text){
        //Create new SpannableString with chosen string
        JSATypefaceTextAppearanceSpan h1Span = new JSATypefaceTextAppearanceSpan(getContext(), R.style.Application_Text_Large_H1H2H4_Archer);
        Spannable sb = new SpannableString(text);
        sb.setSpan(h1Span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleTextView.setText(sb);
    }

    private void setPopupPrice(ENZPhysicalObject model){
        // A price of 0 means none, which hides the price view.
        double from_price = 0d;
        if(model != null){

            // Regions and intersections carry no price, so from_price stays 0.
            if (model instanceof ENZRegion || model instanceof ENZIntersection) {
            } else if(model instanceof ENZListing) {
                ENZListing polyListing = (ENZListing) model;
                from_price = polyListing.priceLow;
            } else if(model instanceof ENZNearMeFragment.NearMeListing) {
                ENZNearMeFragment.NearMeListing nearMeListing = (ENZNearMeFragment.NearMeListing) model;
                from_price = nearMeListing.priceLow;
            } else if(model instanceof ENZMapObject) {
                ENZMapObject mapObject = (ENZMapObject) model;
                if(mapObject.model instanceof ENZListing){
                    from_price = ((ENZListing) mapObject.model).priceLow;
                }
            }
        }

        if(from_price != 0){
            JSATypefaceTextAppearanceSpan h1Span = new JSATypefaceTextAppearanceSpan(getContext(), R.style.Application_Text_Huge_Price);
            JSATypefaceTextAppearanceSpan h2Span = new JSATypefaceTextAppearanceSpan(getContext(), R.style.Application_Text_Medium_Price);
            // The spans use fixed offsets into the formatted string, so the string resource must
            // keep that shape: characters 0–4 small body text, 5 raised, 5–7 medium, 7 up to three
            // before the end huge, and the last three lowered and small.
            Spannable sb = new SpannableString(String.format(getContext().getString(R.string.from_price_nzd), from_price));
            sb.setSpan(new JSATypefaceTextAppearanceSpan(getContext(), R.style.Application_Text_Tiny_Body), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new SuperscriptSpan(), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(h2Span, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(h1Span, 7, sb.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new SubscriptSpan(), sb.length()-3, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new JSATypefaceTextAppearanceSpan(getContext(), R.style.Application_Text_Tiny_Body), sb.length()-3, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceTextView.setText(sb);
            priceTextView.setVisibility(VISIBLE);
        }else{
            priceTextView.setVisibility(GONE);
        }
    }

    private void setContactInfo(ENZPhysicalObject model){
        // Kept for the analytics calls in the click listeners and may stay null.
        ENZListing listing = null;
        String phone = null, email = null, websiteLink = null;
        if(model instanceof ENZListing){
            listing = (ENZListing) model;
            phone = listing.phone;
            email = listing.email;
            websiteLink = listing.websiteLink;
        }else if(model instanceof ENZNearMeFragment.NearMeListing){
            ENZNearMeFragment.NearMeListing nearMeListing = (ENZNearMeFragment.NearMeListing) model;
            // Only near-me entries flagged as listings supply contact details; others leave all
            // three empty.
            if(nearMeListing.isListing) {
                listing = nearMeListing.getListing();
                phone = nearMeListing.phone;
                email = nearMeListing.email;
                websiteLink = nearMeListing.websiteLink;
            }
        }else if(model instanceof ENZMapObject) {
            ENZMapObject mapObject = (ENZMapObject) model;
            if(mapObject.model instanceof ENZListing){
                listing = (ENZListing) mapObject.model;
                phone = listing.phone;
                email = listing.email;
                websiteLink = listing.websiteLink;
            }
        }

        // An empty phone or email leaves its button visible but without a listener, unlike the
        // website button, which is hidden.
        if(!TextUtils.isEmpty(phone)){
            final String phoneNumber = phone;
            final ENZListing phoneListing = listing;
            View.OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wrapping in a chooser lets the user pick the app; the tap is then reported
                    // to analytics with the listing.
                    Intent callIntent = JSAIntentUtil.createDialIntent(phoneNumber);
                    getContext().startActivity(Intent.createChooser(callIntent, null));

                    ENZApplication.getAnalyticsTracker().trackListingPhone(phoneListing);
                }
            };

            phoneButton.setOnClickListener(onClickListener);
        }else{
            phoneButton.setOnClickListener(null);
        }

        if(!TextUtils.isEmpty(email)){
            final String emailAddress = email;
            final ENZListing emailListing = listing;
            View.OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = JSAIntentUtil.createEmailIntent(emailAddress);
                    getContext().startActivity(Intent.createChooser(emailIntent, null));

                    ENZApplication.getAnalyticsTracker().trackListingEmail(emailListing);
                }
            };

            emailButton.setOnClickListener(onClickListener);
        }else{
            emailButton.setOnClickListener(null);
        }

        if(!TextUtils.isEmpty(websiteLink)){
            websiteButton.setVisibility(View.VISIBLE);
            final String websiteUrl = websiteLink;
            final ENZListing websiteListing = listing;
            View.OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webIntent = JSAIntentUtil.createViewIntent(websiteUrl);
                    getContext().startActivity(Intent.createChooser(webIntent, null));

                    ENZApplication.getAnalyticsTracker().trackListingWebsite(websiteListing);
                }
            };

            websiteButton.setOnClickListener(onClickListener);
        }else{
            websiteButton.setOnClickListener(null);
            websiteButton.setVisibility(View.GONE);
        }

        // The whole contact row is hidden only when all three values are empty.
        if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(websiteLink)){
            contactLayout.setVisibility(View.GONE);
        }else{
            contactLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setPopupImage(ENZPhysicalObject model) {
        String assetUrl = null;
        if(assetImageView != null) {
            // The previous object's image is cleared first so it is not shown while the new one
            // loads.
            assetImageView.setImageDrawable(null);
            assetImageView.setImageBitmap(null);
            if(model instanceof ENZListing){
                ENZListing listing = (ENZListing) model;
                if (listing.getFirstAsset() != null) {
                    assetUrl = listing.getFirstAsset().getUrl();
                }
            }else if(model instanceof ENZArticle) {
                ENZArticle article = (ENZArticle) model;
                if (article.getFirstAsset() != null) {
                    assetUrl = article.getFirstAsset().getUrl();
                }
            }else if(model instanceof ENZNearMeFragment.NearMeListing) {
                ENZNearMeFragment.NearMeListing nearMeListing = (ENZNearMeFragment.NearMeListing) model;

                // The first asset is preferred, with imageUrl as the fallback when it is empty.
                assetUrl = nearMeListing.firstAsset;
                if(TextUtils.isEmpty(assetUrl))
                    assetUrl = nearMeListing.imageUrl;
            }else if(model instanceof ENZMapObject){
                ENZMapObject mapObject = (ENZMapObject) model;
                assetUrl = mapObject.imageUrl;
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(0)
                    .error(0);

            // Locally bundled copy of the asset is shown as the thumbnail while the remote image loads
            GlideApp.with(getContext())
                    .load(assetUrl)
                    .thumbnail(GlideApp.with(getContext()).load(ENZImageUtil.getLocalAssetUrl(assetUrl)))
                    .apply(options)
                    .into(assetImageView);
        }
    }

    /**
     * Makes the popup visible as the slide-in starts and updates map padding once it is fully
     * shown.
     */
    public static class ShowAnimationListener implements Animation.AnimationListener
    {
        final ENZMapPopupView popupView;

        public ShowAnimationListener(ENZMapPopupView enzmappopupview)
        {
            popupView = enzmappopupview;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            // Visible at the start so the whole slide-in is seen.
            popupView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            popupView.mapFragment.updateMapPadding();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    /**
     * Resets the popup once the slide-out ends so the next show starts unshifted and without a
     * stale image.
     */
    public static class HideAnimationListener implements Animation.AnimationListener
    {
        final ENZMapPopupView popupView;

        public HideAnimationListener(ENZMapPopupView enzmappopupview)
        {
            popupView = enzmappopupview;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // INVISIBLE rather than GONE keeps the popup's size in the layout.
            popupView.setVisibility(View.INVISIBLE);
            if(popupView.assetImageView != null)
            {
                popupView.assetImageView.setImageDrawable(null);
                popupView.assetImageView.setImageBitmap(null);
            }
            popupView.swipeOffset = 0.0F;
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    /**
     * Carries the new object until the swap animation repeats, which is the only point where the
     * content changes.
     */
    public static class SwapAnimationListener implements Animation.AnimationListener
    {
        final ENZMapPopupView popupView;
        final ENZPhysicalObject physicalObject;

        public SwapAnimationListener(ENZMapPopupView enzmappopupview, ENZPhysicalObject enzphysicalobject)
        {
            popupView = enzmappopupview;
            physicalObject = enzphysicalobject;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            popupView.mapFragment.updateMapPadding();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
            // setObject runs only here, so the swap animation resource must repeat at least once
            // for the new object to appear; the offset is reset so it is shown unshifted.
            popupView.swipeOffset = 0.0F;
            popupView.setObject(physicalObject);
            popupView.mapFragment.updateMapPadding();
        }
    }

}
