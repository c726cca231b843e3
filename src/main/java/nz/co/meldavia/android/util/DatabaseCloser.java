/*
 * Closes the helper in its field when run, logging any exception instead of throwing it.
 */
package nz.co.meldavia.android.util;

import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseCloser implements Runnable
	{
		/**
		 * Must be set before run.
		 */
		SQLiteOpenHelper helper;
		@Override
		public void run()
		{
			try
			{
				helper.close();
			}
			catch(Exception ex)
			{
				JSALogUtil.logExceptionForClass("error closing database",ex,JSADatabaseUtil.class);
			}
		}
	}
