/*
 * Robolectric tests that drive SftpFileSystem over a real SSH connection to a local test server
 * and check each operation against the files in a local remote folder. startServer makes that
 * folder and starts the server with its host key in tmp. mount connects with a given password and
 * mounts the backend at point. stopServer closes the mount, then the backend, then stops the
 * server. The tests cover a rejected password, a listing that fails after the server stops,
 * listing and stat, create and write, rename, chmod and delete, and copying through a remote
 * command.
 */
package mao.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.server.SshServer;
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

/**
 * SftpFileSystem against an Apache MINA SSHD server on 127.0.0.1 that serves this machine's files,
 * built the way OpenUriOperation builds it for an sftp location whose path is the remote folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SftpFileSystemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SshServer sshd;
    private File remote;
    private SftpFileSystem backend;
    private Closeable mount;
    private VfsPath point;

    @Before
    public void startServer() throws Exception {
        remote = tmp.newFolder("remote");
        sshd = SftpServer.start(new File(tmp.getRoot(), "host.key"));
        point = Cancellation.fromPath(tmp.getRoot().getPath()).resolve("mnt");
    }

    private void mount(String password) throws IOException {
        // Logs in as user with the given password; the tests treat secret as the password the
        // server accepts and any other as rejected. The remote path is the local folder itself,
        // because the server serves this machine's files.
        backend = new SftpFileSystem("user", "127.0.0.1", sshd.getPort(), password, null, null, "UTF-8",
                remote.getPath(), false);
        mount = Cancellation.mount(point, backend);
    }

    @After
    public void stopServer() throws Exception {
        // The mount is closed before its backend, and both before the server stops.
        IoUtils.closeQuietly(mount);
        IoUtils.closeQuietly(backend);
        sshd.stop(true);
    }

    private File remote(String name, String text) throws IOException {
        File file = new File(remote, name);
        // Parent folders are made first, so a name such as dir/x.txt works too.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(VfsPath file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(file.openInputStream(), out);
        return out.toString("UTF-8");
    }

    private static void write(VfsPath file, String text) throws IOException {
        try (OutputStream out = file.openOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aWrongPasswordIsReported() {
        try {
            mount("wrong");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void aListingThatFailsIsReportedNotEmpty() throws Exception {
        remote("a.txt", "a");
        mount("secret");
        // Stopping the server after mounting makes the next listing run against a dead connection.
        sshd.stop(true);
        try {
            point.list();
            fail("listed as empty");
        } catch (Exception expected) {
            assertTrue(expected instanceof IOException);
        }
    }

    @Test
    public void listsStatsAndReads() throws Exception {
        File a = remote("a.txt", "hello");
        // POSIX permissions and symbolic links need a POSIX file system; elsewhere these calls
        // throw UnsupportedOperationException.
        Files.setPosixFilePermissions(a.toPath(), PosixFilePermissions.fromString("rw-r-----"));
        a.setLastModified(1_600_000_000_000L);
        new File(remote, "sub").mkdir();
        Files.createSymbolicLink(new File(remote, "link").toPath(), new File(remote, "sub").toPath());
        mount("secret");

        List<String> names = new ArrayList<>();
        for (VfsPath child : point.list()) {
            names.add(child.name);
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("a.txt", "link", "sub"), names);

        VfsPath file = point.resolve("a.txt");
        assertTrue(file.isFile());
        assertTrue(point.resolve("sub").isDirectory());
        assertTrue("a link is judged by its target", point.resolve("link").isDirectory());
        // getTarget must return the path the link was made with, here the local path of sub.
        assertEquals(new File(remote, "sub").getPath(), point.resolve("link").getTarget());
        assertEquals(5, file.getLength());
        // getLastModified is in milliseconds while st_mtime is in seconds: 1_600_000_000_000 ms is
        // 1_600_000_000 s.
        assertEquals("milliseconds", 1_600_000_000_000L, file.getLastModified());
        // rw-r----- is octal 0640, and masking with 0777 drops the file-type bits of st_mode.
        assertEquals(0640, file.getStat().st_mode & 0777);
        assertEquals("seconds", 1_600_000_000L, file.getStat().st_mtime);
        assertEquals("hello", read(file));
    }

    @Test
    public void createsWritesAndMakesDirectories() throws Exception {
        mount("secret");
        VfsPath file = point.resolve("new.txt");
        assertTrue(file.create());
        assertFalse("an existing name is refused", file.create());
        assertEquals(0, file.getLength());

        write(file, "text");
        // The file is read straight from the local folder to check that the bytes reached the
        // server side.
        assertArrayEquals("text".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(remote, "new.txt").toPath()));
        assertEquals(4, file.getLength());

        VfsPath dir = point.resolve("dir");
        assertTrue(dir.mkdirs());
        assertTrue(new File(remote, "dir").isDirectory());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void renamesChmodsAndDeletes() throws Exception {
        remote("a.txt", "a");
        new File(remote, "dir").mkdir();
        mount("secret");

        VfsPath moved = point.resolve("dir/b.txt");
        // The rename moves a.txt into an existing folder and gives it a new name in one step.
        assertTrue(point.resolve("a.txt").renameTo(moved));
        assertFalse(new File(remote, "a.txt").exists());
        assertEquals("a", read(moved));

        // chmod is called on the backend directly, through the handle that belongs to the path and
        // with that handle's root.
        Cancellation.CopyStrategy handle = Cancellation.handleOf(moved);
        assertTrue(handle.backend.chmod(handle.root, moved, 0600));
        // 0600 is rw-------.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(remote, "dir/b.txt").toPath())));

        assertFalse("a folder with files stays", point.resolve("dir").delete());
        assertTrue(moved.delete());
        // dir is empty once b.txt is gone, so now it can be deleted.
        assertTrue(point.resolve("dir").delete());
        assertFalse(new File(remote, "dir").exists());
        assertFalse(point.resolve("dir").exists());
    }

    @Test
    public void copiesThroughARemoteCommandAndReportsItsFailure() throws Exception {
        // The space in the source name must survive the remote command, as the copy below must
        // succeed.
        remote("a b.txt", "a");
        mount("secret");
        VfsPath source = point.resolve("a b.txt");
        Cancellation.CopyStrategy handle = Cancellation.handleOf(source);

        assertTrue(handle.backend.copyTo(handle.root, source, point.resolve("c.txt"), null));
        assertEquals("a", read(point.resolve("c.txt")));
        assertFalse("cp exits with an error", handle.backend.copyTo(handle.root, point.resolve("missing"), point.resolve("d.txt"), null));
    }
}
