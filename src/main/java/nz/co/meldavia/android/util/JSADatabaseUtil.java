package nz.co.meldavia.android.util;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides utility functions for dealing with databases such as copying out to file system
 */
public class JSADatabaseUtil
{
	/**
	 *  Obtains and copies all databases for this application
	 * @param context the context to obtain the databases for
	 * @param destDir the destination directory of the copies
	 * @return a list of files (which are all the copied database files)
	 * @throws IOException
	 */
	public static List<File> copyDatabases(Context context, File destDir) throws IOException
	{
		ArrayList<File> result = new ArrayList<>();

		//Obtain all databases for this app
		String[] allDatabaseNames = context.databaseList();

		//Copy each database into the destination directory
		for (String databaseName : allDatabaseNames)
		{
			File databaseInternalFile = context.getDatabasePath(databaseName);
			// Each copy keeps the database file name and is placed directly in destDir.
			File databaseFile = new File(JSAFileUtil.joinPath(destDir.getAbsolutePath(), databaseInternalFile.getName()));
			// An IOException stops the loop. Files copied before it stay in destDir but are not
			// returned.
			JSAFileUtil.copyFile(databaseInternalFile, databaseFile);
			result.add(databaseFile);
		}

		return result;
	}

	/**
	 * Closes the cursor on a background thread, logging any error raised while closing
	 * @param cursor the cursor to close
	 */
	public static void closeCursorAsync(final Cursor cursor)
	{
		//Close on a separate thread
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The method returns before the close runs, so the caller must not touch the
					// cursor afterwards.
					cursor.close();
				}
				catch(Exception ex)
				{
					// Errors are logged rather than rethrown, since nothing waits on this thread.
					JSALogUtil.logExceptionForClass("error closing cursor",ex,JSADatabaseUtil.class);
				}
			}
		}).start();
	}
}
