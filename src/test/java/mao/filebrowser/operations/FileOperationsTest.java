/*
 * Calls FileOperations.copyFiles and deleteTree directly on a temporary folder, without the UI.
 * Progress serves as the copy listener: it accepts every file, adds up the bytes of each copied
 * chunk and reports a cancel once the total exceeds its limit. That limit is how the second test
 * interrupts a copy partway through.
 */
package mao.filebrowser.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Counts copied bytes and cancels once more than the given number has been copied. */
    static final class Progress implements FileOperations.CopyListener {
        final long stopAfter;
        long copied;

        Progress(long stopAfter) {
            this.stopAfter = stopAfter;
        }

        @Override
        public boolean shouldCopy(VfsPath file) {
            return true;
        }

        @Override
        public void onNodeCounted(VfsPath node, int count, int dirs, long bytes) {
        }

        @Override
        public void onChunkCopied(VfsPath originNode, VfsPath targetNode, int count, long bytes) {
            copied += bytes;
        }

        @Override
        public boolean isCancelled() {
            // Strictly greater: with a limit of 10, the copy stops at the first check after more
            // than 10 bytes have been counted.
            return copied > stopAfter;
        }
    }

    private VfsPath tree() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "a.txt").toPath(), new byte[100_000]);
        new File(src, "sub").mkdir();
        Files.write(new File(src, "sub/b.txt").toPath(), "bee".getBytes());
        return Cancellation.fromPath(src.getPath());
    }

    @Test
    public void copiesATreeWithProgressAndDeletesIt() throws Exception {
        VfsPath src = tree();
        VfsPath dest = Cancellation.fromPath(tmp.newFolder("dest").getPath());
        Progress progress = new Progress(Long.MAX_VALUE);
        Map<VfsPath, VfsPath> done = FileOperations.copyFiles(Collections.singletonList(src), dest, progress);

        // The returned map ties each source root to its copy, here src to dest/src.
        assertEquals(dest.resolve("src"), done.get(src));
        // Every byte is counted: 100000 from a.txt plus 3 from sub/b.txt.
        assertEquals(100_003, progress.copied);
        assertEquals("bee", new String(Files.readAllBytes(new File(dest.getPath(), "src/sub/b.txt").toPath())));
        assertEquals(100_000, dest.resolve("src/a.txt").getLength());

        FileOperations.deleteTree(dest.resolve("src"));
        assertFalse(dest.resolve("src").exists());
        // Deleting the copy leaves the source tree alone.
        assertTrue(src.resolve("sub/b.txt").exists());
    }

    @Test
    public void aCopyStopsWhenItsProgressSaysSo() throws Exception {
        VfsPath src = tree();
        VfsPath dest = Cancellation.fromPath(tmp.newFolder("dest").getPath());
        Map<VfsPath, VfsPath> done = FileOperations.copyFiles(Collections.singletonList(src), dest, new Progress(10));
        // A cancelled copy returns no finished pairs, and a.txt is left partly written, shorter
        // than its 100000 bytes.
        assertTrue(done.isEmpty());
        assertTrue(dest.resolve("src/a.txt").getLength() < 100_000);
    }
}
