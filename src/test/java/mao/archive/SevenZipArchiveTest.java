/*
 * Robolectric tests of SevenZipArchive on single-stream formats (gzip, bzip2 and xz), each mounted
 * as a folder holding one entry. mount wraps a SevenZipArchive in a BackendResource at a mount
 * point. In the first test, closing that resource is what writes the edit back, after which the
 * file is checked with Archives.read. The second test damages a gzip checksum and expects both
 * reading and extracting the entry to fail.
 */
package mao.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;
import org.tallafen.node.BackendResource;
import org.tallafen.node.Cancellation;
import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;
import org.tallafen.node.VirtualFileSystem;

@RunWith(RobolectricTestRunner.class)
public class SevenZipArchiveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VirtualFileSystem temp;

    @Before
    public void setUp() throws IOException {
        System.setProperty("jboss.server.temp.dir", tmp.newFolder("temp").getPath());
        temp = VirtualFileSystem.create("test", Executors.newScheduledThreadPool(1));
    }

    /**
     * Creates the file through tmp.newFile, so each name can be used only once per test.
     */
    private File gz(String name, String text) throws IOException {
        File file = tmp.newFile(name);
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Mounts as ArchiveCache.addRarArchive does; closing unmounts and saves. */
    private BackendResource mount(ArchiveFormat format, File file, VfsPath point) throws IOException {
        SevenZipArchive archive = new SevenZipArchive(format, file, temp.tempDirFor(file.getName()), false);
        return new BackendResource(archive, Cancellation.mount(point, archive), () -> { });
    }

    @Test
    public void gzBz2AndXzAreAFolderOfOneEntryReadReplacedAndSaved() throws Exception {
        File xz = tmp.newFile("notes.txt.xz");
        IoUtils.copy(new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8)),
                new XZOutputStream(new FileOutputStream(xz), new LZMA2Options()));
        File[] files = {gz("notes.txt.gz", "first"), gz("logs.tgz", "first"),
                Archives.create(ArchiveFormat.BZIP2, tmp.newFile("notes.txt.bz2"), null, false, "notes.txt", "first"), xz};
        // The xz case passes a null format, while the other three name theirs.
        ArchiveFormat[] formats = {ArchiveFormat.GZIP, ArchiveFormat.GZIP, ArchiveFormat.BZIP2, null};
        // Expected entry names have the compression suffix dropped, and logs.tgz shows its entry
        // as logs.tar.
        String[] entries = {"notes.txt", "logs.tar", "notes.txt", "notes.txt"};
        for (int i = 0; i < files.length; i++) {
            // Each archive gets its own mount point, mnt0 to mnt3, since all four mounts happen in
            // one test.
            VfsPath root = Cancellation.fromPath(tmp.getRoot().getPath()).resolve("mnt" + i);
            BackendResource mount = mount(formats[i], files[i], root);
            List<String> names = new ArrayList<>();
            for (VfsPath child : root.list()) {
                names.add(child.name);
            }
            assertEquals(Collections.singletonList(entries[i]), names);
            VfsPath entry = root.resolve(entries[i]);
            assertEquals("first", ArchiveFileSystemTest.read(entry));
            ArchiveFileSystemTest.write(entry, "second");
            assertTrue(root.isRemote());
            // Closing saves the replaced entry, so reading the file back must give a single entry
            // whose text is second.
            mount.close();
            assertEquals(files[i].getName(), "[second]", Archives.read(files[i], null).values().toString());
        }
    }

    @Test
    public void aFailedExtractionIsNotServedLater() throws Exception {
        File file = gz("bad.txt.gz", "some text");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // the CRC-32 of the data is the 4 bytes before the size at the end
            raf.seek(raf.length() - 8);
            // write keeps the low 8 bits of ~crc, so every bit of the first CRC byte flips and the
            // stored CRC no longer matches the data.
            int crc = raf.read();
            raf.seek(raf.length() - 8);
            raf.write(~crc);
        }
        VfsPath root = Cancellation.fromPath(tmp.getRoot().getPath()).resolve("mnt");
        try (BackendResource ignored = mount(ArchiveFormat.GZIP, file, root)) {
            try {
                ArchiveFileSystemTest.read(root.resolve("bad.txt"));
                fail("a damaged entry was read as whole");
            } catch (IOException expected) {
            }
            // Two tries: the second would succeed if the failed first extraction had left a file
            // behind to serve.
            for (int i = 0; i < 2; i++) {
                try {
                    root.resolve("bad.txt").toFile();
                    fail("a damaged entry was served");
                } catch (IOException expected) {
                }
            }
        }
    }
}
