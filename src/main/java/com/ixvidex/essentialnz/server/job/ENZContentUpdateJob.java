/*
 * Asks the server for a newer static content database, installs it when on Wi-Fi, and answers with
 * an integer status code. performContentUpdate reads the current build id and date from the local
 * metadata row and, outside debug mode, skips the check if one was made within 24 hours. On Wi-Fi,
 * a found update is downloaded as db.zip and its first entry is extracted and copied over the app
 * database. A successful install then resets the helper, posts a trip sync event, starts image
 * caching and notifies the model.
 */
package com.ixvidex.essentialnz.server.job;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.event.ENZPerformTripSyncEvent;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.hub.ENZNetworkHub;
import com.ixvidex.essentialnz.library.model.ENZDbMetaData;
import com.ixvidex.essentialnz.server.ENZServerRequestJob;
import com.ixvidex.essentialnz.utils.ENZContentUpdateUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

import nz.co.meldavia.android.download.JSAFileDownloader;
import nz.co.meldavia.android.util.JSAFileUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;

import org.greenrobot.eventbus.EventBus;

import rx.observables.BlockingObservable;

public class ENZContentUpdateJob extends ENZServerRequestJob<Void, Integer> {

	@Inject
	ENZApplicationModel mApplicationModel;

	@Inject
	ENZDataHub mDataHub;

	@Inject
	EventBus mEventBus;

	private Cursor cursor;

	public ENZContentUpdateJob(Context context) {

		super(context);
	}

	@Override
	@Nullable
	public final Integer compute() throws Exception {
		return performContentUpdate();
	}

	@Override
	public final boolean isParamsRequired() {
		return false;
	}

	@Nullable
	private Integer performContentUpdate() throws Exception {
		try {
			SQLiteDatabase db = ENZApplication.getDbHelper().getReadableDatabase();
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT ");
			builder.append("enzdbmetadata.content_build_id,");
			builder.append("enzdbmetadata.content_build_date");
			builder.append(" FROM ");
			builder.append("enzdbmetadata");
			builder.append(" WHERE ");
			builder.append("enzdbmetadata." + BaseColumns._ID + " is 1");
			cursor = db.rawQuery(builder.toString(), null);

			// If the metadata table has no row with _id 1, build id 0 and an empty build date are
			// sent to the server as they are.
			int currentContentBuildID = 0;
			String currentContentBuildDate = "";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int currentContentBuildIDColumnIndex = cursor.getColumnIndex("content_build_id");
				currentContentBuildID = cursor.getInt(currentContentBuildIDColumnIndex);
				int currentContentBuildDateColumnIndex = cursor.getColumnIndex("content_build_date");
				currentContentBuildDate = cursor.getString(currentContentBuildDateColumnIndex);
			}

			long lastCheckDate = mApplicationModel.getLastContentUpdateCheckDate();
			long now = Calendar.getInstance().getTimeInMillis();
			// A lastCheckDate of -1 means no check has been recorded yet. Example: a check 10
			// hours ago gives 36,000,000 ms, which divides down to 10, so checkedWithin24h is true
			// and, outside debug mode, the method returns 0 without calling the server.
			boolean checkedWithin24h = lastCheckDate != -1 && (now - lastCheckDate) / 1000 / 60 / 60 < 24;
			if ((ENZApplication.isDebugMode() || !checkedWithin24h)) {

				if (JSANetworkUtil.isConnected(context)) {
					ENZNetworkHub.ContentUpdateResponse response = BlockingObservable.from(mDataHub.fetchContentUpdate(currentContentBuildID, currentContentBuildDate)).first();
					// The check time is recorded as soon as a response arrives, so a later failure
					// still counts toward the 24-hour window.
					mApplicationModel.setLastContentUpdateCheckDate(Calendar.getInstance().getTimeInMillis());
					response.toString();

					boolean isContentAvailable = ENZContentUpdateUtils.isUpdateAvailable(context, response);

					// An update can be installed only when the response carries a non-empty
					// location. isContentAvailable comes separately from ENZContentUpdateUtils and
					// decides which code is returned.
					boolean isUpdateAvailable = response != null && response.value != null
							&& !TextUtils.isEmpty(response.value.location);

					boolean hasFailed = true;

					if (isUpdateAvailable) {
						// Downloading and installing happen only on Wi-Fi. On other connections
						// the method falls through to codes 2, 3 or 1.
						if (JSANetworkUtil.isWifiConnected(context)) {
							File file = getFile(response.value.location);
							boolean success = file != null;

							if (success) {
								String databaseFileName = unzipDatabase(file.getParentFile().getAbsolutePath(), file.getName());
								file.delete();

								String databasePath = context.getDatabasePath(databaseFileName).getPath();
								File databaseFile = new File(databasePath);

								File unzippedDatabaseFile = new File(file.getParentFile().getAbsolutePath(), databaseFileName);
								// Requires 1 MiB of headroom beyond the database size. For
								// example, a 5,000,000-byte database needs at least 6,048,576
								// bytes free in the databases directory; otherwise the thrown
								// exception is caught below and the method returns 0.
								long requiredSpaceAvailability = 1024 * 1024;
								if (JSAFileUtil.getAvailableSpace(databaseFile.getParentFile()) < requiredSpaceAvailability + unzippedDatabaseFile.length()) {
									hasFailed = true;
									throw new Exception("Insufficient space available");
								} else {
									JSAFileUtil.copyFile(unzippedDatabaseFile, databaseFile);

									mApplicationModel.setPreviousContentBuildId(mApplicationModel.getContentBuildId());
									mApplicationModel.setContentBuildId(response.value.build_id);
									ENZApplication.resetDbHelper();

									// Read back the metadata row from the new database
									ENZApplication.getDbHelper()
											.createDao(ENZDbMetaData.class).queryForId(1);

									// Trigger a trip sync against the new content
									mEventBus.post(new ENZPerformTripSyncEvent());
									hasFailed = false;
								}
							} else {
								hasFailed = true;
							}

							if (!hasFailed) {
								mDataHub.cacheImages();
								mApplicationModel.notifyStaticContentUpdated();
							}

							// On Wi-Fi the result is 1 when content is reported available and 0
							// otherwise, even when the download returned no file.
							return isContentAvailable ? 1 : 0;
						}

						// Off Wi-Fi with an update pending, an outdated build date gives 2 when
						// content is available and 3 when not. Otherwise the result is 1 if
						// content is available, else the method ends with 0.
						if (ENZContentUpdateUtils.isOutdatedDate(currentContentBuildDate)) {
							return isContentAvailable ? 2 : 3;
						}
						if (isContentAvailable) {
							return 1;
						}
					} else {
						if (isContentAvailable) {
							return 1;
						}
					}
				} else {
					// Content Outdated Too Long
					if (ENZContentUpdateUtils.isContentOutdated() && ENZContentUpdateUtils.isOutdatedDate(currentContentBuildDate)) {
						// Offline, code 4 needs both the general outdated check and an outdated
						// build date. Either check alone gives 5 below, and neither gives 0.
						return 4;
					}


					// Should Display Outdated Content Message
					if (ENZContentUpdateUtils.isOutdatedDate(currentContentBuildDate)) {
						return 5;
					}

					// Content Outdated
					if (ENZContentUpdateUtils.isContentOutdated()) {
						return 5;
					}
				}
			} else {
				return 0;
			}
		} catch (Exception e) {
			Log.e("ENZContentUpdateJob", "error in content update:", e);
			if (cursor != null) {
				cursor.close();
			}
			return 0;
		}
		if (cursor != null) {
			cursor.close();
		}
		return 0;
	}

	/**
	 * Extracts only the first zip entry into the same directory, 1 KB at a time, and returns the
	 * extracted file's name. Returns null when the archive is empty, when an IOException occurs,
	 * or when the entry would land outside that directory.
	 */
	private static String unzipDatabase(String directory, String fileName) {
		try {

			FileInputStream fileInputStream = new FileInputStream(new File(directory, fileName));
			final ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));

			final FileOutputStream fileOutputStream;
			byte[] buffer = new byte[1024];
			int count;

			ZipEntry entry = zipInputStream.getNextEntry();
			if (entry != null) {
				File baseDirectory = new File(directory).getCanonicalFile();
				File outputFile = new File(baseDirectory, entry.getName()).getCanonicalFile();
				// Both paths are canonical, so an entry named ../other.db or sub/main.db resolves
				// to a different parent and is rejected.
				if (!baseDirectory.equals(outputFile.getParentFile())) {
					zipInputStream.close();
					return null;
				}
				String entryName = outputFile.getName();
				fileOutputStream = new FileOutputStream(outputFile);
				while ((count = zipInputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, count);
				}
				fileOutputStream.close();
				zipInputStream.closeEntry();

				zipInputStream.close();
				return entryName;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Downloads the url to db.zip in the external cache directory when external storage is
	 * mounted, or in the internal cache otherwise. Returns that file, or null when the downloader
	 * reports failure. A null cache directory throws NullPointerException.
	 */
	@Nullable
	private File getFile(String url) throws Exception {
		// Prefer the external cache directory when storage is mounted
		File appFilesDir = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			appFilesDir = context.getExternalCacheDir();
		} else {
			appFilesDir = context.getCacheDir();
		}

		if (appFilesDir == null) {
			throw new NullPointerException("Cache directory cannot be null");
		}
		if (!appFilesDir.exists()) {
			appFilesDir.mkdirs();
		}

		File file = new File(appFilesDir, "db.zip");

		// Delete file upfront
		if (file.exists()) {
			file.delete();
		}

		File fileToSave = new File(appFilesDir, "db.zip");

		JSAFileDownloader downloader = new JSAFileDownloader();
		boolean success = downloader.download(url, fileToSave);

		if (!success) {
			return null;
		} else {
			return fileToSave;
		}
	}

}
