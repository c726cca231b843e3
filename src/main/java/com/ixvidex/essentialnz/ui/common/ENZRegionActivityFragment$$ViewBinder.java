/*
 * Binds the views of a region fragment's layout to its fields and releases them again. bind looks
 * up each required view by id in the given source, casts it to the field's type and assigns it to
 * the target. unbind sets the same seven fields back to null.
 */
package com.ixvidex.essentialnz.ui.common;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.widget.ENZPhotoPager;

public class ENZRegionActivityFragment$$ViewBinder<T extends ENZRegionActivityFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each id names the target field for the error raised when a required
   * view is absent from source. Each view is looked up and then cast with the same id and
   * description.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mPhotoPager = finder.castView((View)finder.findRequiredView(source, R.id.photo_pager, "field 'mPhotoPager'"), R.id.photo_pager, "field 'mPhotoPager'");
    target.mTitleTextView = finder.castView((View)finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextView'"), R.id.title_textview, "field 'mTitleTextView'");
    target.mSummaryTextView = finder.castView((View)finder.findRequiredView(source, R.id.summary_textview, "field 'mSummaryTextView'"), R.id.summary_textview, "field 'mSummaryTextView'");
    target.mReadMore = finder.castView((View)finder.findRequiredView(source, R.id.read_more, "field 'mReadMore'"), R.id.read_more, "field 'mReadMore'");
    target.mAddToTripTextView = finder.castView((View)finder.findRequiredView(source, R.id.add_trip_button, "field 'mAddToTripTextView'"), R.id.add_trip_button, "field 'mAddToTripTextView'");
    target.mFacebookShareButton = finder.castView((View)finder.findRequiredView(source, R.id.facebook_share_button, "field 'mFacebookShareButton'"), R.id.facebook_share_button, "field 'mFacebookShareButton'");
    target.mTwitterShareButton = finder.castView((View)finder.findRequiredView(source, R.id.twitter_share_button, "field 'mTwitterShareButton'"), R.id.twitter_share_button, "field 'mTwitterShareButton'");
  }

  /**
   * Clears exactly the fields that bind assigned, so the fragment keeps no reference to a
   * destroyed view tree.
   */
  @Override public void unbind(T target) {
    target.mPhotoPager = null;
    target.mTitleTextView = null;
    target.mSummaryTextView = null;
    target.mReadMore = null;
    target.mAddToTripTextView = null;
    target.mFacebookShareButton = null;
    target.mTwitterShareButton = null;
  }
}
