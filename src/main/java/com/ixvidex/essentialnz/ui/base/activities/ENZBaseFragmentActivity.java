/*
 * Base for the app's activities. It applies the app theme, locks single-pane screens to portrait,
 * reports resume and pause to the analytics tracker, and styles the action-bar title when the
 * injected application model enables it. It also holds the map/list toggle menu item. Subclasses
 * call initToolbar after setting their layout and initToggleMapItem when building the options
 * menu. They call setToggleMapIcon when the view mode changes and setHasListings to show or hide
 * the toggle.
 */
package com.ixvidex.essentialnz.ui.base.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;

import javax.inject.Inject;

import nz.co.braranex.android.compat.ui.JDHDaggerAppCompatActivity;
import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;

public abstract class ENZBaseFragmentActivity extends JDHDaggerAppCompatActivity {
	// ********************************************************************************************
	// Instance Properties
	// ********************************************************************************************
	protected boolean isDualPane;
	/**
	 * Null when the layout has no view with id toolbar.
	 */
	protected Toolbar toolbar;
	/**
	 * Whether the toggle appears on single-pane screens; starts true and changes only through
	 * setHasListings.
	 */
	protected boolean mapToggleVisible = true;

	/**
	 * Filled by the generated inject adapter; onTitleChanged reads it.
	 */
	@Inject
	protected ENZApplicationModel mApplicationModel;

	/**
	 * Kept so setToggleMapIcon can change its icon later; null until initToggleMapItem runs, or
	 * when the menu lacks the item.
	 */
	protected MenuItem toggleMapMenuItem;

	// ********************************************************************************************
	// Overridden Activity Methods
	// ********************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// set the theme prior to setting up the views
		this.setTheme(R.style.AppTheme);

		super.onCreate(savedInstanceState);

		// lock the orientation to portrait unless running in dual pane mode
		isDualPane = getResources().getBoolean(R.bool.dual_pane);
		// The flag comes from a boolean resource, so it follows the device configuration.
		if (!isDualPane) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ENZApplication.getAnalyticsTracker().onActivityResumed(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onActivityResumed in onResume, so each foreground stretch opens and closes
		// one tracker session.
		ENZApplication.getAnalyticsTracker().endSession();
	}

	// ********************************************************************************************
	// Protected Instance Methods
	// ********************************************************************************************
	protected final void initToolbar() {
		// try and find a Toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			// Only with a toolbar is a support action bar set here; onTitleChanged then relies on
			// getSupportActionBar.
			this.setSupportActionBar(toolbar);
		}
	}

	/**
	 * Called by the framework whenever the activity title changes.
	 */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// if we are actively disabling the beautification of the action bar
		if(!mApplicationModel.isBeautifyActionBarEnabled()) {
			// it will not be modified.
			this.getSupportActionBar().setTitle(title);
		}
		else {
			// convert String to SpannableString
			SpannableString styledTitle = null;
			if (title != null) {
				styledTitle = new SpannableString(title);
				// The span runs from 0 to the title's length, so the whole title gets the
				// action-bar text style.
				styledTitle.setSpan(new JSATypefaceTextAppearanceSpan(this, R.style.ApplicationText_ActionBar), 0, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// A null title stays null here, so no span is built.
			this.getSupportActionBar().setTitle(styledTitle);
		}
	}

	protected final void initToggleMapItem(Menu menu) {
		toggleMapMenuItem = menu.findItem(R.id.action_toggle_map);
		if (toggleMapMenuItem != null) {
			// In dual pane the map fragment is not hidden at creation, so the toggle is hidden
			// whatever mapToggleVisible says.
			if (isDualPane) {
				toggleMapMenuItem.setVisible(false);
			} else {
				toggleMapMenuItem.setVisible(this.mapToggleVisible);
			}
		}
	}

	public final void setHasListings(boolean toggleMapVisible) {
		// Only a real change invalidates the menu; the rebuild calls onCreateOptionsMenu, where
		// initToggleMapItem applies the new flag.
		if (mapToggleVisible != toggleMapVisible) {
			this.mapToggleVisible = toggleMapVisible;
			this.supportInvalidateOptionsMenu();
		}
	}

	/**
	 * 0 is list mode, so the icon offers the map; 1 is map mode, so it offers the list. Other
	 * values leave the icon unchanged.
	 */
	protected final void setToggleMapIcon(int viewMode) {
		if (toggleMapMenuItem != null) {
			switch (viewMode) {
				case 0:
					// we are now in list mode
					toggleMapMenuItem.setIcon(R.drawable.ic_action_map);
					break;
				case 1:
					// we are now in map mode
					toggleMapMenuItem.setIcon(R.drawable.ic_action_list);
					break;
			}
		}
	}
}
