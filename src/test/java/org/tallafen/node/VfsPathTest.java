/*
 * Checks VfsPath on the local disk through Cancellation.fromPath: listing and stat data including
 * a symbolic link, the missing-file cases, create, write, rename, chmod and delete, and mounting a
 * backend at a subpath. write and read go through the path's own streams, so they test those as
 * well.
 */
package org.tallafen.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bridetro.system.Os;
import bridetro.system.StructStat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VfsPathTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VfsPath dir() {
        return Cancellation.fromPath(tmp.getRoot().getPath());
    }

    static void write(VfsPath file, String text) throws IOException {
        try (OutputStream out = file.openOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(VfsPath file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(file.openInputStream(), out);
        return out.toString("UTF-8");
    }

    @Test
    public void listsEntriesWithSizeTimeModeAndKind() throws Exception {
        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), "hello".getBytes());
        Files.setPosixFilePermissions(file.toPath(), java.nio.file.attribute.PosixFilePermissions.fromString("rw-r--r--"));
        // A time in whole seconds, so the exact match does not depend on the file system keeping
        // milliseconds.
        file.setLastModified(1_600_000_000_000L);
        tmp.newFolder("sub");
        // link points at a.txt; it must be listed, and its stat must describe the link rather than
        // the file.
        Files.createSymbolicLink(new File(tmp.getRoot(), "link").toPath(), file.toPath());

        List<String> names = new ArrayList<>();
        for (VfsPath child : dir().list()) {
            names.add(child.name);
        }
        Collections.sort(names);
        assertEquals(java.util.Arrays.asList("a.txt", "link", "sub"), names);

        VfsPath a = dir().resolve("a.txt");
        assertEquals(5, a.getLength());
        assertEquals(1_600_000_000_000L, a.getLastModified());
        assertTrue(a.isFile());
        assertTrue(dir().resolve("sub").isDirectory());
        // S_ISLNK holds only if getStat does not follow the link; getTarget must give the path the
        // link was created with.
        StructStat link = dir().resolve("link").getStat();
        assertTrue(Os.S_ISLNK(link.st_mode));
        assertEquals(file.getPath(), dir().resolve("link").getTarget());
        // Only the permission bits of st_mode are rendered, matching the rw-r--r-- set above.
        assertEquals("rw-r--r--", Os.getPermStr(a.getStat().st_mode).toString());

        VfsPath missing = dir().resolve("missing");
        // A missing path lists as empty rather than failing, and has no stat.
        assertTrue(missing.list().isEmpty());
        assertNull(missing.getStat());
    }

    @Test(expected = FileNotFoundException.class)
    public void readingAMissingFileFails() throws Exception {
        dir().resolve("missing").openInputStream();
    }

    @Test
    public void createsWritesRenamesChmodsAndDeletes() throws Exception {
        VfsPath file = dir().resolve("new.txt");
        // create refuses a name that already exists instead of truncating it.
        assertTrue(file.create());
        assertFalse("an existing name is refused", file.create());
        write(file, "text");
        assertEquals("text", read(file));

        // mkdirs makes both x and y.
        VfsPath folder = dir().resolve("x/y");
        assertTrue(folder.mkdirs());
        assertTrue(folder.isDirectory());

        VfsPath moved = folder.resolve("moved.txt");
        assertTrue(file.renameTo(moved));
        assertFalse(file.exists());
        assertEquals("text", read(moved));

        Cancellation.CopyStrategy handle = Cancellation.handleOf(moved);
        // chmod is reached through the backend that handleOf finds for the path; masking with 0777
        // drops the file-type bits from st_mode.
        assertTrue(handle.backend.chmod(handle.root, moved, 0600));
        assertEquals(0600, moved.getStat().st_mode & 0777);

        // delete leaves a folder that still has an entry; it succeeds once moved.txt is gone.
        assertFalse("a folder with files stays", folder.delete());
        assertTrue(moved.delete());
        assertTrue(folder.delete());
        assertFalse(folder.exists());
    }

    @Test
    public void mountedBackendServesItsSubtree() throws Exception {
        VfsPath point = dir().resolve("mnt");
        // Mounts the plain file backend at mnt; while mounted, the parent's extra names report
        // mnt, paths below it belong to that backend, and they have a mount point other than the
        // parent's.
        java.io.Closeable handle = Cancellation.mount(point, org.tallafen.node.backend.PlainFileBackend.instance);
        try {
            assertEquals(Collections.singleton("mnt"), Cancellation.extraNames(dir()));
            assertEquals(org.tallafen.node.backend.PlainFileBackend.instance, point.resolve("a").getFileSystem());
            assertTrue(Cancellation.getMountPoint(point.resolve("a")) != Cancellation.getMountPoint(dir()));
        } finally {
            handle.close();
        }
        // Closing the handle unmounts: mnt is local again and no extra name is left in the parent.
        assertTrue(dir().resolve("mnt").isLocal());
        assertArrayEquals(new String[0], Cancellation.extraNames(dir()).toArray());
    }
}
