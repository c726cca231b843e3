package nz.co.meldavia.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.StatFs;
import android.support.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static file utility functions.
 *
 */
public class JSAFileUtil {

    /**
     * Joins multiple path strings together using the platform path separator.
     * @param pathSegments - Array of path segments per directory level
     * @return Full path string
     */
    public static String joinPath(String... pathSegments) {
        // Separators go only between segments: ("a", "b") gives "a/b" where the separator is '/'.
        // No arguments give "".
        StringBuilder pathBuilder = new StringBuilder();
        for (int i=0; i<pathSegments.length; ++i) {
            String segment = pathSegments[i];
            pathBuilder.append(segment);
            if (i != pathSegments.length-1) {
                pathBuilder.append( File.separator );
            }
        }
        return pathBuilder.toString();
    }

    /**
     * Returns, or creates if it does not yet exist, the directory with the given path.
     */
    public static File getOrCreateDirectory(String... pathSegments) {
        File directory = new File(joinPath(pathSegments));
        // The mkdirs result is ignored, so the returned File may still not exist.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Copies the given srcFile to the dstFile and closes the file channels
     */
    public static void copyFile(File srcFile, File dstFile) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (!dstFile.exists()) {
                dstFile.createNewFile();
            }

            // Closing each channel in the finally block also closes its stream. Existing content
            // of dstFile is truncated.
            inChannel = new FileInputStream(srcFile).getChannel();
            outChannel = new FileOutputStream(dstFile).getChannel();
            outChannel.transferFrom( inChannel, 0, inChannel.size() );

        } catch (IOException e) {
            // Rethrown after logging so callers still see the failure.
            JSALogUtil.logExceptionForClass("error copying file", e, JSAFileUtil.class);
            throw e;

        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Convenience method to copy a stream to a file path, closing both streams.
     */
    public static void copyStreamToFile(
        InputStream in, String dstPath
    ) throws IOException {
        // This method also closes in, on success and on failure.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dstPath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            JSALogUtil.logExceptionForClass("error copying file", e, JSAFileUtil.class);
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Copies the given literal assets to a destination file
     */
    public static void copyAssets(Context context, String[] assets, String destFile) throws IOException {
        // All assets go into the one file, back to back in array order. An empty array leaves the
        // file empty.
        copyAssets(context, assets, new File(destFile));
    }
    private static void copyAssets(Context context, String[] assets, File destFile) throws IOException {
        // Checked before the output is opened, so bad arguments leave the destination untouched.
        if (context == null || assets == null) {
            throw new IllegalArgumentException();
        }
        AssetManager assetManager = context.getAssets();
        FileOutputStream outputStream = new FileOutputStream(destFile);
        try {
            int len;
            for (String asset : assets) {
                InputStream strm = assetManager.open(asset, AssetManager.ACCESS_RANDOM);
                try {
                    byte[] buf = new byte[1024];
                    while ((len = strm.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                } finally {
                    strm.close();
                }
            }
        }
        finally {
            outputStream.close();
        }
    }

    /**
     * Returns whether a file exists at the joined path.
     */
    public static boolean exists(String... pathSegments) {
        String filePath = joinPath(pathSegments);
        return new File(filePath).exists();
    }

    /**
     * Given a directory/file path string inside an existing directory, returns the parent directory (one level up).
     * If the given path is an existing directory, the directory itself will be returned.
     * Returns null if the path is not valid a directory, or if there is no parent.
     */
    public static String getParentDirectory(String dirPath) {
        // An existing directory is returned as is. Otherwise the last segment is dropped, and the
        // result is kept only if it names a directory, else null. "/a/b/file.txt" splits to "",
        // "a", "b", "file.txt" and rejoins as "/a/b".
        File filePath = new File(dirPath);
        if (!filePath.exists() || !filePath.isDirectory()) {
            String delimiter = File.separator;
            // split takes a regular expression, in which a lone backslash is invalid, so it is
            // escaped.
            if (File.separatorChar == '\\') {
                delimiter = "\\\\";
            }
            List<String> paths = JSAArrayUtil.toArrayList(dirPath.split(delimiter));
            paths.remove(paths.size() - 1);
            String parentPath = joinPath(paths.toArray(new String[]{}));
            dirPath = null;
            if (new File(parentPath).isDirectory()) {
                dirPath = parentPath;
            }
        }
        return dirPath;
    }

    /**
     * Deletes all local files and subdirectories recursively
     */
    public static boolean deleteRecursively(@NonNull File file) {
        // Children go first, because a directory can only be deleted once it is empty. A failure
        // does not stop the walk; true means every deletion succeeded.
        boolean deleteSuccess = true;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                boolean childSuccess = deleteRecursively(child);
                deleteSuccess = deleteSuccess && childSuccess;
            }
        }
        // delete() is evaluated first so that && cannot skip it after a child failed.
        deleteSuccess = file.delete() && deleteSuccess;
        return deleteSuccess;
    }

    /**
     * Writes the given string to a file using a PrintWriter.
     */
    public static void writeString(File file, String content) throws FileNotFoundException {
        if (file == null || content == null) {
            throw new IllegalArgumentException();
        }
        // Only opening failures are thrown; PrintWriter reports write errors through checkError
        // instead.
        PrintWriter out = new PrintWriter(file);
        try {
            out.write(content);
        }
        finally {
            out.close();
        }
    }

    /**
     * Returns the number of available space, in bytes
     */
    @SuppressLint("NewApi")
    public static long getAvailableSpace(File file) {
        long freeSpace;
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException();
        }
        StatFs statFs = new StatFs(file.getPath());
        // The long getters need API 18. Below that, the int results are widened before
        // multiplying: 1,000,000 blocks of 4096 bytes give 4,096,000,000, beyond int range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockCount = statFs.getAvailableBlocksLong();
            long blockSize = statFs.getBlockSizeLong();
            freeSpace = blockCount * blockSize;
        } else {
            long blockCount = statFs.getAvailableBlocks();
            long blockSize = statFs.getBlockSize();
            freeSpace = blockCount * blockSize;
        }
        return freeSpace;
    }

    /**
     * Compresses the given list of files into a single (zip or jar) file
     */
    public static void zipFiles(Collection<File> files, File destination) throws IOException {
        if (files == null || destination == null) {
            throw new IllegalArgumentException();
        }

        byte data[] = new byte[2048];
        FileOutputStream dest = new FileOutputStream(destination);
        ZipOutputStream out = new ZipOutputStream( new BufferedOutputStream(dest) );
        boolean complete = false;
        try {
            for (File f: files) {
                FileInputStream fi = new FileInputStream(f);
                BufferedInputStream origin = new BufferedInputStream(fi, data.length);
                try {
                    // Entries are named by file name only, so paths are dropped. Two files with the same
                    // name make ZipOutputStream throw a ZipException for the duplicate entry.
                    ZipEntry entry = new ZipEntry(f.getName());
                    out.putNextEntry(entry);

                    int count;
                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }

            // Closing writes the zip directory and closes the streams beneath it.
            out.close();
            complete = true;
        } finally {
            if (!complete) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                destination.delete();
            }
        }
    }

    /**
     * Returns the first file in the directory that does not yet exist, named by the prefix,
     * a three-digit sequence number starting at 1 and the optional extension.
     */
    public static File nextAvailableFile(File directory, final String namePrefix, final String extension) {

        if (directory == null) {
            throw new IllegalArgumentException();
        }

        return firstAvailableFile(directory, new JSAArrayUtil.GenerationFunction<String>() {
            @Override public String generate(int n) {
                // Prefix "img", extension "png" and n = 1 give "img001.png"; n = 1000 gives
                // "img1000.png". A null extension adds no dot.
                return namePrefix + String.format("%03d", n) + (extension != null ? "."+extension : "");
            }
        });
    }

    private static File firstAvailableFile(File directory, JSAArrayUtil.GenerationFunction<String> generateFileName) {
        if (directory == null) { throw new IllegalArgumentException(); }
        // Probes n = 1, 2, 3 and so on. The file is not created, so the name is only known to be
        // free as of the check.
        int n = 1;
        while (true) {
            String fileName = generateFileName.generate(n);
            File file = new File(directory, fileName);
            if (!file.exists()) {
                return file;
            }
            else {
                ++n;
            }
        }
    }

    /**
     * Returns a human-readable size approximation of the given number of bytes
     */
    public static String formatSize(long bytes) {
        // Binary units, with Locale.ENGLISH keeping '.' as the decimal mark. 1536 gives "1.5 KB"
        // and 1073741824 gives "1.00 GB". Values below 1024, negatives included, print as whole
        // bytes.
        long GIGABYTES = 1024L*1024L*1024L;
        long MEGABYTES = 1024L*1024L;
        long KILOBYTES = 1024L;
        String formattedSize;
        if (bytes >= GIGABYTES) {
            formattedSize = String.format(Locale.ENGLISH, "%.2f GB", (double)bytes / (double)GIGABYTES);
        }
        else if (bytes >= MEGABYTES) {
            formattedSize = String.format(Locale.ENGLISH, "%.1f MB", (double)bytes / (double)MEGABYTES);
        }
        else if (bytes >= KILOBYTES) {
            formattedSize = String.format(Locale.ENGLISH, "%.1f KB", (double)bytes / (double)KILOBYTES);
        }
        else {
            formattedSize = bytes+" bytes";
        }
        return formattedSize;
    }
}
