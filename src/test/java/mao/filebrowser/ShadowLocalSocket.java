package mao.filebrowser;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's local sockets under Robolectric, whose LocalSocket has no native code behind it: a
 * connection to a path in the file-system namespace (the root daemon's socket) made with the
 * JDK's UNIX-domain channels (Java 16 on; reached by reflection, the tests being built for Java 8).
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel channel;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        try {
            // As connect(2) does, a link is followed: the daemon's stand-in links the socket's long
            // path to a short one, the JDK refusing paths longer than 108 bytes.
            Object address = Class.forName("java.net.UnixDomainSocketAddress")
                    .getMethod("of", Path.class).invoke(null, Paths.get(endpoint.getName()).toRealPath());
            channel = SocketChannel.open((SocketAddress) address);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    @Implementation
    protected InputStream getInputStream() {
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }
}
