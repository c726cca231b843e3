/*
 * Pre-caches images while on Wi-Fi. downloadImages flags images as needing caching and gets the
 * URLs from ENZGetAssetCacheUrlsJob, passing this job as the stop check. It then fetches each URL
 * into Glide's cache, one at a time. A connectivity receiver is registered for the length of the
 * run and clears the shared active flag when Wi-Fi drops, and both classes poll that flag to
 * abandon work.
 */
package com.ixvidex.essentialnz.server.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.server.job.ENZGetAssetCacheUrlsJob.AssetType;
import com.ixvidex.essentialnz.utils.GlideApp;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSANetworkUtil;

public class ENZCacheImagesJob implements JSAStoppableProcess {

	@Inject
	ENZApplicationModel mApplicationModel;

	private WifiReceiver receiver = null;
	/**
	 * Only the receiver writes this, and only to set it false, so once Wi-Fi drops this instance
	 * stays stopped. It is volatile so the loop that polls it sees that write.
	 */
	private volatile boolean active = true;

	public ENZCacheImagesJob(Context context) {
		JDHInjectUtil.inject(context, this);
	}

	/**
	 * Returns false when Wi-Fi is missing or the run is cancelled before URLs are collected, and
	 * null on any exception. Otherwise it returns true, even when downloadAssets stops early,
	 * because the imagesNeedCaching flag is what records whether the pass finished.
	 */
	@Nullable
	public final Boolean downloadImages(Context context) {
		try {
			logMessage("Starting Image Cache Download");
			// The flag is set before any work, so a failed or cancelled run leaves the images
			// flagged. It is cleared only when downloadAssets gets through the whole map.
			mApplicationModel.setImagesNeedCaching(true);

			if (!isNetworkAvailable(context)) {
				return false;
			}

			if (receiver == null) {
				receiver = new WifiReceiver();
			}

			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

			// Check we weren't cancelled before getting to the download step
			if (!isNotCancelled()) {
				unregisterWifiReceiver(context);
				return false;
			}

			// Get URLs for items to cache
			ENZGetAssetCacheUrlsJob assetCacheUrlsJob = new ENZGetAssetCacheUrlsJob();
			Map<String, AssetType> urlMap = assetCacheUrlsJob.getAssetCacheUrls(this);
			logMessage("Assets to Download: " + urlMap.size());

			boolean success = downloadAssets(context, urlMap);
			if (success) {
				mApplicationModel.setImagesNeedCaching(false);
			}

			unregisterWifiReceiver(context);

			logMessage("Finish Image Cache Download");

		} catch (Exception e) {
			logMessage("Image cache download failed");

			if (ENZApplication.isDebugMode()) {
				e.printStackTrace();
			}
			unregisterWifiReceiver(context);
			return null;
		}

		return true;
	}

	private static boolean isNetworkAvailable(Context context) {
		return JSANetworkUtil.isConnected(context) && JSANetworkUtil.isWifiConnected(context);
	}

	@Override
	public final boolean isStopped() {
		return !active;
	}

	private boolean isNotCancelled() {

		if (!active) {
			logMessage("cancelling download");
			return false;
		}
		return true;
	}

	private void unregisterWifiReceiver(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = null;
	}

	private boolean downloadAssets(Context context, Map<String, AssetType> map) {

		if (!isNotCancelled()) {
			return false;
		}

		// Cancellation is checked before each entry, so a Wi-Fi drop stops the loop after at most
		// one more blocking download.
		for (Map.Entry<String, AssetType> entry : map.entrySet()) {

			if (!isNotCancelled()) {
				return false;
			}

			String url = entry.getKey();
			AssetType assetType = entry.getValue();

			if (assetType == AssetType.Default) {
				continue;
			}

			logMessage("Downloading: " + url);
			// A failed or interrupted download is swallowed and the loop moves on, so it does not
			// make the pass return false.
			try {
				GlideApp.with(context)
						.downloadOnly()
						.load(url)
						.submit()
						.get();

				logMessage("Downloaded " + url);
			} catch (InterruptedException | ExecutionException e) {
				if (ENZApplication.isDebugMode()) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	private static void logMessage(String message) {
		if (ENZApplication.isDebugMode()) {
			Log.v("ENZCacheImagesJob", message);
		}
	}

	// Stops the download once the required connection is lost
	class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action == null) {

				return;
			}

			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				return;
			}

			// Any connectivity change that leaves no connected Wi-Fi clears active, which
			// isStopped and isNotCancelled then report.
			if (!isNetworkAvailable(context)) {
				active = false;
			}

		}

	}
}
