package com.ixvidex.essentialnz.ui.base.activities;

import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.ui.common.ENZArticleFragment;
import com.ixvidex.essentialnz.ui.common.ENZItineraryFragment;
import com.ixvidex.essentialnz.ui.common.ENZListingFragment;
import com.ixvidex.essentialnz.ui.common.ENZRegionActivityFragment;
import com.ixvidex.essentialnz.utils.ENZShareUtil;

import nz.co.meldavia.android.widget.dialog.JSADialog;
import nz.co.meldavia.android.widget.dialog.JSATextDialog;

/**
 * Shares a model to Twitter or Facebook for the article, itinerary, listing and region-activity
 * fragments hosted here, and logs an analytics event for each share. A Facebook share posts a link
 * to the model's full URL through the Facebook share dialog. When that dialog cannot be shown, a
 * decision dialog with id 1 offers to install the app. onDialogEvent opens the store only for that
 * dialog's "ok" event.
 */
public abstract class ENZBaseContentFragmentActivity extends ENZBasePhoneNavigationFragmentActivity implements
		ENZArticleFragment.FragmentListener,
		ENZItineraryFragment.FragmentListener,
		ENZListingFragment.FragmentListener,
		ENZRegionActivityFragment.FragmentListener,
		JSADialog.DialogFragmentEventListener {

	// ********************************************************************************************
	// Interface Methods
	// ********************************************************************************************
	@Override
	public final void shareOnTwitter(ENZModel model) {
		// share on twitter
		ENZShareUtil.shareOnTwitter(model, this);

		// fire analytics event
		ENZApplication.getAnalyticsTracker().trackTweetShare(model);
	}

	@Override
	public final void shareOnFacebook(ENZModel model) {
		// share on facebook
		String webUri = model.getFullUrl();
		ShareLinkContent shareContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(webUri))
				.build();

		// verify we can show the share dialog
		ShareDialog shareDialog = new ShareDialog(this);
		// The like event below is tracked after either branch, so it is logged even when only the
		// install prompt appears.
		if(ShareDialog.canShow(ShareLinkContent.class)) {
			// show dialog
			shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
		}
		else {
			JSATextDialog.DialogFragment fragment = JSATextDialog.DialogFragment.newInstanceWithConfigurator(this.getString(R.string.facebook_not_installed), this.getString(R.string.please_install_the_facebook_application_and_sign_in_to_share_with_facebook_), new JSADialog.DecisionDialogConfigurator(this.getString(R.string.install), this.getString(android.R.string.cancel)));
			// Id 1 is what onDialogEvent matches to recognise this prompt.
			fragment.setDialogId(1);
			fragment.show(this);
		}

		// fire analytics event
		ENZApplication.getAnalyticsTracker().trackFacebookLike(model);
	}

	// ------------------------------------------------------
	// DialogFragmentEventListener
	// ------------------------------------------------------
	@Override
	public final void onDialogEvent(int dialogId, JSADialog.DialogEvent dialogEvent) {
		// Events from any other dialog id or tag are ignored.
		if(dialogId == 1 && dialogEvent.getTag().equals("ok")) {
			// open facebook
			ENZShareUtil.openFacebookInMarket(this);
		}
	}
}
