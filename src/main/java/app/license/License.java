/*
 * Base type for a license entry whose summary and full text come from the app's raw resources.
 * getSummary and getFullText call the subclass loaders only on first use and keep the result in
 * instance fields, so later calls return the same string. The class is Serializable, and the
 * cached strings, being ordinary fields, are written along with it.
 */
package app.license;

import android.content.Context;

import androidx.annotation.RawRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public abstract class License implements Serializable {
    private static final String lineSeparator = System.getProperty("line.separator");

    private String summaryCache = null, fullTextCache = null;

    /** @return the full name of the license */
    public abstract String getName();

    /** @return a short summary of the gist of the license */
    public final String getSummary(Context context) {
        return summaryCache == null ? (summaryCache = loadSummary(context)) : summaryCache;
    }

    public abstract String loadSummary(Context context);

    /** @return the full license text */
    public final String getFullText(Context context) {
        return fullTextCache == null ? (fullTextCache = loadFullText(context)) : fullTextCache;
    }

    public abstract String loadFullText(Context context);

    /**
     * Decodes the resource as UTF-8 and closes the reader even on failure; an IOException is
     * rethrown unchecked as IllegalStateException.
     */
    protected static String readRawResource(Context context, @RawRes int id) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(id), StandardCharsets.UTF_8))) {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(BufferedReader in) throws IOException {
        final StringBuilder sb = new StringBuilder();

        // readLine strips each line ending and the platform separator is appended after every
        // line, so lines a and b become a, separator, b, separator. An empty resource gives an
        // empty string.
        for (String line; (line = in.readLine()) != null; ) {
            sb.append(line);
            sb.append(lineSeparator);
        }

        return sb.toString();
    }
}
