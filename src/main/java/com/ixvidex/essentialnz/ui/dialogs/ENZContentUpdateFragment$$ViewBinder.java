/*
 * Binds ENZContentUpdateFragment's single text view. Taps on the OK button and on the
 * don't-show-again text both go to the fragment's shared onClick, along with the tapped view, so
 * the fragment can branch on its id. unbind clears only the text view field.
 */
package com.ixvidex.essentialnz.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.widget.ENZFontTextView;

public class ENZContentUpdateFragment$$ViewBinder<T extends com.ixvidex.essentialnz.ui.dialogs.ENZContentUpdateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.available_free_in_textview, "field 'mAvailableFreeTextView'");
    target.mAvailableFreeTextView = (ENZFontTextView) finder.castView(view, R.id.available_free_in_textview, "field 'mAvailableFreeTextView'");
    // The description names the target method and appears in the error thrown if ok_button is
    // missing from source.
    view = (View) finder.findRequiredView(source, R.id.ok_button, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.dont_show_again_textview, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mAvailableFreeTextView = null;
  }
}
