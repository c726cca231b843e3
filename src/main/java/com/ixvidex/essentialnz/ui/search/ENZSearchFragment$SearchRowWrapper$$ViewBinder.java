/*
 * Fills one suggestion row's holder with four views looked up by id in the row layout: the title
 * text, the compass container, the distance text and the direction arrow. Each lookup is required,
 * so a row layout lacking any of these ids fails at bind time rather than later, when the row is
 * drawn. unbind nulls the same four fields.
 */
package com.ixvidex.essentialnz.ui.search;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.widget.ENZCompassImageView;

/**
 * Field and method binding for ButterKnife.
 */
public class ENZSearchFragment$SearchRowWrapper$$ViewBinder<T extends ENZSearchFragment.SearchRowWrapper> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = finder.castView(view, R.id.text, "field 'mText'");
    view = finder.findRequiredView(source, R.id.compass_layout, "field 'mCompassLayout'");
    target.mCompassLayout = finder.castView(view, R.id.compass_layout, "field 'mCompassLayout'");
    view = finder.findRequiredView(source, R.id.compass_textview, "field 'mCompassTextView'");
    target.mCompassTextView = finder.castView(view, R.id.compass_textview, "field 'mCompassTextView'");
    view = finder.findRequiredView(source, R.id.compass_imageview, "field 'mCompassImageView'");
    target.mCompassImageView = finder.castView(view, R.id.compass_imageview, "field 'mCompassImageView'");
  }

  /**
   * Only the holder's references are cleared; the row's views and their contents are untouched.
   */
  @Override public void unbind(T target) {
    target.mText = null;
    target.mCompassLayout = null;
    target.mCompassTextView = null;
    target.mCompassImageView = null;
  }
}
