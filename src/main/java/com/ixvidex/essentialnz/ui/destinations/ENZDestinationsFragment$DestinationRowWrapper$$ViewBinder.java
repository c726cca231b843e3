/*
 * Fills the three views of a destination list row: the map image, the asset image and the title
 * text. They are looked up by id in the row's view. Each lookup is required, so a row layout that
 * lacks any of these ids fails while binding instead of leaving a null field. unbind clears all
 * three references.
 */
package com.ixvidex.essentialnz.ui.destinations;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZDestinationsFragment$DestinationRowWrapper$$ViewBinder<T extends ENZDestinationsFragment.DestinationRowWrapper> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_imageview, "field 'mapImageView'");
    target.mapImageView = (ImageView) finder.castView(view, R.id.map_imageview, "field 'mapImageView'");
    view = finder.findRequiredView(source, R.id.item_imageview, "field 'assetImageView'");
    target.assetImageView = (ImageView) finder.castView(view, R.id.item_imageview, "field 'assetImageView'");
    view = finder.findRequiredView(source, R.id.title_textview, "field 'titleTextView'");
    target.titleTextView = (TextView) finder.castView(view, R.id.title_textview, "field 'titleTextView'");
  }

  @Override public void unbind(T target) {
    target.mapImageView = null;
    target.assetImageView = null;
    target.titleTextView = null;
  }
}
