package org.tallafen.url;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashSet;
import java.util.Set;

import org.tallafen.node.ErrorFactory;

public abstract class LocalUrlStreamHandler extends URLStreamHandler {
    /**
     * Recognized local host names: <ul> <li>null, empty string</li> <li>tilde (~)</li>
     * <li>localhost string</li> </ul>
     */
    private final static Set<String/* null or lower case */> LOCAL_HOSTS =
            new HashSet<String>();

    static {
        // Null is included so that URLs with no host count as local.
        LOCAL_HOSTS.add(null);
        LOCAL_HOSTS.add("");
        LOCAL_HOSTS.add("~");
        LOCAL_HOSTS.add("localhost");
    }

    private static String normalizeHost(String host) {
        return host == null ? null : host.toLowerCase();
    }

    /**
     * Like {@link #openConnection(URL)}.
     */
    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return openConnection(url);
    }

    /**
     * Treats any two local host names as equal.
     */
    @Override
    protected boolean hostsEqual(URL a, URL b) {
        // && binds tighter than ||. Two local hosts are equal whatever their spelling; otherwise
        // the default comparison decides.
        return LOCAL_HOSTS.contains(normalizeHost(a.getHost())) &&
                LOCAL_HOSTS.contains(normalizeHost(b.getHost())) ||
                super.hostsEqual(a, b);
    }

    /**
     * Throws if the host of the given URL is not a local host name.
     *
     * @param url resource URL.
     *
     * @throws IOException cause remote host is specified.
     */
    protected static void requireLocalHost(URL url) throws IOException {
        if (!LOCAL_HOSTS.contains(normalizeHost(url.getHost()))) {
            // Any host outside the local set makes the URL unusable for this handler.
            throw ErrorFactory.notLocal(url.getProtocol());
        }
    }
}
