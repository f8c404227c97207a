package android.net;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

/**
 * Stands in for the framework's android.net.LocalServerSocket in the root daemon's process on this
 * host (see stubs/bin/app_process): listens on the socket a LocalSocket bound, and accepts its
 * connections.
 */
public class LocalServerSocket implements Closeable {
    private final ServerSocketChannel server;

    public LocalServerSocket(FileDescriptor fd) throws IOException {
        server = LocalSocket.BOUND.get(fd);
        if (server == null) {
            throw new IOException("not a bound socket");
        }
    }

    public LocalSocket accept() throws IOException {
        return new LocalSocket(server.accept());
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
