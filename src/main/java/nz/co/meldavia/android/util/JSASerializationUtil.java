package nz.co.meldavia.android.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of objects to and from files in the application's private files directory
 * (Context.getFileStreamPath).
 */
public final class JSASerializationUtil {

    private JSASerializationUtil() {
    }

    /**
     * Writes the object to the named private file. With atomic set, it is written to a temporary
     * file first and renamed over the target, so a failed write leaves the previous file intact.
     */
    public static void serializeToFile(Serializable object, Context context, String fileName, boolean atomic) throws IOException {
        final File target = context.getFileStreamPath(fileName);
        final File file = atomic ? new File(target.getPath() + ".tmp") : target;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create directory " + parent);
        }
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
        if (atomic && !file.renameTo(target)) {
            file.delete();
            throw new IOException("cannot replace " + target);
        }
    }

    /**
     * Reads the object stored in the named private file; a missing file throws
     * FileNotFoundException.
     */
    public static Object deserializeFromFile(Context context, String fileName) throws IOException, ClassNotFoundException {
        FileInputStream fileIn = new FileInputStream(context.getFileStreamPath(fileName));
        try {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fileIn));
            return in.readObject();
        } finally {
            fileIn.close();
        }
    }
}
