/*
 * Reads facts about the running application from its package and application info, gathers the
 * SQLite open helpers it can reach, and sends a plain-text report through an email chooser. The
 * version getters and the report all go through getPackageInfo, which turns the package manager's
 * checked exception into an IllegalStateException.
 */
package nz.co.meldavia.android.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.database.JSATypedDbHelper;

/**
 * Application-level information: package, version, flags, databases.
 */
public final class JSAApplicationUtil {

    private JSAApplicationUtil() {
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 requests only the basic package fields, such as the name and version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The running package is always installed.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * Whether the application is built debuggable (ApplicationInfo.FLAG_DEBUGGABLE).
     */
    public static boolean isDebuggable(Context context) {
        // Tests a single bit of the flags, so any other flags set alongside it do not matter.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The open helpers the application holds in its fields (static or not), followed by every live
     * JSATypedDbHelper.
     */
    public static List<SQLiteOpenHelper> getDatabaseHelpers(Application application) {
        List<SQLiteOpenHelper> helpers = new ArrayList<>();
        // getAllFields lists the class's own fields before its superclasses' fields, so helpers
        // come out in that order.
        for (Field field : JSAObjectUtil.getAllFields(application.getClass())) {
            // Matching uses the declared field type, so a field declared as Object that holds a
            // helper is not picked up.
            if (!SQLiteOpenHelper.class.isAssignableFrom(field.getType())) continue;
            try {
                // Needed so private fields can be read.
                field.setAccessible(true);
                // Static fields are read with a null receiver, and instance fields are read from
                // this application object.
                Object value = field.get(Modifier.isStatic(field.getModifiers()) ? null : application);
                // Null fields are skipped, and a helper reachable through two fields is listed
                // only once.
                if (value != null && !helpers.contains(value)) helpers.add((SQLiteOpenHelper) value);
            } catch (IllegalAccessException e) {
                // A failure is logged and only this field is skipped; the scan goes on.
                JSALogUtil.logExceptionForClass("error reading database helper field " + field.getName(), e, JSAApplicationUtil.class);
            }
        }
        // Helpers already found through fields are not added again, so field helpers keep their
        // place ahead of these.
        for (JSATypedDbHelper helper : JSATypedDbHelper.getHelpers()) {
            if (!helpers.contains(helper)) helpers.add(helper);
        }
        return helpers;
    }

    /**
     * Opens an email (through a chooser) holding the application's package, version, device and
     * the names and sizes of its databases and files, for a bug report.
     */
    public static void emailApplicationInfoBundle(Context context) {
        // Throws IllegalStateException, as getPackageInfo does, before anything is sent.
        final PackageInfo info = getPackageInfo(context);
        final StringBuilder body = new StringBuilder();
        body.append("Package: ").append(info.packageName).append('\n');
        body.append("Version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        body.append("Debuggable: ").append(isDebuggable(context)).append('\n');
        body.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        body.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        body.append("\nDatabases:\n");
        for (String name : context.databaseList()) {
            // File.length gives 0 for a file that no longer exists, so a vanished database shows
            // as 0 bytes instead of failing.
            body.append("  ").append(name).append(" (").append(context.getDatabasePath(name).length()).append(" bytes)\n");
        }
        body.append("\nFiles:\n");
        for (String name : context.fileList()) {
            // Names from fileList are relative to getFilesDir, so each one is resolved against
            // that directory to get its size.
            body.append("  ").append(name).append(" (").append(new File(context.getFilesDir(), name).length()).append(" bytes)\n");
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Application info: " + info.packageName + " " + info.versionName);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // A null title gives the system's default chooser title.
        Intent chooser = Intent.createChooser(intent, null);
        // Required when context is not an Activity, because starting an activity from such a
        // context without NEW_TASK throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
