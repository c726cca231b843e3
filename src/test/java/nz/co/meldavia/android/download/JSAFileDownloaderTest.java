/*
 * Checks that the downloader writes exactly the bytes a local HTTP server sends. download starts a
 * server on a free loopback port that answers /file.bin with a fixed byte pattern. It runs the
 * downloader against that server and stops the server in every case. The second test first fills
 * the target with a longer file, so it shows the old tail is cut off rather than left behind.
 */
package nz.co.meldavia.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSAFileDownloaderTest {

    @Test
    public void downloadWritesTheServedBytes() throws Exception {
        // 5000 bytes stepping by 7 give a pattern that a shifted or shortened copy would not
        // match.
        final byte[] served = bytes(5000, 7);
        File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file.bin");
        assertTrue(download(served, to));
        assertArrayEquals(served, Files.readAllBytes(to.toPath()));
    }

    @Test
    public void downloadOverALongerFileLeavesOnlyTheServedBytes() throws Exception {
        File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file.bin");
        // 8000 bytes is 3000 more than are served; a write that only overwrote the start would
        // leave those extra bytes in place.
        Files.write(to.toPath(), bytes(8000, 3));
        final byte[] served = bytes(5000, 7);
        assertTrue(download(served, to));
        assertArrayEquals(served, Files.readAllBytes(to.toPath()));
    }

    private static byte[] bytes(int length, int step) {
        byte[] bytes = new byte[length];
        // The cast keeps the low 8 bits of i × step; for i = 40 and step 7, 280 becomes 24.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * step);
        return bytes;
    }

    /** Serves the bytes from a local HTTP server and downloads them to the file. */
    private static boolean download(final byte[] served, File to) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                // The declared length equals the body length, so the client receives a fixed
                // Content-Length.
                exchange.sendResponseHeaders(200, served.length);
                OutputStream out = exchange.getResponseBody();
                out.write(served);
                out.close();
            }
        });
        server.start();
        try {
            // The downloader's boolean result is returned for the tests to assert true.
            return new JSAFileDownloader().download("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin", to);
        } finally {
            // Stops at once, whether or not the download threw.
            server.stop(0);
        }
    }
}
