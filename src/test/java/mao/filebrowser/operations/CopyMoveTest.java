/*
 * Exercises copy, cut and paste through the file list and checks the resulting files, the toasts
 * and the drawer's task list. pasteSrcIntoDest starts copying a folder onto a destination that
 * already holds one of its files and waits until the progress dialog has counted the items. answer
 * replies to each overwrite prompt, and the first three tests differ only in how they answer.
 * Files made by new Screen hold their own relative path as text, which is how the assertions tell
 * a copied file from a kept one.
 */
package mao.filebrowser.operations;

import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

import mao.archivecache.ArchiveCache;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.dialog.CopyProgressDialog;
import mao.filebrowser.ui.dialog.OverwriteConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class CopyMoveTest {

    /** Copies "src" into "dest", which already holds "src/a.txt"; each conflict is asked. */
    private Screen pasteSrcIntoDest() throws Exception {
        Screen screen = new Screen("src/a.txt", "src/sub/b.txt", "dest/src/a.txt");
        screen.select("src");
        screen.bottom(R.id.bottom_action_copy);
        // Opens dest and then src inside it, so the paste lands in dest/src, where a.txt already
        // exists.
        screen.open("dest", "src");
        screen.bottom(R.id.bottom_action_paste);
        CopyProgressDialog progress = screen.dialog(CopyProgressDialog.class);
        // the folder, its file, its subfolder and that one's file
        waitFor(() -> Host.texts(Screen.view(progress)).contains("0 of 4 items"));
        return screen;
    }

    /**
     * Sets or clears the apply-to-all box before pressing the button, then idles the host so the
     * answer is handled before the next check.
     */
    private static void answer(Screen screen, int button, boolean applyToAll) throws Exception {
        OverwriteConfirmDialog dialog = screen.dialog(OverwriteConfirmDialog.class);
        Screen.find(Screen.view(dialog), CheckBox.class).setChecked(applyToAll);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void aFolderTreeIsCopiedAndReplaceForAllOverwritesWithoutAskingAgain() throws Exception {
        Screen screen = pasteSrcIntoDest();
        answer(screen, DialogInterface.BUTTON_POSITIVE, true);
        waitFor(() -> !screen.showing(CopyProgressDialog.class));
        // The replaced file now holds the source's text, while the source itself is untouched
        // because this is a copy.
        assertEquals("src/a.txt", Screen.read(screen.file("dest/src/a.txt")));
        assertEquals("src/sub/b.txt", Screen.read(screen.file("dest/src/sub/b.txt")));
        assertEquals("src/a.txt", Screen.read(screen.file("src/a.txt")));
        assertEquals(screen.activity.getString(R.string.successful_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipAsksAgainForTheNextConflictAndKeepsTheFile() throws Exception {
        Screen screen = pasteSrcIntoDest();
        answer(screen, DialogInterface.BUTTON_NEGATIVE, false); // the folder dest/src
        answer(screen, DialogInterface.BUTTON_NEGATIVE, false); // dest/src/a.txt
        // Skipping the folder's prompt still lets the copy go into it: the clashing a.txt keeps
        // its old text, but sub/b.txt, which had no match, is copied.
        waitFor(() -> !screen.showing(CopyProgressDialog.class));
        assertEquals("dest/src/a.txt", Screen.read(screen.file("dest/src/a.txt")));
        assertEquals("src/sub/b.txt", Screen.read(screen.file("dest/src/sub/b.txt")));
    }

    @Test
    public void cancelStopsTheCopy() throws Exception {
        Screen screen = pasteSrcIntoDest();
        // Cancel is pressed on the progress dialog while the first overwrite prompt is still open;
        // answering that prompt afterwards must not let the copy continue.
        CopyProgressDialog progress = screen.dialog(CopyProgressDialog.class);
        OverwriteConfirmDialog asked = screen.dialog(OverwriteConfirmDialog.class);
        ((AlertDialog) progress.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((AlertDialog) asked.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.activity.getString(R.string.copy_failed), ShadowToast.getTextOfLatestToast());
        // Nothing after the cancel is written: the subfolder never appears and the existing file
        // keeps its text.
        assertFalse(screen.file("dest/src/sub").exists());
        assertEquals("dest/src/a.txt", Screen.read(screen.file("dest/src/a.txt")));
    }

    @Test
    public void theRunningCopyIsListedInTheDrawersTasksWithItsProgressUntilItEnds() throws Exception {
        Screen.make("dest/");
        // Each source clashes with a 1000-byte file of the same name in dest, so each one raises
        // its own overwrite prompt.
        for (String name : new String[] {"x.bin", "y.bin", "dest/x.bin", "dest/y.bin"}) {
            Files.write(Screen.file(name).toPath(), new byte[1000]);
        }
        Screen screen = new Screen("x.bin", "y.bin", "dest");
        screen.select("x.bin", "y.bin");
        screen.bottom(R.id.bottom_action_copy);
        screen.open("dest", "x.bin");
        screen.bottom(R.id.bottom_action_paste);
        ((DrawerLayout) screen.activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        View drawer = screen.activity.findViewById(R.id.expand_menu);
        waitFor(() -> Host.texts(drawer).containsAll(Arrays.asList("Tasks", "Copy", "Running")));

        // the progress is sent once a second: the first file is replaced after a second's wait
        screen.dialog(OverwriteConfirmDialog.class);
        Thread.sleep(1100);
        answer(screen, DialogInterface.BUTTON_POSITIVE, false);
        // The progress reaches 50 once the first of the two 1000-byte files is done, that is, 1000
        // of 2000 bytes.
        waitFor(() -> ((NumberProgressBar) drawer.findViewById(R.id.task_progress)).getProgress() == 50);
        answer(screen, DialogInterface.BUTTON_POSITIVE, false);
        // The entry disappears when the copy ends, and the Tasks heading goes with it because no
        // task remains.
        waitFor(() -> !Host.texts(drawer).contains("Copy"));
        assertFalse(Host.texts(drawer).contains("Tasks"));
    }

    @Test
    public void cutAndPasteWithinTheStorageRenames() throws Exception {
        Screen screen = new Screen("a.txt", "dir/");
        screen.select("a.txt");
        screen.bottom(R.id.bottom_action_cut);
        screen.open("dir");
        screen.bottom(R.id.bottom_action_paste);
        // Within one storage the move is a rename, so the file appears in dir and is gone from the
        // top level.
        waitFor(() -> screen.file("dir/a.txt").exists());
        assertFalse(screen.file("a.txt").exists());
        waitFor(() -> screen.activity.getString(R.string.successful_moved).equals(ShadowToast.getTextOfLatestToast()));
        // The shown listing is that of dir, opened above, so a.txt must be listed there after the
        // move.
        assertTrue(screen.names().contains("a.txt"));
    }

    @Test
    public void cutAndPasteIntoAnArchiveCopiesThenDeletes() throws Exception {
        Screen screen = new Screen("a.txt", "docs.zip");
        // docs.zip is overwritten with a real zip holding one entry before the archive is opened.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(screen.file("docs.zip")))) {
            out.putNextEntry(new ZipEntry("note.txt"));
            out.write("inside".getBytes());
        }
        screen.select("a.txt");
        screen.bottom(R.id.bottom_action_cut);
        Screen.tap(screen.currentPage(), "docs.zip");
        screen.activity.onNewIntent(Screen.started());
        waitFor(() -> screen.names().contains("note.txt"));
        screen.bottom(R.id.bottom_action_paste);
        // A paste into an archive copies first and deletes the source only afterwards, so the test
        // waits for both, in that order.
        waitFor(() -> screen.names().contains("a.txt"));
        waitFor(() -> !screen.file("a.txt").exists());
        // The moved file is read back through the archive cache's node for docs.zip rather than
        // from the disk.
        VfsPath moved = Cancellation.fromPath(screen.file("docs.zip").getPath());
        assertEquals("a.txt", Screen.read(ArchiveCache.getInstance()
                .findNode(ArchiveCache.getInstance().rootNode, moved).path.resolve("a.txt")));
    }
}
