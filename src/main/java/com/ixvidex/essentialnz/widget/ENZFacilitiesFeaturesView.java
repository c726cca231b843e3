/*
 * Shows a list of feature strings as bulleted text in two columns, plus an optional room count
 * row. Callers set the public features and roomCount fields and then call updateFeatures, which
 * rebuilds the text and visibility from them. Changing the fields alone changes nothing on screen.
 */
package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;

public class ENZFacilitiesFeaturesView extends LinearLayout {

    public TextView featuresLeftColumn;
    public TextView featuresRightColumn;
    public TextView roomsTextView;
    public View roomsDivider;

    /**
     * Null, zero or a negative count hides the room text and its divider.
     */
    public Integer roomCount;
    /**
     * Starts empty; replacing it with null or an empty list hides both columns on the next update.
     */
    public List<String> features = new ArrayList<String>();


    public ENZFacilitiesFeaturesView(Context context) {
        this(context, null);
    }

    public ENZFacilitiesFeaturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * The views are looked up once, after inflating into this layout; updateFeatures needs all
     * four to be non-null.
     */
    private void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.facilities_features_layout, this);
        featuresLeftColumn = (TextView)findViewById(R.id.features_left_column);
        featuresRightColumn = (TextView)findViewById(R.id.features_right_column);
        roomsTextView = (TextView)findViewById(R.id.rooms_textview);
        roomsDivider = (View)findViewById(R.id.rooms_divider);
    }

    public void updateFeatures() {
        // check if there are features
        if(!JSAArrayUtil.isNullOrEmpty(features)) {
            StringBuilder leftStringBuilder = new StringBuilder();
            StringBuilder rightStringBuilder = new StringBuilder();
            // Even indexes go to the left column and odd ones to the right, so items alternate row
            // by row: five features give left 0, 2, 4 and right 1, 3. With a single feature the
            // right column is shown with empty text.
            for(int i = 0; i < features.size(); i++) {
                if(i % 2 == 0) {
                    // A newline goes before every item except the first in its column; indexes 0
                    // and 1 are the first items of the left and right columns.
                    if(i > 0) {
                        leftStringBuilder.append("\n");
                    }
                    leftStringBuilder.append("\u2022 ");
                    leftStringBuilder.append(features.get(i));
                } else {
                    if(i > 1) {
                        rightStringBuilder.append("\n");
                    }
                    rightStringBuilder.append("\u2022 ");
                    rightStringBuilder.append(features.get(i));
                }
            }
            featuresLeftColumn.setText(leftStringBuilder.toString());
            featuresRightColumn.setText(rightStringBuilder.toString());
            featuresLeftColumn.setVisibility(VISIBLE);
            featuresRightColumn.setVisibility(VISIBLE);
        } else {
            // Views hidden here are shown again by a later call that has features.
            featuresLeftColumn.setVisibility(GONE);
            featuresRightColumn.setVisibility(GONE);
        }

        if(roomCount == null || roomCount <= 0) {
            roomsTextView.setVisibility(GONE);
            roomsDivider.setVisibility(GONE);
        } else {
            // A roomCount of 12 shows "Number of rooms: 12".
            roomsTextView.setText(String.format("Number of rooms: %d", roomCount));
            roomsTextView.setVisibility(VISIBLE);
            roomsDivider.setVisibility(VISIBLE);
        }

    }
}
