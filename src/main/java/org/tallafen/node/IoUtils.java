/*
 * Stream helpers: closing without reporting errors, copying one stream into another, an empty
 * stream, and URL to URI conversion.
 */
package org.tallafen.node;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException from close is dropped; any other exception still propagates.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies until the end of in and closes both streams.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        copy(in, out, 65536);
    }

    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        try {
            byte[] buffer = new byte[bufferSize];
            // A read of 0 bytes just writes nothing and loops; only -1 ends the copy.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The input is closed quietly so its failure can't hide a copy error, while a failing
            // out.close() is thrown, because closing output can still fail to write data.
            closeQuietly(in);
            out.close();
        }
    }

    public static InputStream emptyStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public static URI toUri(URL url) throws URISyntaxException {
        return url.toURI();
    }
}
