package nz.co.meldavia.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

import nz.co.meldavia.android.tuple.JSATuple;

/**
 * Provides utility functions for dealing with screen sizes, density handling
 */
public class JSADimensionUtil
{
	/**
	 * Obtain the list item height for this device
	 * @return the preferred list item height in pixels
	 */
	public static int getListItemHeight(Context context)
	{
		int listPreferredItemHeight = 0;

		// Resolve the theme's preferred list item height
		TypedValue tv = new TypedValue();
		Resources.Theme theme = context.getTheme();
		// Passing true resolves references, so tv holds the final dimension rather than a
		// reference id.
		theme.resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true);
		String unit = TypedValue.coerceToString(tv.type, tv.data);
		// getDimension converts the dimension's unit to pixels using the display metrics.
		float pixels = tv.getDimension(context.getResources().getDisplayMetrics());
		listPreferredItemHeight = Math.round(pixels);

		return listPreferredItemHeight;
	}




	public static int dpToPx(float dpValue, Context context)
	{
		final float scale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before truncation rounds non-negative results to the nearest pixel. 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Obtains the width of the default display. Note this does not account for keyboards etc i.e. the usable real-estate
	 * @return the screen width in pixels
	 */
	public static int getScreenWidth(Context context)
	{
		return getScreenSize(context).getFirst();
	}

	@SuppressLint("NewApi")
	public static JSATuple<Integer,Integer> getScreenSize(Context context)
	{
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();

		// Display.getSize is only used from API 13. Earlier versions read width and height
		// separately.
		if(JSADeviceUtil.isHoneycombMr2())
		{
			w.getDefaultDisplay().getSize(size);
		}
		else
		{
			size.set(w.getDefaultDisplay().getWidth(), w.getDefaultDisplay().getHeight());
		}
		// The first value is the width and the second is the height, both in pixels.
		return new JSATuple<>(size.x, size.y);
	}



}
