/*
 * Hands a batch of files to the platform media scanner and reports all results at once. A static
 * scan method turns the files into absolute paths and builds the scanner, which connects
 * immediately. Once connected it requests one scan per path and collects each callback's path and
 * Uri. On the last callback it disconnects and passes both arrays to the client.
 */
package nz.co.meldavia.android.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;

public class JSASimpleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	public interface SimpleMediaScannerConnectionClient {
		void onScanCompleted(String[] paths, Uri[] uris);
	}

	/**
	 * Each list element must be a File; anything else fails the cast.
	 */
	static class FilePathMapper implements JSAArrayUtil.MapFunction {
		@Override
		public final Object apply(Object value) {
			return ((File) value).getAbsolutePath();
		}
	}

	/**
	 * Scans the files, letting the scanner work out each MIME type.
	 */
	public static JSASimpleMediaScanner scan(Context context, List<File> files, SimpleMediaScannerConnectionClient client) {
		String[] paths = JSAArrayUtil.toArray(JSAArrayUtil.mapAll(files, new FilePathMapper()), String.class);
		return new JSASimpleMediaScanner(context, paths, null, client);
	}

	/**
	 * Scans the files, all of the one MIME type.
	 */
	public static JSASimpleMediaScanner scan(Context context, List<File> files, String mimeType, SimpleMediaScannerConnectionClient client) {
		String[] paths = JSAArrayUtil.toArray(JSAArrayUtil.mapAll(files, new FilePathMapper()), String.class);
		return new JSASimpleMediaScanner(context, paths, new String[]{mimeType}, client);
	}

	/**
	 * Scans the files, with one MIME type for each file.
	 */
	public static JSASimpleMediaScanner scan(Context context, List<File> files, String[] mimeTypes, SimpleMediaScannerConnectionClient client) {
		String[] paths = JSAArrayUtil.toArray(JSAArrayUtil.mapAll(files, new FilePathMapper()), String.class);
		return new JSASimpleMediaScanner(context, paths, mimeTypes, client);
	}

	/**
	 * Connects at once; the scan runs when the connection is made.
	 */
	protected JSASimpleMediaScanner(Context context, String[] paths, String[] mimeTypes, SimpleMediaScannerConnectionClient client) {
		this.paths = paths;
		this.mimeTypes = mimeTypes;
		this.client = client;
		// Fields are set before connect, since the connection callback reads paths and mimeTypes.
		this.scanner = new MediaScannerConnection(context, this);
		this.scanner.connect();
	}

	protected SimpleMediaScannerConnectionClient client;

	protected MediaScannerConnection scanner;

	protected String[] mimeTypes;
	protected String[] paths;

	protected List<String> scannedPaths;
	protected List<Uri> scannedUris;

	@Override
	public void onMediaScannerConnected() {
		for (int i = 0; i < this.paths.length; i++) {
			String mimeType = null;
			if (this.mimeTypes != null) {
				// A one-element array applies to every path, so three files with one type all use
				// it. A longer array is read by position. Null lets the scanner infer each type.
				mimeType = (this.mimeTypes.length == 1) ? this.mimeTypes[0] : this.mimeTypes[i];
			}
			this.scanner.scanFile(this.paths[i], mimeType);
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Without a client, completions are not collected.
		if (this.client != null) {
			if (this.scannedPaths == null) {
				this.scannedPaths = new ArrayList<>();
			}
			if (this.scannedUris == null) {
				this.scannedUris = new ArrayList<>();
			}
			this.scannedPaths.add(path);
			this.scannedUris.add(uri);
			// Completion is judged by count, so the client hears once, after as many callbacks as
			// there were paths, with results in arrival order.
			if (this.scannedPaths.size() == this.paths.length) {
				this.scanner.disconnect();
				this.client.onScanCompleted(JSAArrayUtil.toArray(this.scannedPaths, String.class),
						JSAArrayUtil.toArray(this.scannedUris, Uri.class));
			}
		}
	}

}
