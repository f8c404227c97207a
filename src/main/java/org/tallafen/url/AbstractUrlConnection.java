/*
 * Answers header lookups for file-backed URL connections. Three lowercase header names are mapped
 * to the subclass's length, modification time and a content type computed on first use. The type
 * is looked up by the name from getFilePath() in the file-name map, with a fallback to sniffing
 * the start of getInputStream(), and the result is cached in the field. toUri lets subclasses
 * convert their URL, surfacing URI syntax errors as an IOException.
 */
package org.tallafen.url;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.tallafen.node.IoUtils;

public abstract class AbstractUrlConnection extends URLConnection {
    /**
     * Cached content type.
     */
    private String contentType;

    /**
     * @param url An URL instance.
     */
    protected AbstractUrlConnection(URL url) {
        super(url);
    }

    @Override
    public String getHeaderField(String field) {
        // Names are compared case-sensitively, so "Content-Type" or any other spelling falls
        // through to the superclass lookup.
        if (field.equals("content-type")) {
            return getContentType();
        } else if (field.equals("content-length")) {
            return String.valueOf(getContentLength());
        } else if (field.equals("last-modified")) {
            long lastModified = getLastModified();
            // A modification time of zero is treated as unknown and yields null. Any other value
            // is formatted as an HTTP-style date in GMT, with the US locale keeping day and month
            // names in English.
            if (lastModified != 0) {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                return format.format(new Date(lastModified));
            }
            return null;
        } else {
            return super.getHeaderField(field);
        }
    }

    @Override
    public String getContentType() {
        if (contentType != null) {
            return contentType;
        }

        contentType = getFileNameMap().getContentTypeFor(getFilePath());
        // Sniffing opens a stream only when the name map has no entry. An IOException leaves the
        // field null, so the next call tries again.
        if (contentType == null) {
            try {
                InputStream inIs = getInputStream();
                BufferedInputStream is = new BufferedInputStream(inIs);
                contentType = guessContentTypeFromStream(is);
                is.close();
            } catch (IOException ignored) {
            }
        }

        return contentType;
    }

    protected abstract String getFilePath();

    /**
     * Converts the URL; an invalid URI is thrown as an undeclared {@code IOException}.
     */
    protected static URI toUri(URL url) {
        try {
            return IoUtils.toUri(url);
        } catch (URISyntaxException ex) {
            IOException ioEx = new IOException();
            ioEx.initCause(ex);
            // Binding T to RuntimeException makes the throw unchecked, so the checked IOException
            // leaves toUri without a throws clause. The call never returns normally.
            throw AbstractUrlConnection.<RuntimeException>sneakyThrow(ioEx);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
