/*
 * Loads the SDK's text from two places: files in the app's internal files directory, stored in
 * HashUtil's encoded form and decoded on read, and bundled assets read as UTF-8. readFile prefers
 * the stored copy and falls back to the asset; loadFile turns a miss on both into an IOException.
 * writeFile writes bytes as given, so callers encode first, as ThresholdConfig does.
 */
package in.dortarix.godel.core;

import android.content.Context;

import in.dortarix.godel.util.HashUtil;
import in.dortarix.godel.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text of the SDK's scripts and config: bundled assets, and copies the SDK writes to internal
 * storage in HashUtil's encoded form.
 */
public class AssetLoader {
    private static final String TAG = AssetLoader.class.getName();
    /**
     * A single instance created when the class loads; it holds no state.
     */
    private static final AssetLoader instance = new AssetLoader();

    public static AssetLoader getInstance() {
        return instance;
    }

    /** A bundled asset's text, or null when it cannot be read. */
    public String readAsset(String name, Context context) {
        try {
            // The byte reading is delegated to the util package's AssetLoader of the same simple
            // name, and the bytes are then decoded as UTF-8.
            return new String(in.dortarix.godel.util.AssetLoader.readBytes(name, context), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(TAG, "Cannot read asset " + name, e);
            return null;
        }
    }

    public String loadAsset(String name, Context context) {
        return readAsset(name, context);
    }

    /** The stored copy of name, or else the bundled asset; throws when neither can be read. */
    public String loadFile(String name, Context context) throws IOException {
        String text = readFile(name, context, true);
        if (text == null) {
            throw new IOException("No file or asset " + name);
        }
        return text;
    }

    /** The stored copy of name, decoded; without one, the bundled asset if fallbackToAsset, else null. */
    public String readFile(String name, Context context, boolean fallbackToAsset) {
        File file = new File(context.getFilesDir(), name);
        if (file.exists()) {
            try {
                byte[] data = in.dortarix.godel.util.AssetLoader.readAll(new FileInputStream(file));
                return new String(HashUtil.getInstance().decode(data), StandardCharsets.UTF_8);
            } catch (IOException | IllegalArgumentException e) {
                Logger.error(TAG, "Cannot read file " + name, e);
            }
        }
        // A file that exists but fails to read or decode also reaches here, so it is treated like
        // a missing file.
        return fallbackToAsset ? readAsset(name, context) : null;
    }

    public void writeFile(String name, byte[] data, Context context) {
        try {
            // Replaces any existing file. The try-with-resources closes the stream even if write
            // fails, and errors are only logged, so callers cannot tell that a write failed.
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
                out.write(data);
            }
        } catch (IOException e) {
            Logger.error(TAG, "Cannot write file " + name, e);
        }
    }
}
