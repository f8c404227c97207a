package android.net;

/**
 * Stands in for the framework's android.net.LocalSocketAddress in the root daemon's process on
 * this host (see stubs/bin/app_process): a name and its namespace; only FILESYSTEM names (paths)
 * are served by the LocalSocket here.
 */
public class LocalSocketAddress {
    public enum Namespace { ABSTRACT, RESERVED, FILESYSTEM }

    private final String name;
    private final Namespace namespace;

    public LocalSocketAddress(String name, Namespace namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }
}
