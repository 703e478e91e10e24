/*
 * Wraps Android app-private file storage with Java object serialization. readObject deserializes
 * one object from a named file, writeObject serializes one object into it, and deleteFile removes
 * it. Both stream methods close whichever stream they managed to open in their finally block.
 */
package app.data.cache;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class FileStorage {
    public static void deleteFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    // I/O errors are rethrown after closing; any other failure yields null
    public static Object readObject(Context context, String fileName) throws IOException {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;

        try {
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            // Only the first object in the file is read, even if more follow.
            object = ois.readObject();
        } catch (IOException e) {
            throw e;
        } catch (ClassNotFoundException exc) {
        } catch (Exception e) {
        } finally {
            try {
                // If the object stream was not created, the file stream is closed directly.
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }

        return object;
    }

    public static void writeObject(Context context, String fileName, Object object) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that name rather
            // than appending to it.
            fos = context.openFileOutput(fileName, 0);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (oos != null) {
                    // Closing the object stream also closes the file stream beneath it.
                    oos.close();
                } else if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
