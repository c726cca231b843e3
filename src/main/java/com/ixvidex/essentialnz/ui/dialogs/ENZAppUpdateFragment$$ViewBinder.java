/*
 * Wires an ENZAppUpdateFragment to its inflated layout. bind looks up each required view in source
 * and stores the two text views in the fragment's fields. It also attaches debounced click
 * listeners that forward OK, remind-later and don't-show-again taps to the fragment's handlers.
 * unbind clears only the two stored fields; the click listeners stay on the views.
 */
package com.ixvidex.essentialnz.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.widget.ENZFontTextView;

public class ENZAppUpdateFragment$$ViewBinder<T extends com.ixvidex.essentialnz.ui.dialogs.ENZAppUpdateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from source, and the quoted text names the
    // field in that error. castView fails the same way when the view is not an ENZFontTextView.
    view = (View) finder.findRequiredView(source, R.id.data_available_textview, "field 'mDataAvailableTextView'");
    target.mDataAvailableTextView = (ENZFontTextView) finder.castView(view, R.id.data_available_textview, "field 'mDataAvailableTextView'");
    view = (View) finder.findRequiredView(source, R.id.available_free_in_textview, "field 'mAvailableFreeTextView'");
    target.mAvailableFreeTextView = (ENZFontTextView) finder.castView(view, R.id.available_free_in_textview, "field 'mAvailableFreeTextView'");
    view = (View) finder.findRequiredView(source, R.id.ok_button, "method 'onOkButtonClick'");
    // DebouncingOnClickListener ignores further clicks until its posted reset runs, so a rapid
    // double tap reaches onOkButtonClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onOkButtonClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.remind_me_later, "method 'onRemindMeLaterClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onRemindMeLaterClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.dont_show_again_textview, "method 'onDontShowMeLaterClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onDontShowMeLaterClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mDataAvailableTextView = null;
    target.mAvailableFreeTextView = null;
  }
}
