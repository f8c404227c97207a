package android.net;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the framework's android.net.LocalSocket in the root daemon's process on this host
 * (see stubs/bin/app_process), over the JDK's UNIX-domain channels: bind to a path (its descriptor
 * then makes a LocalServerSocket), or a connection that LocalServerSocket.accept returns.
 */
public class LocalSocket implements Closeable {
    /** The bound channel behind each descriptor getFileDescriptor gave out. */
    static final Map<FileDescriptor, ServerSocketChannel> BOUND = new ConcurrentHashMap<>();

    private ServerSocketChannel server;
    private FileDescriptor descriptor;
    private SocketChannel channel;

    public LocalSocket() {
    }

    LocalSocket(SocketChannel channel) {
        this.channel = channel;
    }

    /**
     * A socket's path must fit in 108 bytes, which the host's data folders (Robolectric's) pass: the
     * socket is made in a short temporary folder and linked from the path asked for. connect(2)
     * follows the link, and so do chmod and the ShadowLocalSocket that the tests connect with.
     */
    public void bind(LocalSocketAddress address) throws IOException {
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        Path folder = Files.createTempDirectory("ls");
        folder.toFile().deleteOnExit();
        Path socket = folder.resolve("s");
        server.bind(UnixDomainSocketAddress.of(socket));
        socket.toFile().deleteOnExit();
        Files.createSymbolicLink(Paths.get(address.getName()), socket);
        descriptor = new FileDescriptor();
        BOUND.put(descriptor, server);
    }

    public FileDescriptor getFileDescriptor() {
        return descriptor;
    }

    public InputStream getInputStream() {
        return Channels.newInputStream(channel);
    }

    public OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }

    /**
     * The peer's uid, from SO_PEERCRED: the JDK gives its user's name (the number where it has no
     * name), which id(1) turns into the uid. The pid and gid are not given: 0.
     */
    public Credentials getPeerCredentials() throws IOException {
        String user = channel.getOption(jdk.net.ExtendedSocketOptions.SO_PEERCRED).user().getName();
        if (!user.matches("[0-9]+")) {
            Process id = new ProcessBuilder("id", "-u", user).start();
            user = new String(id.getInputStream().readAllBytes()).trim();
        }
        try {
            return new Credentials(0, Integer.parseInt(user), 0);
        } catch (NumberFormatException e) {
            throw new IOException("no uid for the peer " + user);
        }
    }

    @Override
    public void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
        if (server != null) {
            BOUND.remove(descriptor);
            server.close();
        }
    }
}
