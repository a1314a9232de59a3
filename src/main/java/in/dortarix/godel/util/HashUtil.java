/*
 * One shared instance for SHA-256 hex hashing, Base64 without line breaks for stored files, gzip
 * upload bodies through AssetLoader, and a fixed salt returned by getKey. DeviceInfo uses hash to
 * build the salted device id.
 */
package in.dortarix.godel.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing (SHA-256, hex) and the Base64 form of the files the SDK writes to internal storage.
 */
public class HashUtil {
    private static final HashUtil instance = new HashUtil();
    private static final String KEY = "dortarix";

    public static HashUtil getInstance() {
        return instance;
    }

    public String hash(String value) {
        try {
            // Hashes the UTF-8 bytes, so the result does not depend on the platform's default
            // charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte turn the 32-byte digest into 64 characters.
                // %02x keeps the leading zero, so byte 0x0a gives 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public byte[] encode(byte[] data) {
        // NO_WRAP produces one unbroken line with no newline characters.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /** Body of an analytics upload: the gzipped data. */
    public byte[] encrypt(byte[] data) throws IOException {
        return AssetLoader.compress(data);
    }

    /** Salt of the device id handed to the config script. */
    public String getKey() {
        return KEY;
    }
}
