/*
 * Downloads a URL into a local file with Apache HttpClient, writes each buffer at its byte offset
 * and reports progress to listeners held in a JSACompositeEventListener. download runs on the
 * calling thread. It checks the status, Content-Type and Content-Range, then reads chunks and
 * passes them to writeChunk until the stream ends or stopRequested is set. It finishes by emitting
 * a stopped, complete or error event and updates the state field along the way.
 * ContentRangeResponse turns a Content-Range header into start, end and total numbers.
 */
package nz.co.meldavia.android.download;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAICompositeEventListener;
import nz.co.meldavia.android.event.events.JSAEvent;
import nz.co.meldavia.android.util.JSALogUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class JSAFileDownloader implements JSAICompositeEventListener<JSAFileDownloader.DownloadEvent> {

    /**
     * Event describing a change in the download state or its progress
     **/
    public static final class DownloadEvent extends JSAEvent {

        /**
         * Set by download to download_start, download_progress_update, download_stopped,
         * download_complete or download_error.
         */
        private String type;
        private double progress;

        /**
         * Event related to a change in the download status
         *
         * @param type the event type, e.g. download_error
         */
        DownloadEvent(String type) {
            this.type = type;
        }

        /**
         * Event related to download progression
         *
         * @param progress how far along the download has progressed
         */
        DownloadEvent(String type, double progress) {
            this.type = type;
            this.progress = progress;
        }
    }

    public enum State {
        NOT_STARTED, STARTED, FINISHED, STOPPED_ON_REQUEST, STOPPED_ON_EXCEPTION
    }

    public static final class InvalidContentTypeException extends Exception {

        private static final long serialVersionUID = 696814324888478685L;

        private String mContentType;

        private InvalidContentTypeException(String contentType) {
            super("invalid content type: " + contentType);
            this.mContentType = contentType;
        }
    }

    private final static Pattern contentRangePattern = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    private long connectTimeout = 30 * 1000L;
    private long readTimeout = 30 * 1000L;

    /**
     * When null, every content type passes; otherwise the response's Content-Type must contain one
     * of these strings.
     */
    private String[] acceptedContentTypes;

    /**
     * When true, bytes go to a sibling file ending in .part, which is renamed to the target only
     * if the stream ends without a stop request.
     */
    private boolean usePartFile;

    private boolean stopRequested;

    private State state = State.NOT_STARTED;

    /**
     * With 0.05, progress events fire at about every 5% of the total; bufferSize is the byte count
     * asked for per read.
     */
    private double progressThreshold = 0.05;
    private int bufferSize = 1024;

    private final JSACompositeEventListener<DownloadEvent> listeners = new JSACompositeEventListener<>();

    @SuppressLint("NewApi")
    public final boolean download(@NonNull String url, @NonNull File to) throws InvalidContentTypeException, IOException {
        // This check runs before the try, so a null url throws IllegalArgumentException without
        // changing state or emitting any event.
        if (url == null) {
            throw new IllegalArgumentException("url and to properties must be non-null: " + url + ", " + to);
        }
        state = State.STARTED;
        boolean result = false;

        InputStream inputStream = null;
        HttpClient client = null;

        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, (int) connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, (int) readTimeout);
            client = new DefaultHttpClient(httpParameters);

            // determine the destination file
            File destinationFile = usePartFile ? new File(to.getAbsolutePath() + ".part") : to;
            HttpGet get = new HttpGet(url);

            // downloads always start from the beginning
            long fileStart = 0;
            if (fileStart != 0) {
                get.addHeader("Range", "bytes=" + 0 + "-");
            }

            get.addHeader("Connection", "close");

            HttpResponse response = client.execute(get);

            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 and 206 pass; any other status becomes an HttpResponseException, which is
            // an IOException and so leaves the catch block unwrapped.
            boolean isOK = statusCode == HttpURLConnection.HTTP_OK;
            boolean isPartialOK = statusCode == HttpURLConnection.HTTP_PARTIAL;
            if (!isOK && !isPartialOK) {
                throw new HttpResponseException(statusCode, "invalid response");
            }

            Header contentTypeHeader = response.getEntity().getContentType();
            String contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : null;
            if (acceptedContentTypes != null && (contentType == null || !acceptsContentType(contentType))) {
                throw new InvalidContentTypeException(contentType);
            }

            // parse the content range
            Header contentRangeHeader = response.getFirstHeader("Content-Range");
            ContentRangeResponse contentRange = contentRangeHeader != null ? ContentRangeResponse.parse(contentRangeHeader.getValue()) : null;
            // A 206 response must carry Content-Range, because its start offset and total length
            // are read from that header.
            if (isPartialOK && contentRange == null) {
                throw new IllegalStateException("range invalid");
            }

            // determine the destination file length
            long destinationLength = (contentRange != null ? contentRange.totalLength : response.getEntity().getContentLength());
            if (fileStart > destinationLength) {
                throw new IllegalStateException("destination file length: ");
            }

            // Writing starts at the range start so that bytes land at their own offset; on a
            // missing file, a nonzero start makes writeChunk return false.
            int transferedBytes = contentRange != null ? contentRange.rangeStart : 0;

            inputStream = response.getEntity().getContent();

            // notify (download_start) download about to start
            listeners.onEvent(new DownloadEvent("download_start", 0));

            // create a buffer for capturing bytes
            byte[] buffer = new byte[bufferSize];
            int n;

            // read from the stream and write the bytes to the destination file
            double pms = progressThreshold;

            while (!stopRequested) {
                n = inputStream.read(buffer);
                // If the stream ends short of the expected length, for example at 900 of 1000
                // bytes, a FileNotFoundException is thrown and rethrown unchanged.
                if ((n == -1) && transferedBytes != destinationLength) {
                    throw new FileNotFoundException("input stream incomplete");
                }
                if (n == -1) {
                    break;
                }

                if (!writeChunk(destinationFile, buffer, transferedBytes, n)) {
                    throw new IllegalStateException("failure to write bytes to disk: " + destinationFile);
                }
                transferedBytes += n;

                // notify about download progress
                double progress = transferedBytes / (double) destinationLength;

                if (progress < pms)
                    continue;

                listeners.onEvent(new DownloadEvent("download_progress_update", progress));

                // Moves the threshold to the next step above progress. With threshold 0.05 and
                // progress 0.123, (int)2.46 is 2, so pms becomes 0.15; a jump past several steps
                // gives one event.
                pms = progressThreshold * (1 + (int) (progress / progressThreshold));
            }

            if (stopRequested) {
                state = State.STOPPED_ON_REQUEST;
                // notify "download_stopped" cancelled from outside
                listeners.onEvent(new DownloadEvent("download_stopped", transferedBytes / (double) destinationLength));
            } else if (usePartFile && !destinationFile.renameTo(to)) {
                // failed!
                listeners.onEvent(new DownloadEvent("download_error"));
            } else {
                // success!
                state = State.FINISHED;
                // notify "download_complete"
                listeners.onEvent(new DownloadEvent("download_complete", 1.0));

                result = true;
            }
        } catch (Exception e) {
            state = State.STOPPED_ON_EXCEPTION;
            listeners.onEvent(new DownloadEvent("download_error"));
            if (e instanceof InvalidContentTypeException) {
                throw (InvalidContentTypeException) e;
            }else if (e instanceof IOException) {
                throw (IOException) e;
            }
            // Exceptions that are neither IOException nor InvalidContentTypeException are wrapped.
            // From Gingerbread on the cause is kept; before that only its message is kept.
            throw (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? new IOException(e) : new IOException(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // ok we tried
                    JSALogUtil.logExceptionForClass("error closing input stream", e, JSAFileDownloader.class);
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Matches by substring, so "text/html; charset=utf-8" passes for "text/html"; download calls
     * this only with a non-null contentType.
     */
    private boolean acceptsContentType(String contentType) {
        boolean result = true;
        if (acceptedContentTypes != null) {
            result = false;
            for (String types : acceptedContentTypes) {
                if (contentType.contains(types)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Writes length bytes at offset, then cuts the file to offset+length, which trims a longer
     * leftover file. It returns false without writing when offset is past the current end, or when
     * the file is missing and offset is positive, so no gap is ever left.
     */
    private static boolean writeChunk(final File file, final byte[] buffer, final int offset, final int length) throws IOException {
        if (offset < 0) {
            throw new IllegalArgumentException("invalid offset: " + offset);
        } else if (length < 0) {
            throw new IllegalArgumentException("invalid count: " + length);
        } else if (!file.exists() && offset > 0) {
            return false;
        } else if (offset > file.length()) {
            return false;
        }
        RandomAccessFile destination = new RandomAccessFile(file, "rw");
        try {
            destination.seek(offset);
            destination.write(buffer, 0, length);
            destination.setLength((long) offset + length);
        } finally {
            destination.close();
        }
        return true;
    }

    /**
     * For "bytes 100-199/1000", parse gives rangeStart 100, rangeEnd 199 and totalLength 1000.
     */
    public static class ContentRangeResponse {

        public final int rangeStart;

        public final int rangeEnd;

        public final int totalLength;

        private ContentRangeResponse(int rangeStart, int rangeEnd, int totalLength) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.totalLength = totalLength;
        }

        public static ContentRangeResponse parse(String header) {
            Matcher m = contentRangePattern.matcher(header);
            if (!m.matches()) {
                throw new IllegalArgumentException();
            }

            // A number beyond int range throws NumberFormatException, which is an
            // IllegalArgumentException like a failed match.
            int rangeStart = Integer.parseInt(m.group(1));
            int rangeEnd = Integer.parseInt(m.group(2));
            int totalLength = Integer.parseInt(m.group(3));
            return new ContentRangeResponse(rangeStart, rangeEnd, totalLength);
        }
    }
}
