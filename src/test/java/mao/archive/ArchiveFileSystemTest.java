/*
 * Robolectric tests that mount ZIP, 7z and TAR archives through the process-wide ArchiveCache,
 * edit them through VfsPath and check what is written back on unmount. Archives are built with
 * java.util.zip in zip or with Archives.create. mount returns the point where the entries appear,
 * and unmount closes each node so its changes are saved unless discard is set. Results are checked
 * by reading the archive file back with Archives.read or by comparing its raw bytes. The static
 * cache is shared by every test in the class, so a mount left behind by one test would break the
 * empty-cache check in the password test.
 */
package mao.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mao.archivecache.ArchiveCache;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tallafen.node.Cancellation;
import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;
import org.tallafen.node.VirtualFileSystem;

@RunWith(RobolectricTestRunner.class)
public class ArchiveFileSystemTest {
    /** ArchiveCache is registered once per process: its mounts and temp folders live here. */
    @ClassRule
    public static TemporaryFolder cacheRoot = new TemporaryFolder();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ArchiveCache cache;

    /**
     * The cache is registered lazily on first use, and later calls return the same instance. The
     * system property is set before register so that it is already in place when the cache is
     * built.
     */
    private static ArchiveCache cache() throws IOException {
        if (cache == null) {
            System.setProperty("jboss.server.temp.dir", cacheRoot.getRoot().getPath());
            ArchiveCache.register(Cancellation.fromPath(cacheRoot.getRoot().getPath()),
                    VirtualFileSystem.create("archives", Executors.newScheduledThreadPool(1)));
            cache = ArchiveCache.getInstance();
        }
        return cache;
    }

    /** Mounts the archive as OpenUriOperation does and returns its mount point. */
    private static VfsPath mount(ArchiveFormat format, File file, NameProvider passwords) throws IOException {
        // The archive's own path is the key: findNode looks up the node added for that origin, and
        // that node's path is where the entries appear.
        VfsPath origin = Cancellation.fromPath(file.getPath());
        cache().addArchive(format, origin, passwords);
        return cache().findNode(cache().rootNode, origin).path;
    }

    /** Unmounts as UnmountOperation does; discard drops the changes. */
    private static void unmount(VfsPath point, boolean discard) throws IOException {
        // Closes every node under the mount point. The finally removes each node from the cache
        // even when close throws, so a failed save still unmounts.
        for (ArchiveCache.ArchiveNode node : cache().listNodes(point)) {
            // With discard set, the entry's modified flag is set before close;
            // discardedEditsLeaveTheArchiveUnchanged expects the file to stay byte-for-byte the
            // same afterward.
            if (discard) {
                ((ArchiveEntry) node.path.getFileKey()).modified = true;
            }
            try {
                node.close();
            } finally {
                cache().removeNode(cache().rootNode, node.key);
            }
        }
    }

    /**
     * Entries come as name, text pairs, so for a.txt, alpha, b.txt, beta the loop runs with i = 0
     * and i = 2. The file is always named test.zip, and TemporaryFolder.newFile throws when that
     * name already exists, so a test can call this only once.
     */
    private File zip(String... entries) throws IOException {
        File file = tmp.newFile("test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    static void write(VfsPath file, String text) throws IOException {
        try (OutputStream out = file.openOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Decodes the whole stream as UTF-8. The other archive tests call this and write as well.
     */
    static String read(VfsPath file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(file.openInputStream(), out);
        return out.toString("UTF-8");
    }

    private static List<String> names(VfsPath dir) {
        List<String> names = new ArrayList<>();
        for (VfsPath child : dir.list()) {
            names.add(child.name);
        }
        // Sorting keeps the assertions independent of the order in which list returns children.
        Collections.sort(names);
        return names;
    }

    /**
     * Four files, one of them inside dir, so a mounted root shows three files and a dir folder
     * made from the entry path.
     */
    private static final String[] ENTRIES = {"a.txt", "alpha", "b.txt", "beta", "c.txt", "gamma", "dir/d.txt", "delta"};

    @Test
    public void zip7zAndTarAreEditedAndSaved() throws Exception {
        // The 7z copy encrypts its data with secret but not its names, so it can still be listed
        // before any password is given.
        File[] files = {
                zip(ENTRIES),
                Archives.create(ArchiveFormat.SEVEN_ZIP, tmp.newFile("test.7z"), "secret", false, ENTRIES),
                Archives.create(ArchiveFormat.TAR, tmp.newFile("test.tar"), null, false, ENTRIES)};
        ArchiveFormat[] formats = {ArchiveFormat.ZIP, ArchiveFormat.SEVEN_ZIP, ArchiveFormat.TAR};
        for (int i = 0; i < files.length; i++) {
            // Only the 7z archive has a password; each lambda captures the password for its own
            // pass of the loop.
            String password = formats[i] == ArchiveFormat.SEVEN_ZIP ? "secret" : null;
            VfsPath root = mount(formats[i], files[i], () -> password);

            assertEquals(java.util.Arrays.asList("a.txt", "b.txt", "c.txt", "dir"), names(root));
            assertEquals("delta", read(root.resolve("dir/d.txt")));
            // 5 is the UTF-8 byte count of delta.
            assertEquals(5, root.resolve("dir/d.txt").getLength());
            write(root.resolve("a.txt"), "ALPHA");
            assertTrue(root.resolve("b.txt").delete());
            assertTrue(root.resolve("c.txt").delete());
            write(root.resolve("dir/e.txt"), "epsilon");
            assertTrue(root.isRemote());
            // Unmounting without discard writes the edits back into files[i], so the archive read
            // afterward must hold exactly the three remaining files.
            unmount(root, false);

            Map<String, String> expected = new TreeMap<>();
            expected.put("a.txt", "ALPHA");
            expected.put("dir/d.txt", "delta");
            expected.put("dir/e.txt", "epsilon");
            // Archives.read skips folders, so dir itself is not expected in the map.
            assertEquals(formats[i].toString(), expected, Archives.read(files[i], password));
        }
    }

    @Test
    public void discardedEditsLeaveTheArchiveUnchanged() throws Exception {
        File file = zip(ENTRIES);
        byte[] before = Files.readAllBytes(file.toPath());
        VfsPath root = mount(ArchiveFormat.ZIP, file, null);
        write(root.resolve("a.txt"), "changed");
        assertTrue(root.resolve("b.txt").delete());
        unmount(root, true);
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aWrongPasswordIsRefusedAndARightOneThenServesTheEntry() throws Exception {
        File file = Archives.create(ArchiveFormat.SEVEN_ZIP, tmp.newFile("data.7z"), "secret", false, ENTRIES);
        // asked counts the calls in an array because the lambda can only capture effectively final
        // locals. Math.min caps the index, so the first and second calls get wrong, and the third
        // and every later call gets secret.
        String[] answers = {"wrong", "wrong", "secret"};
        int[] asked = {0};
        VfsPath root = mount(ArchiveFormat.SEVEN_ZIP, file, () -> answers[Math.min(asked[0]++, 2)]);
        try {
            // With the first wrong answer the streamed read must fail, and with the second one so
            // must the extraction below.
            read(root.resolve("b.txt"));
            fail("streamed with a wrong password");
        } catch (IOException expected) {
        }
        try {
            root.resolve("a.txt").toFile();
            fail("extracted with a wrong password");
        } catch (IOException expected) {
        }
        // the failed extraction is not kept: the next call extracts again with the new answer
        assertEquals("alpha", new String(Files.readAllBytes(root.resolve("a.txt").toFile().toPath()), StandardCharsets.UTF_8));
        unmount(root, false);

        // With encrypted headers the names need the password too, so the mount itself must fail.
        File hidden = Archives.create(ArchiveFormat.SEVEN_ZIP, tmp.newFile("names.7z"), "secret", true, ENTRIES);
        try {
            mount(ArchiveFormat.SEVEN_ZIP, hidden, () -> "wrong");
            fail("opened with a wrong password");
        } catch (IOException expected) {
        }
        // The failed mount must leave nothing in the cache; the earlier unmount already removed
        // the first archive.
        assertTrue(cache().listPaths().isEmpty());
    }

    @Test
    public void aNewCharsetKeepsThePassword() throws Exception {
        File file = Archives.create(ArchiveFormat.SEVEN_ZIP, tmp.newFile("data.7z"), "secret", false, ENTRIES);
        // Mounted with no password provider, which works because only the data is encrypted, not
        // the names.
        VfsPath root = mount(ArchiveFormat.SEVEN_ZIP, file, null);
        ArchiveEntry state = (ArchiveEntry) root.getFileKey();
        // alias is set directly to the password before the charset change, and reading c.txt
        // afterward shows that setName kept it.
        state.alias = "secret";
        state.setName("ISO-8859-1");
        assertEquals("ISO-8859-1", state.name);
        assertEquals("gamma", read(root.resolve("c.txt")));
        unmount(root, false);
    }

    @Test
    public void aNewFileAtARenamedFilesOldNameGetsItsOwnData() throws Exception {
        VfsPath root = mount(ArchiveFormat.ZIP, zip(ENTRIES), null);
        write(root.resolve("a.txt"), "ALPHA");
        // a.txt was edited before the rename, so z.txt must keep ALPHA while the new a.txt gets
        // its own bytes.
        assertTrue(root.resolve("a.txt").renameTo(root.resolve("z.txt")));
        write(root.resolve("a.txt"), "new");
        assertEquals("ALPHA", read(root.resolve("z.txt")));
        unmount(root, true);
    }

    @Test
    public void aFailedRepackKeepsTheOriginal() throws Exception {
        File file = zip(ENTRIES);
        byte[] before = Files.readAllBytes(file.toPath());
        VfsPath root = mount(ArchiveFormat.ZIP, file, null);
        write(root.resolve("new.txt"), "lost");
        // Deleting the local file behind the new entry leaves the repack without that entry's
        // data, so unmount must throw.
        assertTrue(root.resolve("new.txt").toFile().delete());
        try {
            unmount(root, false);
            fail("repacked without the new entry's data");
        } catch (IOException expected) {
        }
        // The original archive must be byte-for-byte as it was before the failed save.
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }
}
