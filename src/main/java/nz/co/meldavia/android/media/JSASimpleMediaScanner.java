package nz.co.meldavia.android.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;

public class JSASimpleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	public interface SimpleMediaScannerConnectionClient {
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
				// A single MIME type applies to every path. Otherwise mimeTypes needs one entry
				// for each index of paths.
				mimeType = (this.mimeTypes.length == 1) ? this.mimeTypes[0] : this.mimeTypes[i];
			}
			this.scanner.scanFile(this.paths[i], mimeType);
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (this.client != null) {
			if (this.scannedPaths == null) {
				this.scannedPaths = new ArrayList<>();
			}
			if (this.scannedUris == null) {
				this.scannedUris = new ArrayList<>();
			}
			this.scannedPaths.add(path);
			this.scannedUris.add(uri);
			// Results are gathered only when a client is set. Once the count equals paths.length,
			// the last callback has arrived.
			if (this.scannedPaths.size() == this.paths.length) {
				JSAArrayUtil.toArray(this.scannedPaths, String.class);
				JSAArrayUtil.toArray(this.scannedUris, Uri.class);
			}
		}
	}

}
