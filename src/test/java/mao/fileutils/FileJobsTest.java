/*
 * Checks file helpers on real files in a temporary folder: the comparators behind the sort orders,
 * a filtered walk limited in depth, charset detection with transcoding, hashing, and picking an
 * unused numbered name. file makes each fixture with a given size, modification time and mode
 * rw-r--r--, so filters and sorts see known values.
 */
package mao.fileutils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VfsPath file(String name, int size, long time) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        f.setLastModified(time);
        return Cancellation.fromPath(f.getPath());
    }

    /**
     * Sorts a copy, leaving the caller's list alone, and returns just the names in the new order.
     */
    private static List<String> sorted(List<VfsPath> files, int order) {
        List<VfsPath> copy = new ArrayList<>(files);
        copy.sort(FileComparators.getComparator(order));
        List<String> names = new ArrayList<>();
        for (VfsPath f : copy) {
            names.add(f.name);
        }
        return names;
    }

    @Test
    public void sortsByNameSizeAndDateWithFoldersFirstOrNot() throws Exception {
        List<VfsPath> files = Arrays.asList(file("b10", 1, 3000_000), file("b9", 30, 1000_000),
                file("A.txt", 20, 2000_000));
        new File(tmp.getRoot(), "zdir").mkdir();
        List<VfsPath> all = new ArrayList<>(files);
        all.add(Cancellation.fromPath(new File(tmp.getRoot(), "zdir").getPath()));

        // Order 1 puts the folder first and compares names by the value of their numbers, so A.txt
        // precedes b9 and b9 precedes b10; toggling reverses the files but keeps the folder first,
        // and order 11 places the folder in among the files by name.
        assertEquals(Arrays.asList("zdir", "A.txt", "b9", "b10"), sorted(all, 1));
        assertEquals(Arrays.asList("zdir", "b10", "b9", "A.txt"), sorted(all, FileComparators.toggleOrder(1, true)));
        assertEquals(Arrays.asList("A.txt", "b9", "b10", "zdir"), sorted(all, 11));
        // Sizes 1, 20, 30 and times 3000000, 2000000, 1000000 run in opposite directions, so this
        // one list is both size ascending and newest first; orders 5 and 4 must each yield it.
        assertEquals(Arrays.asList("b10", "A.txt", "b9"), sorted(files, 5));
        assertEquals(Arrays.asList("b10", "A.txt", "b9"), sorted(files, 4));
    }

    @Test
    public void walksToADepthWithFilters() throws Exception {
        // Each fixture breaks one filter: big.txt the size range 0 to 100, old.txt the date range
        // with time 5000, private.txt mode 0644 with rw-------, and d/e/deeper.txt the depth of 2;
        // only a.txt and d/deep.txt pass all of them.
        file("a.txt", 10, 1000_000);
        file("big.txt", 5000, 1000_000);
        file("old.txt", 10, 5_000);
        Files.setPosixFilePermissions(file("private.txt", 10, 1000_000).toFile().toPath(), PosixFilePermissions.fromString("rw-------"));
        file("d/deep.txt", 10, 1000_000);
        file("d/e/deeper.txt", 10, 1000_000);
        VfsPath root = Cancellation.fromPath(tmp.getRoot().getPath());
        List<String> found = new ArrayList<>();
        FileTraversal.FileVisitor visitor = new FileTraversal.FileVisitor() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onFile(VfsPath file) {
                found.add(file.name);
            }
        };
        FileTraversal.walk(root, 2, new FileTraversal.AndFilter(Arrays.asList(
                new FileTraversal.WildcardFilter("*.t?t"),
                new FileTraversal.FileSizeFilter(0, 100),
                new FileTraversal.FileDateFilter(100_000, 2000_000),
                new FileTraversal.FileModeFilter(0644))), visitor);
        // Sorted because the walk's visiting order is not relied on.
        found.sort(null);
        assertEquals(Arrays.asList("a.txt", "deep.txt"), found);
    }

    @Test
    public void transcodesFromTheDetectedCharset() throws Exception {
        String text = "这是一个中文文本文件，用于测试字符集的自动检测和转换功能。";
        File f = new File(tmp.getRoot(), "gbk.txt");
        Files.write(f.toPath(), text.getBytes("GB18030"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // transcode returns the charset name it detected from the bytes and writes the text to out
        // in UTF-16LE; decoding out must give the sample back unchanged.
        String source = StreamTranscoder.transcode(Cancellation.fromPath(f.getPath()), null, out, "UTF-16LE");
        assertEquals("GB18030", source);
        assertEquals(text, new String(out.toByteArray(), Charset.forName("UTF-16LE")));
    }

    @Test
    public void digestsAFileAndFindsAFreeName() throws Exception {
        VfsPath a = file("a.txt", 0, 1000_000);
        // file made an empty file; abc is written over it so the digests are taken over known
        // content.
        Files.write(a.toFile().toPath(), "abc".getBytes());
        MessageDigest md5 = FileUtils.getDigest("MD5");
        FileUtils.updateDigest(a.openInputStream(), md5);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HexFormatter.toHex(md5.digest()));
        MessageDigest sha1 = FileUtils.getDigest("SHA-1");
        FileUtils.updateDigest(a.openInputStream(), sha1);
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HexFormatter.toHex(sha1.digest()));

        // a.txt exists, so -(1) goes before the extension; with a-(1).txt taken the count moves to
        // 2, a name already ending in -(5) goes to -(6), and b.txt, which does not exist, is
        // returned as it is.
        assertEquals("a-(1).txt", FileUtils.resolveUniqueName(a).name);
        file("a-(1).txt", 0, 1000_000);
        assertEquals("a-(2).txt", FileUtils.resolveUniqueName(a).name);
        assertEquals("a-(6).txt", FileUtils.resolveUniqueName(file("a-(5).txt", 0, 1000_000)).name);
        assertEquals("b.txt", FileUtils.resolveUniqueName(a.parent.resolve("b.txt")).name);
    }
}
