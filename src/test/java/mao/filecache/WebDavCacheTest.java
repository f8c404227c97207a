/*
 * Runs WebDavCache against a Tomcat WebDAV server started for each test over a temporary served
 * folder, and mounts it at a mnt path under the temporary root so files are reached through
 * VfsPath. Each test seeds or changes files directly in the served folder and compares them with
 * what the mount reports: listing and reading, local writes that reach the server only on refresh,
 * retry after a failed upload, folder, rename, copy and delete operations, TLS host-name checks
 * and a refused password. startServer runs before mount, and stopServer unmounts before closing
 * the backend and then stops Tomcat.
 */
package mao.filecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import java.security.KeyStore;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tallafen.node.Cancellation;
import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;
import org.tallafen.node.VirtualFileSystem;
import org.tallafen.node.backend.FileBackend;

/**
 * WebDavCache against Tomcat's WebDAV servlet on 127.0.0.1, behind Basic authentication, mounted
 * the way OpenUriOperation mounts an http(s) location.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDavCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Tomcat tomcat;
    /**
     * The plain http address of the served folder; the https test replaces it before mounting.
     */
    private String url;
    /**
     * The folder Tomcat serves at /dav; tests write to it directly to stand for changes made on
     * the server side.
     */
    private File served;
    /**
     * Supplies the local cache folder handed to each WebDavCache through tempDirFor.
     */
    private VirtualFileSystem temp;
    private FileBackend backend;
    /**
     * The handle Cancellation.mount returns; closing it unmounts point.
     */
    private Closeable mount;
    private VfsPath point;

    @Before
    public void startServer() throws Exception {
        served = tmp.newFolder("served");
        tomcat = WebDavServer.start(served, tmp.newFolder("tomcat"));
        url = WebDavServer.url(tomcat);

        // Points this property at a folder inside the per-test temporary root before the virtual
        // file system is created on the next line.
        System.setProperty("jboss.server.temp.dir", tmp.newFolder("cache").getPath());
        temp = VirtualFileSystem.create("test", Executors.newScheduledThreadPool(1));
        point = Cancellation.fromPath(tmp.getRoot().getPath()).resolve("mnt");
    }

    /**
     * Builds the backend and mounts it; the WebDavCache constructor already talks to the server,
     * so a wrong password or a host-name mismatch surfaces here as an IOException before any mount
     * is made.
     */
    private void mount(String password) throws IOException {
        backend = new WebDavCache(url, "user", password, temp.tempDirFor("mnt"));
        mount = Cancellation.mount(point, backend);
    }

    @After
    public void stopServer() throws Exception {
        // The mount is closed before the backend it serves, and only then is the server stopped
        // and destroyed.
        IoUtils.closeQuietly(mount);
        IoUtils.closeQuietly(backend);
        tomcat.stop();
        tomcat.destroy();
    }

    private static String read(VfsPath file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(file.openInputStream(), out);
        return out.toString("UTF-8");
    }

    private File served(String name, String text) throws IOException {
        File file = new File(served, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Sorted so the assertions do not depend on the order the backend returns children in.
     */
    private static List<String> names(VfsPath dir) {
        List<String> names = new ArrayList<>();
        for (VfsPath child : dir.list()) {
            names.add(child.name);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void listsAndReadsFiles() throws Exception {
        // The space in the name has to survive encoding into the request address and decoding from
        // the listing.
        File file = served("a b.txt", "hello");
        served("sub/c.txt", "c");
        mount("secret");

        // A WebDAV PROPFIND response describes the requested collection as well as its children,
        // so the folder's own entry has to be dropped from the listing.
        assertEquals("the folder itself is not listed", Arrays.asList("a b.txt", "sub"), names(point));
        assertEquals(Collections.singletonList("c.txt"), names(point.resolve("sub")));
        VfsPath a = point.resolve("a b.txt");
        assertTrue(a.isFile());
        assertTrue(point.resolve("sub").isDirectory());
        assertEquals(5, a.getLength());
        // WebDAV reports modification times as HTTP dates, which carry whole seconds, so the local
        // time is truncated before comparing: for example 1234567 ms becomes 1234000.
        assertEquals(file.lastModified() / 1000 * 1000, a.getLastModified());
        assertEquals("hello", read(a));
        assertEquals("c", read(point.resolve("sub/c.txt")));
    }

    @Test
    public void aFailedDownloadIsNotKept() throws Exception {
        // Nothing is served under later.txt yet, so the first read must fail; once the file
        // appears, the same path must be fetched again rather than answered from a failed or empty
        // local copy.
        mount("secret");
        VfsPath later = point.resolve("later.txt");
        try {
            read(later);
            fail();
        } catch (IOException expected) {
        }
        served("later.txt", "now here");
        assertEquals("now here", read(later));
    }

    @Test
    public void writesThroughTheCacheAndUploadsOnRefresh() throws Exception {
        served("a.txt", "old");
        mount("secret");
        VfsPath file = point.resolve("a.txt");
        assertEquals(3, file.getLength());
        // The write lands in the local copy only; the served file still holds old until refresh is
        // called.
        try (OutputStream out = file.openOutputStream()) {
            out.write("text".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("text", read(file));
        assertArrayEquals("nothing is sent before the refresh", "old".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(served, "a.txt").toPath()));

        // refresh returns true when it sent local changes and false when nothing was pending,
        // which the second call checks; the length afterwards is that of text, 4 bytes.
        assertTrue(file.refresh());
        assertArrayEquals("text".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(served, "a.txt").toPath()));
        assertFalse("an unchanged file is not sent again", file.refresh());
        assertEquals(4, file.getLength());
    }

    @Test
    public void aFailedUploadIsSentAgainOnTheNextRefresh() throws Exception {
        served("sub/a.txt", "old");
        mount("secret");
        VfsPath file = point.resolve("sub/a.txt");
        try (OutputStream out = file.openOutputStream()) {
            out.write("text".getBytes(StandardCharsets.UTF_8));
        }
        File sub = new File(served, "sub");
        // Removing the parent folder on the server makes the upload fail, since WebDAV does not
        // create missing parent collections on PUT.
        assertTrue(new File(sub, "a.txt").delete() && sub.delete());
        try {
            // The failure comes out of refresh as an UncheckedIOException, and the change must
            // stay pending so that the refresh after the folder is recreated still sends it.
            file.refresh();
            fail("sent into a folder that is gone");
        } catch (UncheckedIOException expected) {
        }
        assertTrue(sub.mkdir());
        assertTrue(file.refresh());
        assertArrayEquals("text".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(sub, "a.txt").toPath()));
    }

    @Test
    public void makesRenamesCopiesAndDeletes() throws Exception {
        served("a.txt", "a");
        mount("secret");
        VfsPath a = point.resolve("a.txt");
        assertTrue(a.isFile());
        assertEquals("a", read(a));

        VfsPath dir = point.resolve("dir");
        // mkdirs on the mount must create the folder on the server too, which the served folder
        // confirms.
        assertTrue(dir.mkdirs());
        assertTrue(new File(served, "dir").isDirectory());

        VfsPath moved = dir.resolve("moved.txt");
        // After the rename the old name must be gone both on the server and in the cached
        // metadata; serving a new a.txt afterwards shows the old local content is not reused for
        // that name.
        assertTrue(a.renameTo(moved));
        assertFalse(new File(served, "a.txt").exists());
        assertFalse("the old name's metadata is dropped", a.isFile());
        assertTrue(moved.isFile());
        assertEquals("a", read(moved));
        served("a.txt", "new");
        assertEquals("the old name's local copy is dropped", "new", read(a));

        // copyTo is called directly on the backend that handleOf resolves for moved, passing that
        // backend's root.
        Cancellation.CopyStrategy handle = Cancellation.handleOf(moved);
        VfsPath copy = point.resolve("copy.txt");
        assertTrue(handle.backend.copyTo(handle.root, moved, copy, null));
        assertTrue("a copy keeps its source", new File(served, "dir/moved.txt").exists());
        assertEquals("a", read(copy));

        // Deleting removes the server file, and exists and isFile must both answer false right
        // away, so no stale cached metadata is kept.
        assertTrue(moved.delete());
        assertFalse(new File(served, "dir/moved.txt").exists());
        assertFalse(moved.exists());
        assertFalse(moved.isFile());
    }

    @Test
    public void reachesHttpsAndChecksTheHostName() throws Exception {
        File keystore = new File(tmp.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "server", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", "changeit").redirectErrorStream(true).start();
        // The tool's output is drained before waitFor so the process cannot block on a full pipe;
        // exit code 0 means the keystore was written.
        IoUtils.copy(keytool.getInputStream(), new ByteArrayOutputStream());
        assertEquals(0, keytool.waitFor());

        // A second, TLS connector on a port picked when it binds, serving the same /dav context
        // with the generated key; getLocalPort gives the real port afterwards.
        Connector https = new Connector();
        https.setPort(0);
        https.setProperty("address", "127.0.0.1");
        https.setScheme("https");
        https.setSecure(true);
        https.setProperty("SSLEnabled", "true");
        SSLHostConfig config = new SSLHostConfig();
        SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(config, SSLHostConfigCertificate.Type.RSA);
        certificate.setCertificateKeystoreFile(keystore.getPath());
        certificate.setCertificateKeystorePassword("changeit");
        config.addCertificate(certificate);
        https.addSslHostConfig(config);
        tomcat.getService().addConnector(https);

        // The same keystore is loaded as the trust store, so the self-signed certificate is
        // trusted and only the host name can make the handshake fail.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            trusted.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // The default context is swapped for one with that trust store, and the platform one is
        // restored in finally so later tests see the usual defaults.
        SSLContext platform = SSLContext.getDefault();
        SSLContext.setDefault(tls);
        try {
            served("a.txt", "secure");
            url = "https://127.0.0.1:" + https.getLocalPort() + "/dav";
            mount("secret");
            assertEquals("secure", read(point.resolve("a.txt")));
            try {
                new WebDavCache("https://localhost:" + https.getLocalPort() + "/dav", "user", "secret",
                        temp.tempDirFor("other"));
                fail("the certificate names 127.0.0.1 only");
            } catch (SSLPeerUnverifiedException expected) {
            }
        } finally {
            SSLContext.setDefault(platform);
        }
    }

    @Test
    public void aWrongPasswordIsReported() throws Exception {
        try {
            mount("wrong");
            fail();
        } catch (IOException expected) {
        }
    }
}
