/*
 * Maps a File to a file-scheme Uri through Uri.fromFile, as a MapFunction for JSAArrayUtil's
 * mapping methods.
 */
package nz.co.meldavia.android.util;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;

final class FileToUriMapper implements JSAArrayUtil.MapFunction<File,Uri>
	{
		@Override
		public Uri apply(@Nullable File file)
		{
			return Uri.fromFile(file);
		}
	}
