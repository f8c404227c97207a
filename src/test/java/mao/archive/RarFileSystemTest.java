/*
 * Robolectric tests of RarFileSystem against RAR4 archives written byte by byte in rar, so no RAR
 * tool is needed. rar assembles a signature, a main header, one header per entry followed by its
 * data, and an end block. Each block goes through block, which puts the header CRC in front. mount
 * wraps a RarFileSystem in a BackendResource at a path under the temp folder. The tests then check
 * listing, sizes, times, streaming and extraction through that path, and that data failing its
 * CRC, or a file that is no RAR, is refused.
 */
package mao.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tallafen.node.BackendResource;
import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;
import org.tallafen.node.VirtualFileSystem;

@RunWith(RobolectricTestRunner.class)
public class RarFileSystemTest {
    /** 2020-01-02 03:04:06 local time, as RAR4 headers keep it: in MS-DOS form. */
    private static final int DOS_TIME = (40 << 25) | (1 << 21) | (2 << 16) | (3 << 11) | (4 << 5) | 3;
    /**
     * Built in the default time zone, as the MS-DOS form carries no zone.
     */
    private static final long TIME = new GregorianCalendar(2020, Calendar.JANUARY, 2, 3, 4, 6).getTimeInMillis();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VirtualFileSystem temp;

    @Before
    public void setUp() throws IOException {
        // Set before VirtualFileSystem.create so that it is already in place when the temporary
        // file system is made.
        System.setProperty("jboss.server.temp.dir", tmp.newFolder("temp").getPath());
        temp = VirtualFileSystem.create("test", Executors.newScheduledThreadPool(1));
    }

    /** A block: its 16-bit header CRC, then the rest of the header, then data. */
    private static void block(ByteArrayOutputStream out, ByteBuffer header, byte[] data) {
        // The CRC covers the header bytes up to position, which leaves out the CRC field itself.
        // Only its low 16 bits are written, low byte first.
        CRC32 crc = new CRC32();
        crc.update(header.array(), 0, header.position());
        out.write((int) crc.getValue());
        // The cast binds before the shift, so this shifts the int value, and write keeps only its
        // low 8 bits.
        out.write((int) crc.getValue() >> 8);
        out.write(header.array(), 0, header.position());
        out.write(data, 0, data.length);
    }

    /**
     * A RAR4 archive of stored (uncompressed) entries given as name, text; a null text makes a
     * folder. Names use '\' between folders, as RAR on Windows writes them.
     */
    public static File rar(File file, String... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00}, 0, 7);
        // 11 bytes: one type byte, three 2-byte fields and one 4-byte field; the 13 written here
        // is that size plus the 2 CRC bytes that block adds.
        ByteBuffer main = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN);
        main.put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0);
        block(out, main, new byte[0]);
        for (int i = 0; i < entries.length; i += 2) {
            // US_ASCII turns any non-ASCII character in a name into '?'.
            byte[] name = entries[i].getBytes(StandardCharsets.US_ASCII);
            byte[] data = entries[i + 1] == null ? new byte[0] : entries[i + 1].getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data);
            // The fixed fields add up to 30 bytes (1+2+2+4+4+1+4+4+1+1+2+4) before the name. The
            // header size written is 32 + name.length because block puts 2 CRC bytes in front.
            // Folder and file entries differ only in their flag and attribute values and in having
            // no data. The data length goes in twice, since stored data has the same size packed
            // and unpacked.
            ByteBuffer header = ByteBuffer.allocate(30 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            header.put((byte) 0x74).putShort((short) (entries[i + 1] == null ? 0x80e0 : 0x8000))
                    .putShort((short) (32 + name.length)).putInt(data.length).putInt(data.length)
                    .put((byte) 2).putInt((int) crc.getValue()).putInt(DOS_TIME).put((byte) 29).put((byte) 0x30)
                    .putShort((short) name.length).putInt(entries[i + 1] == null ? 0x10 : 0x20).put(name);
            block(out, header, data);
        }
        // A 5-byte end block, which gives the size 7 once its CRC is counted.
        ByteBuffer end = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        end.put((byte) 0x7b).putShort((short) 0x4000).putShort((short) 7);
        block(out, end, new byte[0]);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private BackendResource mount(File file, VfsPath point) throws IOException {
        // The password provider returns null, as these test archives are not encrypted.
        RarFileSystem rar = new RarFileSystem(file, temp.tempDirFor(file.getName()), () -> null);
        return new BackendResource(rar, Cancellation.mount(point, rar), () -> { });
    }

    private static List<String> names(VfsPath dir) {
        List<String> names = new ArrayList<>();
        for (VfsPath child : dir.list()) {
            names.add(child.name);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void aRar4ArchiveIsListedReadAndExtracted() throws Exception {
        // A file, a folder, and a file inside that folder named with a backslash.
        File file = rar(tmp.newFile("test.rar"), "a.txt", "alpha", "dir", null, "dir\\b.txt", "beta");
        VfsPath root = Cancellation.fromPath(tmp.getRoot().getPath()).resolve("mnt");
        try (BackendResource ignored = mount(file, root)) {
            // The listing expects the backslash name to be split into the folder dir and the file
            // b.txt.
            assertEquals(Arrays.asList("a.txt", "dir"), names(root));
            assertEquals(Collections.singletonList("b.txt"), names(root.resolve("dir")));
            assertTrue(root.resolve("dir").isDirectory());
            VfsPath a = root.resolve("a.txt");
            assertEquals(5, a.getLength());
            // The modification time must come from DOS_TIME read as local time.
            assertEquals(TIME, a.getLastModified());
            assertEquals("beta", ArchiveFileSystemTest.read(root.resolve("dir/b.txt")));
            assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(a.toFile().toPath()));
            assertTrue(root.isReadOnly());
        }
    }

    @Test
    public void damagedDataAndOtherFilesAreRefused() throws Exception {
        File file = rar(tmp.newFile("test.rar"), "a.txt", "alpha");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // the last data byte, before the 7-byte end block
            raf.seek(raf.length() - 8);
            // Replacing the last a of alpha with A keeps the size and the header CRC but breaks
            // the data CRC.
            raf.write('A');
        }
        VfsPath root = Cancellation.fromPath(tmp.getRoot().getPath()).resolve("mnt");
        try (BackendResource ignored = mount(file, root)) {
            // The header is intact, so the entry is still listed as a file.
            assertTrue(root.resolve("a.txt").isFile());
            try {
                ArchiveFileSystemTest.read(root.resolve("a.txt"));
                fail("streamed data that fails its CRC");
            } catch (IOException expected) {
            }
            // This extraction must throw. The catch after the try-with-resources takes that
            // IOException, while a fail here would throw AssertionError, which that catch does not
            // take.
            root.resolve("a.txt").toFile();
            fail("extracted data that fails its CRC");
        } catch (IOException expected) {
        }

        try {
            File plain = tmp.newFile("plain.rar");
            Files.write(plain.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
            // A file without the archive signature must be refused at mount time.
            mount(plain, root);
            fail("mounted a file that is no RAR archive");
        } catch (IOException expected) {
        }
    }
}
