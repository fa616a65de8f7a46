package com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {
    // the given path under the user's home folder, ending in "/"
    public static String toUserhome_path(String path) {
        // Example: home "/h" and path "a" give "/h/a/"; a trailing "/" is not doubled.
        String full = System.getProperty("user.home") + "/" + path;
        return full.endsWith("/") ? full : full + "/";
    }

    // all the bytes of the stream (Java 8's InputStream has no readAllBytes)
    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Only -1 ends the loop; the stream is left open for the caller.
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
