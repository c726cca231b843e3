/*
 * Static helpers that fill a JDDActivityContainer with debug sections. Build, device, layout,
 * memory and activity details appear as text rows, database and application actions appear as
 * buttons, and spinners let the user swap dynamic modules. Every add method writes its rows
 * directly into the container. Only addActivityInformation returns something: a handle the caller
 * invokes to refresh the fragment lists. Fragment lists are read through reflection from the
 * mAdded and mActive fields of the support or framework fragment manager. The memory row is
 * refreshed by a ticker, which the registered callback stops when the container reports ready.
 */
package nz.co.braranex.android.daggerdrawer.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nz.co.braranex.android.daggerdrawer.R;
import nz.co.braranex.android.daggerdrawer.app.JDDActivityContainer;
import nz.co.braranex.android.dynamic.JDHDynamicModule;
import nz.co.braranex.android.dynamic.JDHDynamicModuleProvider;
import nz.co.meldavia.android.runnable.JSATickerRunnable;
import nz.co.meldavia.android.util.JSAApplicationUtil;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSADeviceUtil;
import nz.co.meldavia.android.util.JSAFileUtil;
import nz.co.meldavia.android.util.JSAPrintDatabaseTableUtil;
import nz.co.meldavia.android.util.JSATimeUtil;
import nz.co.meldavia.android.util.JSAUnitTestUtil;

public class JDDActivityContainerUtil {

    /**
     * The log tag uses JDDActivityContainer's simple name, so errors logged here carry the
     * container's name rather than this class's name.
     */
    private static final String TAG = JDDActivityContainer.class.getSimpleName();

    /**
     * Groups the provider's modules by inject class and creates one DynamicSpinner the first time
     * each class appears; the spinner adds itself to the container as it is built. For example,
     * modules A(Foo), B(Bar), C(Foo) give a Foo spinner with None, A, C and a Bar spinner with
     * None, B.
     */
    public static void addDynamicModules(@NonNull Context context, @NonNull JDDActivityContainer activityContainer, @NonNull final JDHDynamicModuleProvider provider){
        final Map<Class<?>, DynamicSpinner> dynamicSpinnerMap = new LinkedHashMap<>();
        for(final JDHDynamicModule<?> module : provider.getModules()){
            final Class<?> injectClass = module.getInjectClass();

            DynamicSpinner dynamicSpinner = dynamicSpinnerMap.get(injectClass);
            if(dynamicSpinner == null){
                dynamicSpinner = new DynamicSpinner(context, activityContainer, provider, injectClass);
            }

            dynamicSpinnerMap.put(injectClass, dynamicSpinner);

            dynamicSpinner.moduleList.add(module);
            // Rebuilds the options after each module is added, so the spinner lists every module
            // seen so far and its selection index is worked out again from selectedModule.
            dynamicSpinner.updateSpinner();
        }
    }

    /**
     * Returned by addActivityInformation; each update call reads the activity's fragments again
     * and rewrites both fragment rows.
     */
    public interface OnDrawerOpenedUpdateHandle{
        void update();
    }

    /**
     * Adds a class-name row and two empty fragment rows, fills the fragment rows once straight
     * away, then returns a handle that runs the same update again whenever the caller needs it.
     */
    @NonNull public static OnDrawerOpenedUpdateHandle addActivityInformation(@NonNull final Activity activity, @NonNull final JDDActivityContainer activityContainer){
        final String mainGroupTitle = activity.getString(R.string.daggerdrawer_activity_information);

        activityContainer.addTextView(mainGroupTitle, activity.getString(R.string.daggerdrawer_activity_information_class), activity.getClass().getSimpleName());
        final JDDActivityContainer.TextViewContainerItem addedFragmentsText = activityContainer.addTextView(mainGroupTitle, activity.getString(R.string.daggerdrawer_activity_information_added_fragments), "");
        final JDDActivityContainer.TextViewContainerItem activeFragmentsText = activityContainer.addTextView(mainGroupTitle, activity.getString(R.string.daggerdrawer_activity_information_active_fragments), "");

        final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                final FragmentInfo fragmentInfo = getFragmentInfo(activity);

                addedFragmentsText.setText(fragmentInfo != null ? JSAArrayUtil.joinCollection(fragmentInfo.addedNames, ", ") : "");
                // The max line count is twice the number of names, so three fragments allow six
                // lines of comma-joined text; when the info is null, both rows get empty text and
                // zero max lines.
                addedFragmentsText.setMaxLines(fragmentInfo != null ? fragmentInfo.addedNames.size() * 2 : 0);

                activeFragmentsText.setText(fragmentInfo != null ? JSAArrayUtil.joinCollection(fragmentInfo.activeNames, ", ") : "");
                activeFragmentsText.setMaxLines(fragmentInfo != null ? fragmentInfo.activeNames.size() * 2 : 0);
            }
        };
        updateRunnable.run(); //run once

        return new OnDrawerOpenedUpdateHandle() {
            @Override
            public void update() {
                updateRunnable.run();
            }
        };
    }

    /**
     * Adds one row showing the caller-supplied inflationTime, formatted by
     * JSATimeUtil.formatDuration.
     */
    public static void addLayoutInformation(@NonNull Context context, @NonNull JDDActivityContainer activityContainer, long inflationTime){
        activityContainer.addTextView(context.getString(R.string.daggerdrawer_layout_information), context.getString(R.string.daggerdrawer_layout_information_inflation_time), JSATimeUtil.formatDuration(inflationTime, true));
    }

    /**
     * Looks up the BuildConfig class by the context's package name and shows four of its static
     * fields, which is why each field is read with get(null).
     */
    public static void addBuildInformation(@NonNull Context context, @NonNull JDDActivityContainer activityContainer){
        final String mainGroupTitle = context.getString(R.string.daggerdrawer_build_information);

        // Rows are added one at a time: if a field is missing, the rows before it stay and the
        // rest are skipped, and a missing class adds no rows at all.
        try {
            final Class<?> buildConfig = Class.forName(context.getPackageName() + ".BuildConfig");
            activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_build_information_build_type), String.valueOf(buildConfig.getDeclaredField("BUILD_TYPE").get(null)));
            activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_build_information_build_flavour), String.valueOf(buildConfig.getDeclaredField("FLAVOR").get(null)));
            activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_build_information_version_name), String.valueOf(buildConfig.getDeclaredField("VERSION_NAME").get(null)));
            activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_build_information_version_code), String.valueOf(buildConfig.getDeclaredField("VERSION_CODE").get(null)));
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            //no build config info available
        }
    }

    public static void addDeviceInformation(@NonNull Context context, @NonNull JDDActivityContainer activityContainer){
        final String mainGroupTitle = context.getString(R.string.daggerdrawer_device_information);

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_device_information_make), Build.MANUFACTURER);
        activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_device_information_model), Build.MODEL);
        // Height comes before width, so a portrait screen 1080 wide and 1920 tall shows as
        // 1920x1080.
        activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_device_information_resolution), (displayMetrics.heightPixels + "x" + displayMetrics.widthPixels));

        final String densityScale;
        // Only exact bucket values get a name. 480 reads "480dpi (xxhdpi)", while an in-between
        // value such as 420 falls through to the default and reads "420dpi (unknown)".
        switch(displayMetrics.densityDpi){
            case DisplayMetrics.DENSITY_LOW:
                densityScale = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityScale = "mdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                densityScale = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityScale = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityScale = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityScale = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityScale = "xxxhdpi";
                break;
            default:
                densityScale = "unknown";
                break;
        }

        activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_device_information_density), displayMetrics.densityDpi + "dpi (" + densityScale + ")");
        activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_device_information_release), Build.VERSION.RELEASE);
        activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_device_information_sdk_int), Integer.toString(Build.VERSION.SDK_INT));
    }

    /**
     * Used heap is total runtime memory minus free memory; for example, 64 MB total with 20 MB
     * free shows 44 MB, formatted by JSAFileUtil.formatSize. Only this row is refreshed later,
     * while the recommended and max rows keep their first values.
     */
    public static void addMemoryInformation(@NonNull final Context context, @NonNull JDDActivityContainer activityContainer){
        final String mainGroupTitle = context.getString(R.string.daggerdrawer_memory_information);

        final JDDActivityContainer.TextViewContainerItem memoryAllocatedContainerItem =
                activityContainer.addTextView(
                        mainGroupTitle,
                        context.getString(R.string.daggerdrawer_memory_information_heap),
                        JSAFileUtil.formatSize(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
                );

        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass already returns megabytes, so the unit is appended as text rather than
        // passed through formatSize.
        activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_memory_information_heap_recommended), activityManager.getMemoryClass() + " MB");
        activityContainer.addTextView(mainGroupTitle, context.getString(R.string.daggerdrawer_memory_information_heap_max), JSAFileUtil.formatSize(Runtime.getRuntime().maxMemory()));

        // Each tick works out used heap again and writes it into the first row. The ticker starts
        // at the end of this method, and the registered callback stops it once onContainerReady
        // fires.
        final JSATickerRunnable memoryTickerRunnable = new JSATickerRunnable.SimpleTicker(new JSATickerRunnable.OnTickListener() {
            @Override
            public void onTick() {
                memoryAllocatedContainerItem.setText(
                            JSAFileUtil.formatSize(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
                );
            }
        });
        activityContainer.addLifecycleCallbacks(new JDDActivityContainer.ActivityContainerLifecycleCallbacks() {
            @Override
            public void onContainerReady() {
                memoryTickerRunnable.stop();
            }
        });
        memoryTickerRunnable.start();
    }

    /**
     * Adds two buttons: one emails the application info bundle, the other opens a table dialog for
     * the app's database.
     */
    public static void addDatabaseUtils(@NonNull final Context context, @NonNull JDDActivityContainer activityContainer){
        final String mainGroupTitle = context.getString(R.string.daggerdrawer_database_utils);

        activityContainer.addButton(mainGroupTitle, context.getString(R.string.JSAActivity_email_application_info_bundle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSAApplicationUtil.emailApplicationInfoBundle(context);
            }
        });

        activityContainer.addButton(mainGroupTitle, context.getString(R.string.JSAActivity_print_database_table), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first helper that JSAApplicationUtil reports is used; an empty list
                // gives null, which shows a long toast in place of the dialog.
                final List<SQLiteOpenHelper> databaseList = JSAApplicationUtil.getDatabaseHelpers((Application) context.getApplicationContext());
                final SQLiteDatabase applicationDatabase = databaseList.size() != 0 ? databaseList.get(0).getReadableDatabase() : null;

                if(applicationDatabase != null){
                    JSAPrintDatabaseTableUtil.createPrintTableDialog(context, applicationDatabase).show();
                } else {
                    Toast.makeText(context, R.string.JSAPrintDatabaseTableDialog_application_database_not_found, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A single button that calls JSAUnitTestUtil.clearApplicationData with the given activity.
     */
    public static void addApplicationUtils(@NonNull final Activity activity, @NonNull JDDActivityContainer activityContainer){
        final String mainGroupTitle = activity.getString(R.string.daggerdrawer_application_utils);
        activityContainer.addButton(mainGroupTitle, activity.getString(R.string.daggerdrawer_application_utils_clear_application_data), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSAUnitTestUtil.clearApplicationData(activity);
            }
        });
    }


    /**
     * One spinner per inject class. Position 0 is the "none" entry, so spinner position p maps to
     * moduleList index p - 1, and each selection is written straight to the provider.
     */
    static final class DynamicSpinner {
        private final Context context;
        /**
         * Filled by addDynamicModules after the spinner is built; the raw type lets modules of any
         * type parameter share one list.
         */
        private final List<JDHDynamicModule> moduleList = new ArrayList<>();
        private final JDDActivityContainer.SpinnerContainerItem spinnerItem;

        /**
         * Starts as the provider's current module for the class and then follows the user's
         * choices; updateSpinner uses it to restore the selected index after each rebuild.
         */
        private JDHDynamicModule<?> selectedModule;

        private DynamicSpinner(@NonNull final Context context, @NonNull final JDDActivityContainer activityContainer, @NonNull final JDHDynamicModuleProvider provider, @NonNull final Class<?> injectClass){
            this.context = context;

            selectedModule = provider.getModule(injectClass);

            // The spinner starts with no options; the updateSpinner call at the end of the
            // constructor adds the "none" entry.
            this.spinnerItem = activityContainer.addSpinner(
                    context.getString(R.string.daggerdrawer_dynamic_modules),
                    injectClass.getSimpleName(),
                    new ArrayList<String>(),
                    new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                        // Position 0 clears the provider's module for this class; any other
                        // position picks moduleList[position - 1], so position 2 picks the second
                        // module.
                        if(position == 0){
                        //"none" entry selected
                        selectedModule = null;
                        provider.setModule(injectClass, null);
                    } else {
                        final JDHDynamicModule module = moduleList.get(position - 1);
                        provider.setModule(injectClass, module);
                        selectedModule = module;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // moduleList is still empty at this point, so only "none" is listed, at index 0.
            updateSpinner();
        }

        private void updateSpinner(){
            final List<String> optionList = new ArrayList<>();
            optionList.add(0, context.getString(R.string.daggerdrawer_dynamic_modules_none));
            for(final JDHDynamicModule module : this.moduleList){
                optionList.add(module.getName());
            }

            // indexOf returns -1 when selectedModule is null or has not been added yet, which maps
            // to 0 ("none"); otherwise the index moves up by one, so list index 1 becomes spinner
            // index 2.
            int index = this.moduleList.indexOf(selectedModule);
            index = index == -1 ? 0 : index + 1;

            this.spinnerItem.setOptions(optionList, index);
        }
    }

    /**
     * Holds the simple class names of the added fragments and of fragments that are active but not
     * added. Both lists are filled only by the two factory methods.
     */
    static final class FragmentInfo {
        private final List<String> addedNames = new ArrayList<>();
        private final List<String> activeNames = new ArrayList<>();

        private FragmentInfo(){}

        public static FragmentInfo fromSupportManager(@NonNull final ArrayList<Fragment> addedList, @NonNull final ArrayList<Fragment> activeList){
            final FragmentInfo fragmentInfo = new FragmentInfo();
            fragmentInfo.addedNames.addAll(JSAArrayUtil.mapNotNull(addedList, new JSAArrayUtil.MapFunction<Fragment, String>() {
                @Override
                public String apply(Fragment fragment) {
                    return fragment == null ? null : fragment.getClass().getSimpleName();
                }
            }));
            fragmentInfo.activeNames.addAll(JSAArrayUtil.mapNotNull(activeList, new JSAArrayUtil.MapFunction<Fragment, String>() {
                @Override
                public String apply(Fragment fragment) {
                    // Skips nulls and any fragment also in addedList, so a fragment that is both
                    // added and active is named only in addedNames.
                    return fragment == null || addedList.contains(fragment) ? null : fragment.getClass().getSimpleName();
                }
            }));
            return fragmentInfo;
        }

        /**
         * Same rules as fromSupportManager, applied to framework fragments.
         */
        public static FragmentInfo fromFrameworkManager(@NonNull final ArrayList<android.app.Fragment> addedList, @NonNull final ArrayList<android.app.Fragment> activeList){
            final FragmentInfo fragmentInfo = new FragmentInfo();
            fragmentInfo.addedNames.addAll(JSAArrayUtil.mapNotNull(addedList, new JSAArrayUtil.MapFunction<android.app.Fragment, String>() {
                @Override
                public String apply(android.app.Fragment fragment) {
                    return fragment == null ? null : fragment.getClass().getSimpleName();
                }
            }));
            fragmentInfo.activeNames.addAll(JSAArrayUtil.mapNotNull(activeList, new JSAArrayUtil.MapFunction<android.app.Fragment, String>() {
                @Override
                public String apply(android.app.Fragment fragment) {
                    return fragment == null || addedList.contains(fragment) ? null : fragment.getClass().getSimpleName();
                }
            }));
            return fragmentInfo;
        }
    }

    /**
     * Uses the support manager when the activity is a FragmentActivity, otherwise uses the
     * framework manager if JSADeviceUtil.isHoneycomb holds; it returns null when neither applies
     * or reflection fails.
     */
    @Nullable
    private static FragmentInfo getFragmentInfo(@NonNull final Activity activity){
        @Nullable FragmentInfo fragmentInfo = null;

        if(activity instanceof FragmentActivity){
            fragmentInfo = getSupportFragmentInfo((FragmentActivity)activity);
        }  else if(JSADeviceUtil.isHoneycomb()){
            try {
                final FragmentManager fragmentManager = activity.getFragmentManager();

                // getDeclaredField searches only the manager's runtime class, not its
                // superclasses, so a field declared higher up ends in NoSuchFieldException and a
                // null result.
                final Field mAddedField = fragmentManager.getClass().getDeclaredField("mAdded");
                mAddedField.setAccessible(true);

                final Field mActiveField = fragmentManager.getClass().getDeclaredField("mActive");
                mActiveField.setAccessible(true);

                final ArrayList<android.app.Fragment> mAdded = (ArrayList<android.app.Fragment>) mAddedField.get(fragmentManager);
                // mActive may be a SparseArray or an ArrayList, so toList converts either one; a
                // null field becomes an empty list in the next call.
                final ArrayList<android.app.Fragment> mActive = toList(mActiveField.get(fragmentManager));

                fragmentInfo = FragmentInfo.fromFrameworkManager(
                        mAdded != null ? mAdded : new ArrayList<android.app.Fragment>(),
                        mActive != null ? mActive : new ArrayList<android.app.Fragment>()
                );

            } catch (IllegalAccessException | NoSuchFieldException e) {
                // After logging, fragmentInfo stays null and the caller blanks both fragment rows.
                Log.e(TAG, "error retrieving fragment manager info", e);
            }
        }

        return fragmentInfo;
    }

    /**
     * Same reflective reading as the framework branch, applied to the support fragment manager;
     * any reflection failure logs and returns null.
     */
    @Nullable
    private static FragmentInfo getSupportFragmentInfo(@NonNull final FragmentActivity activity){
        @Nullable FragmentInfo fragmentInfo;
        try {
            final android.support.v4.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();

            final Field mAddedField = fragmentManager.getClass().getDeclaredField("mAdded");
            mAddedField.setAccessible(true);

            final Field mActiveField = fragmentManager.getClass().getDeclaredField("mActive");
            mActiveField.setAccessible(true);

            final ArrayList<android.support.v4.app.Fragment> mAdded = (ArrayList<android.support.v4.app.Fragment>) mAddedField.get(fragmentManager);
            final ArrayList<android.support.v4.app.Fragment> mActive = toList(mActiveField.get(fragmentManager));

            fragmentInfo = FragmentInfo.fromSupportManager(
                                mAdded != null ? mAdded : new ArrayList<android.support.v4.app.Fragment>(),
                                mActive != null ? mActive : new ArrayList<android.support.v4.app.Fragment>()
            );

        } catch (IllegalAccessException | NoSuchFieldException e) {
            fragmentInfo = null;
            Log.e(TAG, "error retrieving fragment manager info", e);
        }

        return fragmentInfo;
    }

    /**
     * mActive is a SparseArray in current fragment managers and an ArrayList in old ones; null
     * stays null.
     */
    @SuppressWarnings("unchecked")
    private static <F> ArrayList<F> toList(final Object fragments) {
        if (fragments instanceof SparseArray) {
            final SparseArray<F> sparseArray = (SparseArray<F>) fragments;
            final ArrayList<F> result = new ArrayList<>(sparseArray.size());
            // Copies the values in ascending key order and drops the keys, so the result holds
            // only fragments, including any null values.
            for (int i = 0; i < sparseArray.size(); i++) {
                result.add(sparseArray.valueAt(i));
            }
            return result;
        }
        // Any other object, null included, passes through a plain cast to ArrayList.
        return (ArrayList<F>) fragments;
    }


}
