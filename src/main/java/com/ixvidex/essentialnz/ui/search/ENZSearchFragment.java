/*
 * Shows a search screen that matches typed text, or a deep-link id passed as an argument, against
 * the local database and lists the matches with an optional distance and compass arrow. Each text
 * change cancels any running SearchAsync and starts a new one once two or more characters are
 * typed. Its background UNION query over five tables yields SearchResult rows, which onPostExecute
 * copies into the shared results list, sorts by distance when the compass is enabled, and shows
 * through SuggestionsAdapter. The orientation sensor updates a static heading that each bound row
 * combines with the static last location to turn its arrow. Tapping a row, or a deep link with
 * exactly one match, navigates to the matching listing, intersection, article, region or
 * itinerary.
 */
package com.ixvidex.essentialnz.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.ENZMapUtil;
import com.ixvidex.essentialnz.widget.ENZCompassImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSAKeyboardUtil;
import nz.co.meldavia.android.util.JSALocationUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayRecyclerAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomViewHolder;
import nz.co.meldavia.android.widget.adapter.decorator.JSADividerDecoration;

/**
 * Acts as its own orientation-sensor listener and reports a page view to analytics on every
 * onStart; the text, touch and sensor callbacks use the adapter and sensor fields that
 * onActivityCreated sets up.
 */
public class ENZSearchFragment extends ENZBaseNavigationFragment implements SensorEventListener, ENZListeners.TrackPageViewEventListener {

    /**
     * Supplies the last location copied in onActivityCreated and the distance unit the adapter
     * reads once.
     */
    @Inject
    ENZApplicationModel                     mApplicationModel;
    @Bind(R.id.search_textview)
    EditText                                mSearchView;
    @Bind(R.id.suggestions_list)
    RecyclerView                            mSuggestionsListView;

    /**
     * Both listeners are resolved from the parent fragment first, then the host activity, and stay
     * null when neither implements the interface.
     */
    private FragmentListener                listener;
    private ENZListeners.MapControllerListener mapListener;
    SensorManager                           sensorManager;
    Sensor                                  compassSensor;

    /**
     * Given to SuggestionsAdapter as its item list, so each clear or addAll here is followed by
     * notifyDataSetChanged; row click handlers also read from it by position.
     */
    ArrayList<SearchResult>          results            = new ArrayList<>();
    private SearchAsync              searchTask;
    private SuggestionsAdapter adapter;

    /**
     * Static, so the location, heading and compass flag are shared by every instance and are read
     * by SearchAsync and the adapter; each onActivityCreated overwrites the location and flag.
     */
    private static Location          lastLocation;
    private static float             compassHeading;
    private static boolean           compassEnabled;
    private        boolean           sensorsReady;

    /**
     * A null or empty id leaves the bundle without the key, so onActivityCreated starts no
     * deep-link search.
     */
    public static ENZSearchFragment newInstance(String deepLinkOid) {
        ENZSearchFragment fragment = new ENZSearchFragment();

        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(deepLinkOid)) {
            bundle.putString("EXTRA_DEEP_LINK_OID", deepLinkOid);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface FragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_fragment, container, false);

        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getParentFragment() instanceof FragmentListener) {
            listener = (FragmentListener) this.getParentFragment();
        } else if (this.getHostActivity() instanceof FragmentListener) {
            listener = (FragmentListener) this.getHostActivity();
        }

        if (this.getParentFragment() instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) this.getParentFragment();
        } else if (this.getHostActivity() instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) this.getHostActivity();
        }

        mSearchView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter or Search is consumed; it hides the keyboard and
                // records the current text as a search event, while the query itself comes from
                // onTextChanged.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    InputMethodManager imm = (InputMethodManager) ENZApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    ENZApplication.getAnalyticsTracker().trackSearch(mSearchView.getText().toString());
                    return true;
                }
                return false;
            }
        });

        LinearLayoutManager employeeLayoutManager = new LinearLayoutManager(getActivity());
        mSuggestionsListView.setLayoutManager(employeeLayoutManager);
        JSADividerDecoration searchDivider = new JSADividerDecoration(mSuggestionsListView.getContext(), employeeLayoutManager.getOrientation());
        mSuggestionsListView.addItemDecoration(searchDivider);
        // The adapter is given the fragment's results list; later changes go through that list
        // followed by notifyDataSetChanged.
        adapter = new SuggestionsAdapter(getHostActivity(), results, mApplicationModel);
        mSuggestionsListView.setAdapter(adapter);

        // Copied from the model here only; distances and bearings use this value until the next
        // onActivityCreated.
        lastLocation = mApplicationModel.lastLocation;
        // compassEnabled gates heading updates, distance sorting and the distance and arrow column
        // in each row.
        compassEnabled = ENZMapUtil.isInNewZealand(getHostActivity());

        sensorManager = (SensorManager) getHostActivity().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports the azimuth in degrees in values[0], which onSensorChanged
        // stores as the heading.
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorsReady = true;

        // For a deep link, any running task is cancelled and the list is emptied before a
        // SearchAsync in id mode starts.
        if (getArguments() != null && getArguments().containsKey("EXTRA_DEEP_LINK_OID")) {
            String linkOid = getArguments().getString("EXTRA_DEEP_LINK_OID");
            if (!TextUtils.isEmpty(linkOid)) {
                cancelSearch();
                results.clear();
                adapter.notifyDataSetChanged();
                searchTask = new SearchAsync(linkOid, true);
                searchTask.execute();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mSearchView.requestFocus();
        onTrackPageView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here is undone in onPause, so heading updates stop while the fragment is
        // not resumed.
        sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();

        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling before the views are unbound keeps a running task's onPostExecute from
        // running, since AsyncTask calls onCancelled instead for a cancelled task.
        cancelSearch();

        ButterKnife.unbind(this);
    }

    /**
     * Only a RUNNING task is cancelled, with interruption allowed; the reference is cleared in
     * every case, so the next search always creates a fresh task.
     */
    private void cancelSearch() {
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }
        searchTask = null;
    }

    @SuppressWarnings("unused")
    @OnTouch(R.id.search_textview)
    public boolean onTouched(View view, MotionEvent event) {

        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
        // icon.
        final int DRAWABLE_RIGHT = 2;

        // A tap on the right-hand drawable clears the search
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The tap hits the icon when its x lies past width minus icon width minus right
            // padding; e.g. width 600, icon 48 and padding 16 put the boundary at 536. An empty
            // field is skipped.
            if (event.getX() > mSearchView.getWidth() - mSearchView.getCompoundDrawables()[DRAWABLE_RIGHT].getIntrinsicWidth() - mSearchView.getCompoundPaddingRight() && mSearchView.getText().length() > 0) {
                cancelSearch();
                // Setting null text fires onTextChanged with length 0, which cancels again and
                // clears the list.
                mSearchView.setText(null);
                results.clear();
                adapter.notifyDataSetChanged();
                return false;
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    @OnTextChanged(callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED, value = R.id.search_textview)
    public void onTextChanged(CharSequence charSequence) {
        // The right drawable switches between the close and search icons; onTouched reads that
        // drawable's width.
        int searchIconId = charSequence.length() > 0 ? R.drawable.search_close : R.drawable.search_icon;
        mSearchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, searchIconId, 0);

        cancelSearch();

        // Under two characters nothing is searched and the list is emptied; e.g. 'a' clears it,
        // while 'ab' starts a query.
        if (mSearchView.getText().length() < 2) {
            results.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        // The previous task was cancelled just above, so only the task for the latest text
        // delivers results.
        searchTask = new SearchAsync(mSearchView.getText().toString(), false);
        searchTask.execute();
    }

    // Compass

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        // While the compass is disabled, the heading is neither stored nor redrawn.
        if (!compassEnabled) {
            return;
        }

        float heading = event.values[0];

        compassHeading = heading;
        // Rows read the heading when bound, so they are redrawn to turn their arrows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs one query off the main thread; the constructor sets either query or oid, and which one
     * is set selects the SQL in queryResults.
     */
    class SearchAsync extends AsyncTask {
        private String  query;
        private String  oid;
        private boolean deepLink;

        public SearchAsync(String text, boolean deepLink) {
            this.deepLink = deepLink;

            if (deepLink) {
                this.oid = text;
            } else {
                this.query = text;
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return queryResults();
        }

        @Override
        protected void onPostExecute(Object object) {
            List<SearchResult> resultList = (List<SearchResult>) object;
            super.onPostExecute(resultList);

            // Only while resumed: onPause has unregistered it, and onResume registers it again.
            if (isResumed()) {
                sensorManager.registerListener(ENZSearchFragment.this, compassSensor, SensorManager.SENSOR_DELAY_UI);
            }

            // The list is replaced on the main thread; queryResults returns a placeholder row for
            // no matches, and an empty list when the query fails or there is no text.
            results.clear();
            if (!JSAArrayUtil.isNullOrEmpty(resultList)) {
                results.addAll(resultList);
            }

            // With the compass off, the database order stands; rows without a computed distance
            // keep 0 and sort first.
            if (compassEnabled) {
                Collections.sort(results, new SearchResult.SortByDistance());
            }
            adapter.notifyDataSetChanged();

            // A deep link that matches exactly one item opens it directly
            if (deepLink && results.size() == 1) {
                SearchResult result = results.get(0);
                String resultId = result.resultId;
                int resultType = result.type;

                JSAKeyboardUtil.hideKeyboard(ENZSearchFragment.this.getHostActivity());

                // The EMPTY placeholder (type -1) matches no case, so a deep link with no match
                // shows the no-results row instead of navigating.
                switch (resultType) {
                    case SearchResult.LISTING:
                        navigationListener.navigateTo((ENZModel) new ENZListing(resultId), (View) null);
                        break;
                    case SearchResult.INTERSECTION:
                        navigationListener.navigateTo((ENZModel) new ENZIntersection(resultId), (View) null);
                        break;
                    case SearchResult.ARTICLE:
                        navigationListener.navigateTo(new ENZArticle(resultId), null);
                        break;
                    case SearchResult.REGION:
                        ENZRegion region = new ENZRegion(resultId);
                        // An empty parentRegion leaves the region without a parent.
                        if (!TextUtils.isEmpty(result.parentRegion)) {
                            region.parentRegion = new ENZRegion(result.parentRegion);
                        }
                        navigationListener.navigateTo((ENZModel) region, (View) null);
                        break;
                    case SearchResult.ITINERARY:
                        navigationListener.navigateTo(new ENZItinerary(resultId), null);
                        break;
                }

            }
        }

        /**
         * Joins five SELECTs, one per table, with UNION, which also drops identical rows; each
         * SELECT tags its rows with a TYPE constant and binds one '?', so five copies of the
         * argument are passed in order. Listings and intersections join enzregion for a region
         * label, and the other three return ''. With neither text nor id set, an empty list is
         * returned without opening the database.
         */
        private List<SearchResult> queryResults() {
            String queryStr = "";
            String[] queryArgs;
            ArrayList<SearchResult> results = new ArrayList<>();
            String regionQueryTemplate = "SELECT %2$s.label as label,%2$s._id as _id,enzregion.label as regionLabel,%1$s AS TYPE,%2$s.latitude as latitude,%2$s.longitude as longitude, '' as parentRegion FROM %2$s,enzregion WHERE (%2$s.%3$s = enzregion._id AND %2$s.label LIKE ? AND %2$s.searchable=1)";
            String labelQueryTemplate = "SELECT label as label,_id as _id,'' as regionLabel,%1$s AS TYPE, latitude, longitude, %3$s as parentRegion FROM %2$s WHERE (label LIKE ? AND searchable=1)";

            if (!TextUtils.isEmpty(query)) {
                // Wrapping in % makes this a contains match: 'bay' becomes '%bay%'; SQLite's LIKE
                // ignores ASCII case, and any % or _ in the typed text still acts as a wildcard.
                String likePattern = "%" + query + "%";
                queryArgs = new String[]{likePattern, likePattern, likePattern, likePattern, likePattern};

                // %1$s is the type constant, %2$s the table and %3$s its region column; e.g. this
                // line selects enzlisting rows where enzlisting.region = enzregion._id, tagged
                // TYPE 1.
                queryStr += String.format(regionQueryTemplate, SearchResult.LISTING, "enzlisting", "region") + " UNION ";
                queryStr += String.format(regionQueryTemplate, SearchResult.INTERSECTION, "enzintersection", "region_id") + " UNION ";
                // In the label template %3$s is either a column or the literal '' that fills
                // parentRegion; only enzregion supplies a real column.
                queryStr += String.format(labelQueryTemplate, SearchResult.ARTICLE, "enzarticle", "''") + " UNION ";
                queryStr += String.format(labelQueryTemplate, SearchResult.REGION, "enzregion", "parentRegion") + " UNION ";
                queryStr += String.format(labelQueryTemplate, SearchResult.ITINERARY, "enzitinerary", "''");

            } else if (!TextUtils.isEmpty(oid)) {
                regionQueryTemplate = "SELECT %2$s.label as label,%2$s._id as _id,enzregion.label as regionLabel,%1$s AS TYPE,%2$s.latitude as latitude,%2$s.longitude as longitude, '' as parentRegion FROM %2$s,enzregion WHERE (%2$s.%3$s = enzregion._id AND %2$s._id == ? AND %2$s.searchable=1)";
                labelQueryTemplate = "SELECT label as label,_id as _id, '' as regionLabel,%s AS TYPE, latitude, longitude, %3$s as parentRegion FROM %2$s  WHERE (_id == ? AND searchable=1)";
                // One copy of the id for each '?' in the five SELECTs.
                queryArgs = new String[]{oid, oid, oid, oid, oid};

                queryStr += String.format(regionQueryTemplate, SearchResult.LISTING, "enzlisting", "region") + " UNION ";
                queryStr += String.format(regionQueryTemplate, SearchResult.INTERSECTION, "enzintersection", "region_id") + " UNION ";
                queryStr += String.format(labelQueryTemplate, SearchResult.ARTICLE, "enzarticle", "''") + " UNION ";
                queryStr += String.format(labelQueryTemplate, SearchResult.REGION, "enzregion", "parentRegion") + " UNION ";
                queryStr += String.format(labelQueryTemplate, SearchResult.ITINERARY, "enzitinerary", "''");
            } else {
                return results;
            }

            SQLiteDatabase db = ENZApplication.getDbHelper().getReadableDatabase();
            Cursor cursor = null;
            try {
                // A failing query is printed, reported to Crashlytics, and answered with an empty
                // list, so no placeholder row appears.
                cursor = db.rawQuery(queryStr, queryArgs);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return results;
            }

            results = readResults(cursor);
            cursor.close();

            // A successful query with no rows yields a single EMPTY placeholder, shown as the
            // zero-results text without a compass.
            if (JSAArrayUtil.isNullOrEmpty(results)) {
                results.add(SearchResult.emptyResult());
            }

            return results;
        }

        /**
         * Reads every row from first to last; on an empty cursor moveToFirst leaves it after-last,
         * so the loop is skipped.
         */
        private ArrayList<SearchResult> readResults(Cursor cursor) {
            ArrayList<SearchResult> results = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SearchResult result = new SearchResult(cursor.getString(cursor.getColumnIndex("_id")));
                result.label = cursor.getString(cursor.getColumnIndex("label"));
                result.regionLabel = cursor.getString(cursor.getColumnIndex("regionLabel"));
                result.parentRegion = cursor.getString(cursor.getColumnIndex("parentRegion"));
                result.type = cursor.getInt(cursor.getColumnIndex("TYPE"));
                result.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                result.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

                // Without a last location, distanceKm stays 0 for every row.
                if (lastLocation != null) {
                    // distanceTo returns metres, so 2500 m becomes 2.5 km.
                    result.distanceKm = lastLocation.distanceTo(JSALocationUtil.newLocation(result.latitude, result.longitude)) / 1000;
                }

                results.add(result);
                cursor.moveToNext();
            }

            return results;
        }
    }

    /**
     * Holds one matched row; type is one of the constants below, and EMPTY marks the placeholder,
     * which has no id or coordinates.
     */
    static public class SearchResult {
        static final int     LISTING      = 1;
        static final int     INTERSECTION = 2;
        static final int     ARTICLE      = 3;
        static final int     REGION       = 4;
        static final int     ITINERARY    = 5;
        static final int     EMPTY        = -1;
        public        String label;
        public        String regionLabel;
        public        int    type;
        public        String resultId;
        public        double latitude;
        public        double longitude;
        public        float  distanceKm;
        public        String parentRegion;

        public SearchResult() {

        }

        public SearchResult(String resultId) {
            this.resultId = resultId;
        }

        public static SearchResult emptyResult() {
            SearchResult result = new SearchResult();
            result.type = SearchResult.EMPTY;
            // The label is the plural text for a count of 0.
            result.label = ENZApplication.getContext().getResources().getQuantityString(R.plurals.d_results, 0, 0);
            return result;
        }

        /**
         * Orders ascending by distanceKm, nearest first, e.g. 0.4 before 2.5; the raw Comparator
         * casts both items to SearchResult.
         */
        static public class SortByDistance implements Comparator {
            public int compare(Object o1, Object o2) {

                SearchResult r1 = (SearchResult) o1;
                SearchResult r2 = (SearchResult) o2;

                return r1.distanceKm > r2.distanceKm ? 1 : (r1.distanceKm < r2.distanceKm ? -1 : 0);

            }
        }
    }


    /**
     * Binds SearchResult items into SearchRowWrapper holders from search_row; one title builder
     * and two span objects are reused for every row, and the builder is cleared at the start of
     * each bind.
     */
    class SuggestionsAdapter extends JSACustomArrayRecyclerAdapter {

        private final String      resultsCountText;
        private final String      distanceUnit;
        private final SpannableStringBuilder titleText     = new SpannableStringBuilder();
        private final JSATypefaceTextAppearanceSpan regionSpan    = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Search_Region);
        private final JSATypefaceTextAppearanceSpan distanceSpan;

        public SuggestionsAdapter(Context context, List<SearchResult> objects, ENZApplicationModel applicationModel) {
            super(SearchRowWrapper.class, context, R.layout.search_row, objects);

            distanceSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Search_Distance_Value);
            resultsCountText = context.getResources().getQuantityString(R.plurals.d_results, 0, 0);
            // Read once, so the unit chosen when the adapter is built applies to every row.
            distanceUnit = applicationModel.getDistanceUnit();
        }

        @Override
        public final void bindRow(JSACustomViewHolder wrapper, final int position) {
            SearchRowWrapper searchWrapper = (SearchRowWrapper) wrapper;
            SearchResult result = (SearchResult) getItem(position);

            // The title is 'label - regionLabel' with the region span over ' - regionLabel'; e.g.
            // 'Hut' and 'Otago' put the span from 3 to 11.
            titleText.clear();
            String label = result.label;
            String regionLabel = result.regionLabel;

            titleText.append(label);
            if (!TextUtils.isEmpty(regionLabel)) {
                titleText.append(" - ").append(regionLabel);
                titleText.setSpan(regionSpan, label.length(), titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            searchWrapper.mText.setText(titleText);


            // The compass column is hidden when the compass is off, for the placeholder row, or
            // when both coordinates are 0, which counts as having no location.
            if (!compassEnabled || result.type == SearchResult.EMPTY || (result.latitude == 0 && result.longitude == 0)) {
                searchWrapper.mCompassLayout.setVisibility(View.GONE);
            } else {
                searchWrapper.mCompassLayout.setVisibility(View.VISIBLE);

                float radiusKm = result.distanceKm;

                // After this, radiusKm holds the distance in the display unit.
                if (distanceUnit.equals(context.getString(R.string.miles))) {
                    radiusKm = ENZMapUtil.kmToMiles(radiusKm);
                }

                String distanceText;
                // There are three bands in the display unit: below 0.1 a fixed minimum text, below
                // 1 the _d_ format, and otherwise the _s_ format; e.g. 0.05, 0.4 and 12.3 each
                // fall in a different band.
                if (radiusKm < .1) {
                    distanceText = (distanceUnit.equals(context.getString(R.string.kilometers))) ? context.getString(R.string._min_kms) : context.getString(R.string._min_mi);
                } else if (radiusKm < 1) {
                    distanceText = (distanceUnit.equals(context.getString(R.string.kilometers))) ? String.format(context.getString(R.string._d_kms), radiusKm) : String.format(context.getString(R.string._d_mi), radiusKm);
                } else {
                    distanceText = (distanceUnit.equals(context.getString(R.string.kilometers))) ? String.format(context.getString(R.string._s_kms), radiusKm) : String.format(context.getString(R.string._s_mi), radiusKm);
                }

                Spannable s = new SpannableString(distanceText);
                // The span covers all but a trailing unit taken as 3 characters for kilometres and
                // 2 for miles, so the format strings must end with a unit of that length.
                int unitLength = distanceUnit.equals(context.getString(R.string.kilometers)) ? 3 : 2;
                s.setSpan(distanceSpan, 0, s.length() - unitLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchWrapper.mCompassTextView.setText(s);

                Location destination = JSALocationUtil.newLocation(result.latitude, result.longitude);
                // bearingTo gives degrees east of true north; subtracting it from the heading
                // gives the arrow angle, e.g. heading 90 and bearing 30 give 60.
                float directionBearing = lastLocation.bearingTo(destination);

                float direction =  compassHeading - directionBearing;

                searchWrapper.mCompassImageView.setDirection(direction);
            }

            // A new listener is made on each bind; it reads results at the bound position, and the
            // EMPTY placeholder matches no case, so tapping it does nothing.
            View.OnClickListener adapterClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchResult result = results.get(position);
                    String resultId = result.resultId;
                    int resultType = result.type;

                    JSAKeyboardUtil.hideKeyboard(ENZSearchFragment.this.getHostActivity());

                    switch (resultType) {
                        case SearchResult.LISTING:
                            navigationListener.navigateTo((ENZModel) new ENZListing(resultId), (View) null);
                            break;
                        case SearchResult.INTERSECTION:
                            navigationListener.navigateTo((ENZModel) new ENZIntersection(resultId), (View) null);
                            break;
                        case SearchResult.ARTICLE:
                            navigationListener.navigateTo(new ENZArticle(resultId), null);
                            break;
                        case SearchResult.REGION:
                            ENZRegion region = new ENZRegion(resultId);
                            if (!TextUtils.isEmpty(result.parentRegion)) {
                                region.parentRegion = new ENZRegion(result.parentRegion);
                            }
                            navigationListener.navigateTo((ENZModel) region, (View) null);
                            break;
                        case SearchResult.ITINERARY:
                            navigationListener.navigateTo(new ENZItinerary(resultId), null);
                            break;
                    }
                }
            };

            searchWrapper.getRow().setOnClickListener(adapterClickListener);
        }
    }

    /**
     * Holds one row's views, which ButterKnife binds as the holder is built.
     */
    static class SearchRowWrapper extends JSACustomViewHolder {
        @Bind(R.id.text)
        TextView              mText;
        @Bind(R.id.compass_layout)
        LinearLayout          mCompassLayout;
        @Bind(R.id.compass_textview)
        TextView              mCompassTextView;
        @Bind(R.id.compass_imageview)
        ENZCompassImageView mCompassImageView;

        public SearchRowWrapper(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Sends a section breadcrumb for search/home; onStart calls this each time, so every return to
     * the screen is recorded.
     */
    @Override
    public final void onTrackPageView() {
        final ENZAnalyticsUtil.AnalyticsTracker tracker = ENZApplication.getAnalyticsTracker();
        final ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
        breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.SECTION;
        breadcrumb.mSection = "search";
        breadcrumb.mPageName = "home";
        tracker.trackBreadcrumb(breadcrumb);
    }
}
