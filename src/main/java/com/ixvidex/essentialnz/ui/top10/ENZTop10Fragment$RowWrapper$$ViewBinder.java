/*
 * Fills a top-10 row holder with its image, title and number views, found by id in the row view,
 * and clears all three on unbind. Every lookup is required, so a row layout that lacks any of
 * these ids fails when binding instead of leaving a null field for bindRow to hit later.
 */
package com.ixvidex.essentialnz.ui.top10;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZTop10Fragment$RowWrapper$$ViewBinder<T extends ENZTop10Fragment.RowWrapper> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only names the field in the failure message for a missing or mistyped
    // view.
    view = finder.findRequiredView(source, R.id.item_imageview, "field 'mItemImageView'");
    target.mItemImageView = finder.castView(view, R.id.item_imageview, "field 'mItemImageView'");
    view = finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.title_textview, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.number_textview, "field 'mNumberTextView'");
    target.mNumberTextView = finder.castView(view, R.id.number_textview, "field 'mNumberTextView'");
  }

  @Override
  public void unbind(final T target) {
    // Clearing all three references stops the holder from keeping the old row views after
    // unbinding.
    target.mItemImageView = null;
    target.mTitleTextView = null;
    target.mNumberTextView = null;
  }
}
