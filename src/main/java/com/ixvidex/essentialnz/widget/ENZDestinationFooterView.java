/*
 * Shows a footer of four text links for a region. The constructor inflates the layout into this
 * view and binds the link fields. setRegion then fills the labels from string resources formatted
 * with the region label, hides the fourth link when the region has no footer HTML, and attaches
 * the click listeners. The first three listeners read the region field at click time, open a
 * region URL tagged with a cid parameter and log that cid as a page name.
 */
package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.utils.ENZTextUtil;

import nz.co.meldavia.android.util.JSAIntentUtil;

public class ENZDestinationFooterView extends LinearLayout {

    @Bind(R.id.link_one)
    ENZFontTextView mFooterLinkOne;

    @Bind(R.id.link_two)
    ENZFontTextView mFooterLinkTwo;

    @Bind(R.id.link_three)
    ENZFontTextView mFooterLinkThree;

    @Bind(R.id.link_four)
    ENZFontTextView mFooterLinkFour;

    private ENZRegion region;

    public ENZDestinationFooterView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout and returns this view, so the bind below
        // finds the links among its children.
        View view =  inflater.inflate(R.layout.destination_footer_layout, this);
        ButterKnife.bind(this, view);
    }

    /**
     * Must be called after construction with a region whose content is not null, since the label
     * and footerHtml are read without checks; calling it again replaces the text, visibility and
     * listeners.
     */
    public void setRegion(ENZRegion region) {
        this.region = region;
        this.mFooterLinkOne.setText(
                ENZTextUtil.appendLinkIcon(String.format(getContext().getString(R.string.more_things_to_do_in_s),
                        region.getLabel()), getContext()));

        this.mFooterLinkTwo.setText(
                ENZTextUtil.appendLinkIcon(
                        String.format(getContext().getString(R.string.accommodation_in_s),
                                region.getLabel()), getContext()));

        this.mFooterLinkThree.setText(
                ENZTextUtil.appendLinkIcon(
                        String.format(getContext().getString(R.string.transport_in_s),
                                region.getLabel()), getContext()));

        // This label has no region placeholder, and its link icon uses the application context
        // rather than the view's context.
        this.mFooterLinkFour.setText(
                ENZTextUtil.appendLinkIcon(
                        getContext().getString(R.string.download_from_app_store),
                        ENZApplication.getContext()));

        // Null or empty footer HTML hides the fourth link as GONE, so it takes no space; otherwise
        // it is made visible again, so a reused footer follows each region.
        if(TextUtils.isEmpty(region.content.footerHtml)) {
            this.mFooterLinkFour.setVisibility(View.GONE);
        } else {
            this.mFooterLinkFour.setVisibility(View.VISIBLE);
        }

        this.mFooterLinkOne.setOnClickListener(new LinkOneClickListener());
        this.mFooterLinkTwo.setOnClickListener(new LinkTwoClickListener());
        this.mFooterLinkThree.setOnClickListener(new LinkThreeClickListener());
        this.mFooterLinkFour.setOnClickListener(new LinkFourClickListener());
    }

    final class LinkOneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A click that comes before setRegion does nothing.
            if (region != null) {
                // With nameKey "x" the cid is app_x+activity, and the URL is the region URL
                // followed by ?cid=app_x+activity#activity.
                String cid = String.format("app_%s+activity", region.nameKey);
                String absoluteUrl = String.format("%s?cid=%s#activity", region.getAbsoluteUrl(), cid);

                getContext().startActivity(
                        JSAIntentUtil.createViewIntent(absoluteUrl)
                );
                // Tracking runs only after startActivity returns, so nothing is logged if starting
                // the activity throws.
                ENZApplication.getAnalyticsTracker().trackPageName(cid);
            }
        }
    }

    /**
     * Works like LinkOneClickListener, with accommodation as both the cid suffix and the URL
     * fragment.
     */
    final class LinkTwoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (region != null) {
                String cid = String.format("app_%s+accommodation", region.nameKey);
                String absoluteUrl = String.format("%s?cid=%s#accommodation", region.getAbsoluteUrl(), cid);

                getContext().startActivity(
                        JSAIntentUtil.createViewIntent(absoluteUrl)
                );
                ENZApplication.getAnalyticsTracker().trackPageName(cid);
            }
        }
    }

    /**
     * Works like LinkOneClickListener, with transport as both the cid suffix and the URL fragment.
     */
    final class LinkThreeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (region != null) {
                String cid = String.format("app_%s+transport", region.nameKey);
                String absoluteUrl = String.format("%s?cid=%s#transport", region.getAbsoluteUrl(), cid);

                getContext().startActivity(
                        JSAIntentUtil.createViewIntent(absoluteUrl)
                );
                ENZApplication.getAnalyticsTracker().trackPageName(cid);
            }
        }
    }

    final class LinkFourClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

        }
    }
}
