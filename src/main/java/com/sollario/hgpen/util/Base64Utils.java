/*
 * Base64 helpers. encodeWord and decodeWord turn text into the Base64 of its UTF-8 bytes (one
 * line, no wrapping) and back; they are exact inverses, which the stored page and audio content
 * and the meeting messages rely on. fileToBase64 and base64ToFile do the same for a whole file;
 * decoding skips line breaks.
 */
package com.sollario.hgpen.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Base64Utils {

    /**
     * "[]" gives "W10="; null gives null.
     */
    public static String encodeWord(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeWord(String base64) {
        if (base64 == null) {
            return null;
        }
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * The file's bytes as one line of Base64, or null when the file cannot be read.
     */
    public static String fileToBase64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return Base64.encodeToString(buf.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the decoded bytes to path, replacing any file there; false when the text is null or
     * badly padded or the file cannot be written. Characters outside the Base64 alphabet, such as
     * line breaks, are skipped.
     */
    public static boolean base64ToFile(String base64, String path) {
        if (base64 == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
