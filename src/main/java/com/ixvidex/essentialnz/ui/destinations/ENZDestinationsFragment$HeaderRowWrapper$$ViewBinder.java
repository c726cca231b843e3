/*
 * Binds the header row's single TextView from the header_textview id, and sets it back to null on
 * unbind.
 */
package com.ixvidex.essentialnz.ui.destinations;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZDestinationsFragment$HeaderRowWrapper$$ViewBinder<T extends ENZDestinationsFragment.HeaderRowWrapper> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_textview, "field 'text'");
    target.text = (TextView) finder.castView(view, R.id.header_textview, "field 'text'");
  }

  @Override public void unbind(T target) {
    target.text = null;
  }
}
