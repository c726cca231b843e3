/*
 * Fills the four footer link fields of an ENZDestinationFooterView from its views and clears them
 * again. bind looks up each id in the source, then casts the view to the field's type;
 * findRequiredView reports the quoted field name when an id is missing.
 */
package com.ixvidex.essentialnz.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZDestinationFooterView$$ViewBinder<T extends ENZDestinationFooterView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.link_one, "field 'mFooterLinkOne'");
    target.mFooterLinkOne = finder.castView(view, R.id.link_one, "field 'mFooterLinkOne'");
    view = finder.findRequiredView(source, R.id.link_two, "field 'mFooterLinkTwo'");
    target.mFooterLinkTwo = finder.castView(view, R.id.link_two, "field 'mFooterLinkTwo'");
    view = finder.findRequiredView(source, R.id.link_three, "field 'mFooterLinkThree'");
    target.mFooterLinkThree = finder.castView(view, R.id.link_three, "field 'mFooterLinkThree'");
    view = finder.findRequiredView(source, R.id.link_four, "field 'mFooterLinkFour'");
    target.mFooterLinkFour = finder.castView(view, R.id.link_four, "field 'mFooterLinkFour'");
  }

  /**
   * Nulls every field that bind set, so the target stops holding those views; the fields must not
   * be used again until bind runs.
   */
  @Override public void unbind(T target) {
    target.mFooterLinkOne = null;
    target.mFooterLinkTwo = null;
    target.mFooterLinkThree = null;
    target.mFooterLinkFour = null;
  }
}
