package nz.co.meldavia.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nz.co.meldavia.android.tuple.JSATuple;

/**
 * Android specific Device Utility Functions
 */
public final class JSADeviceUtil
{




    /**
     * Generate a value suitable for use as a unique identifier for the android device.
     *<p/>
     * The identifier is built from Secure.ANDROID_ID, the build serial number and, if the
     * android.permission.READ_PHONE_STATE permission is granted, the telephony device id.
     *<p/>
     * If none of these values are available a random UUID is generated instead. This is cached in
     * SharedPreferences so it remains constant for the lifetime of the package (unless data is cleared).
     *
     * @throws IllegalArgumentException if context is null
     */
    public static String getUniqueId(Context context)
    {
        // Requires android.permission.READ_PHONE_STATE permission. Only if it
        // has been granted will we be able to read the telephony device id.
        final boolean hasTelephonyFeature =
								context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (context == null)
        {
            throw new IllegalArgumentException();
        }

        String secureId, serial, telephonyId, external;

        // ANDROID_ID may be null. Any of the three sources being non-null is enough to skip the
        // stored random id.
        secureId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		serial = getSerial();

        if(hasTelephonyFeature)
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyId = telephonyManager.getDeviceId();
        }
        else
        {
            telephonyId = null;
        }


        if (secureId == null &&
                serial == null &&
                telephonyId == null)
        {
            // All values were null.
            // Attempt to load a random guid if one was previously created.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A random id is read or written only when all three sources are null.
            String guidPrefKey = "_uniqueDeviceId";

            external = preferences.getString(guidPrefKey, null);

            if (external == null)
            {
                SharedPreferences.Editor editor = preferences.edit();

                external = UUID.randomUUID().toString();

                // Write out the new key value to shared preferences so it can be reused later
                editor.putString(guidPrefKey, external);

                // commit writes synchronously, so the stored id is in place before returning and
                // later calls reuse it.
                editor.commit();
            }
        }
        else
        {
            // Combine the layers: the secure id forms the most significant bits,
            // the serial (shifted) and the telephony id the least significant bits

            long lo = (secureId != null) ? secureId.hashCode() : 0;
            long hi = (serial != null) ? serial.hashCode() : 0;
            // The serial hash fills the upper 32 bits of leastSigBits. With serial hash 5,
            // telephony hash 7 and secure hash 3, the UUID bits are most = 3 and least =
            // 0x0000000500000007.
            hi = hi << 32;
            long mostSigBits = lo;
            long leastSigBits =
                    (((telephonyId != null) ? telephonyId.hashCode() : 0) & 0xFFFFFFFFL) | hi;

            // The same inputs always give the same id, so no storage is needed on this path.
            external = new UUID(mostSigBits, leastSigBits).toString();
        }

        return external;
    }

	private static String getSerial()
	{
		String result = null;
		try
		{
			// Build.SERIAL is read by reflection. Any failure leaves null, which is treated like
			// an absent serial.
			result = (String) Build.class.getField("SERIAL").get(null);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Returns true if the device's screen size class is large or larger.
	 * @return true if the device is reasonably large
	 */
	public static boolean isLargeScreen(Context context)
	{
		Configuration cfg = context.getResources().getConfiguration();
		// Size classes are ordered values, so >= LARGE also accepts XLARGE.
		return (cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * @return true if the android version 3.0 or greater
	 */
	public static boolean isHoneycomb()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return true if the android version is 3.2 or greater
	 */
	public static boolean isHoneycombMr2()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	/**
	 * @return true if the android version is 4.0 or higher
	 */
	public static boolean isIceCreamSandwich()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * @return true if the android version is 5.0 or higher
	 */
	public static boolean isLollipop()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * @return true if the screen is landscape
	 * @param context the context
	 */
	public static boolean isLandscape(Context context)
	{
		JSATuple<Integer,Integer> screenSize = JSADimensionUtil.getScreenSize(context);
		int width = screenSize.getFirst();
		int height = screenSize.getSecond();
		// Orientation comes from the pixel size of the default display. Equal sides count as
		// square, not landscape.
		int orientation = width == height ? Configuration.ORIENTATION_SQUARE  : width < height ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}





	/**
	 * Writes detailed information about the device and app into the file given
	 * @param context the context to obtain the device info for
	 * @param destFile the file to write the info into
	 * @throws IOException if an ioerror occurs
	 */
	public static void writeDeviceInfo(Context context, File destFile) throws IOException
	{
		// getDeviceInfo calls getUniqueId, which may write a new id to SharedPreferences.
		JSAFileUtil.writeString(destFile, getDeviceInfo(context));
	}

	/**
	 * Generates a string containing device information
	 * @param context the context to obtain information about the device for
	 * @return the device info in string format
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static String getDeviceInfo(Context context)
	{
		if(context == null) throw new IllegalArgumentException();

		List<JSATuple<String,Object>> properties = new ArrayList<>();
		properties.add(new JSATuple<String, Object>("Build.VERSION.RELEASE", Build.VERSION.RELEASE));
		properties.add(new JSATuple<String, Object>("Build.VERSION.CODENAME", Build.VERSION.CODENAME));
		properties.add(new JSATuple<String, Object>("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT));

		// A null entry is a spacer and is printed as a blank line.
		properties.add(null);

		properties.add(new JSATuple<String, Object>("Build.DEVICE", Build.DEVICE));
		properties.add(new JSATuple<String, Object>("Build.MODEL", Build.MODEL));
		properties.add(new JSATuple<String, Object>("Build.PRODUCT", Build.PRODUCT));
		properties.add(new JSATuple<String, Object>("Build.BRAND", Build.BRAND));
		properties.add(new JSATuple<String, Object>("Build.DISPLAY", Build.DISPLAY));
		properties.add(new JSATuple<String, Object>("Build.CPU_ABI", Build.CPU_ABI));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			properties.add(new JSATuple<String, Object>("Build.CPU_ABI2", Build.CPU_ABI2));  // FROYO
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			properties.add(new JSATuple<String, Object>("Build.HARDWARE", Build.HARDWARE));  // FROYO
		}

		properties.add(new JSATuple<String, Object>("Build.ID", Build.ID));
		properties.add(new JSATuple<String, Object>("Build.MANUFACTURER", Build.MANUFACTURER));
		// Build.SERIAL is only read from GINGERBREAD onwards.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) properties.add(new JSATuple<String, Object>("Build.SERIAL", Build.SERIAL));   // GINGERBREAD
		properties.add(new JSATuple<String, Object>("Build.USER",Build.USER));
		properties.add(new JSATuple<String, Object>("Build.HOST",Build.HOST));

		properties.add(null);

		properties.add(new JSATuple<String, Object>("deviceId", getUniqueId(context)));

		properties.add(null);

		StringBuilder builder = new StringBuilder();

		for(JSATuple<String,Object> property : properties)
		{
			if(property == null)
			{
				builder.append("\n"); //add a spacer
				continue;
			}

			// A null value is printed as the text "null".
			String propertyValue = property.getSecond() != null ? property.getSecond().toString() : "null";
			String propertyName = property.getFirst();
			// %20s right-aligns the name in 20 columns without truncating it. "Build.MODEL" (11
			// characters) gets 9 leading spaces.
			builder.append(String.format("%20s: %s", propertyName, propertyValue) + "\n");
		}

		return builder.toString();
	}

}
