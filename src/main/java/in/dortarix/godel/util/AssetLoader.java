/*
 * Static byte helpers that gzip an array or read a bundled asset or an app-private file fully into
 * memory. Both readers go through readAll, which drains a stream and always closes it.
 */
package in.dortarix.godel.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Byte helpers: gzip, bundled assets and files in the app-private "dortarix" directory.
 */
public class AssetLoader {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close finishes the gzip stream and writes its trailer. Taking the bytes before this
        // would give an incomplete archive.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] readBytes(String name, Context context) throws IOException {
        return readAll(context.getAssets().open(name));
    }

    public static byte[] readCachedBytes(String name, Context context) throws IOException {
        File file = new File(context.getDir("dortarix", Context.MODE_PRIVATE), name);
        // A missing file gives null instead of an exception, while a failed read still throws
        // IOException.
        return file.exists() ? readAll(new FileInputStream(file)) : null;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Stops when read returns -1 at the end of the stream. The finally block closes the
            // stream even when a read fails.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
