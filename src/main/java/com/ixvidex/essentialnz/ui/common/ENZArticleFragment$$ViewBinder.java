/*
 * Connects ENZArticleFragment to its layout. bind looks up each view by id in the source, casts it
 * into the matching field of the target, and attaches debounced click handlers that call the
 * fragment's add-to-trip and share methods. findRequiredView fails when an id is absent from the
 * layout, and the quoted text names the field or method for that error. unbind sets the same
 * thirteen view fields back to null, so the fragment holds no views after its layout is torn down.
 * The click listeners stay on the views.
 */
package com.ixvidex.essentialnz.ui.common;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvidex.essentialnz.R;

public class ENZArticleFragment$$ViewBinder<T extends ENZArticleFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.photo_pager, "field 'mPhotoPager'");
		target.mPhotoPager = finder.castView(view, R.id.photo_pager, "field 'mPhotoPager'");
		view = finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextView'");
		target.mTitleTextView = finder.castView(view, R.id.title_textview, "field 'mTitleTextView'");
		view = finder.findRequiredView(source, R.id.parent_textview, "field 'mParentTextView'");
		target.mParentTextView = finder.castView(view, R.id.parent_textview, "field 'mParentTextView'");
		view = finder.findRequiredView(source, R.id.summary_textview, "field 'mSummaryTextView'");
		target.mSummaryTextView = finder.castView(view, R.id.summary_textview, "field 'mSummaryTextView'");
		view = finder.findRequiredView(source, R.id.open_map_textview, "field 'mOpenMapTextView'");
		target.mOpenMapTextView = finder.castView(view, R.id.open_map_textview, "field 'mOpenMapTextView'");
		view = finder.findRequiredView(source, R.id.location_layout, "field 'mLocationLayout'");
		target.mLocationLayout = finder.castView(view, R.id.location_layout, "field 'mLocationLayout'");
		view = finder.findRequiredView(source, R.id.description_textview, "field 'mDescriptionTextView'");
		target.mDescriptionTextView = finder.castView(view, R.id.description_textview, "field 'mDescriptionTextView'");
		view = finder.findRequiredView(source, R.id.region_box_one, "field 'mRegionBoxOne'");
		target.mRegionBoxOne = finder.castView(view, R.id.region_box_one, "field 'mRegionBoxOne'");
		view = finder.findRequiredView(source, R.id.region_box_two, "field 'mRegionBoxTwo'");
		target.mRegionBoxTwo = finder.castView(view, R.id.region_box_two, "field 'mRegionBoxTwo'");
		// One lookup serves both the field and its click handler, so the description text names
		// both.
		view = finder.findRequiredView(source, R.id.add_trip_button, "field 'mAddToTripTextView' and method 'onAddTripClick'");
		target.mAddToTripTextView = finder.castView(view, R.id.add_trip_button, "field 'mAddToTripTextView'");
		// DebouncingOnClickListener ignores further clicks until its re-enable step has been
		// posted to the main thread, so a quick double tap calls onAddTripClick once and does not
		// toggle the trip twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onAddTripClick();
			}
		});
		view = finder.findRequiredView(source, R.id.see_activities_nearby_textview, "field 'mNearbyActivitiesTextView'");
		target.mNearbyActivitiesTextView = finder.castView(view, R.id.see_activities_nearby_textview, "field 'mNearbyActivitiesTextView'");
		view = finder.findRequiredView(source, R.id.article_loading_progressbar, "field 'mArticleLoadingProgressBar'");
		// The progress bar and content layout are plain View fields, so the found view is assigned
		// without a cast.
		target.mArticleLoadingProgressBar = view;
		view = finder.findRequiredView(source, R.id.content_layout, "field 'mArticleContentLayout'");
		target.mArticleContentLayout = view;
		// The share buttons have no field; only their click handlers are wired.
		view = finder.findRequiredView(source, R.id.facebook_share_button, "method 'onFacebookShareButtonClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onFacebookShareButtonClick();
			}
		});
		view = finder.findRequiredView(source, R.id.twitter_share_button, "method 'onTwitterShareButtonClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onTwitterShareButtonClick();
			}
		});
	}

	/**
	 * Only fields are cleared; the share buttons were bound just for listeners and have nothing to
	 * clear here.
	 */
	@Override public void unbind(T target) {
		target.mPhotoPager = null;
		target.mTitleTextView = null;
		target.mParentTextView = null;
		target.mSummaryTextView = null;
		target.mOpenMapTextView = null;
		target.mLocationLayout = null;
		target.mDescriptionTextView = null;
		target.mRegionBoxOne = null;
		target.mRegionBoxTwo = null;
		target.mAddToTripTextView = null;
		target.mNearbyActivitiesTextView = null;
		target.mArticleLoadingProgressBar = null;
		target.mArticleContentLayout = null;
	}
}
