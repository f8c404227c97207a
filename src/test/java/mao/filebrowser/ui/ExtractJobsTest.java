/*
 * Robolectric tests of archive extraction through MainActivity: a test selects an archive, opens
 * the extract form from the bottom toolbar, may change its destination or names charset, confirms,
 * then waits for running operations to empty and checks the files on disk. The cases cover a zip
 * whose names are GBK-encoded, a password-protected 7z with a wrong and then a right answer, a
 * damaged first entry via ArchiveUtils.extract directly, a tar.gz unpacked in two steps, and a
 * rar. The helpers extractForm, pickFolder, answerPassword and extract chain these steps.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.ui.ArchiveJobsTest.write;
import static mao.filebrowser.operations.Screen.all;
import static mao.filebrowser.operations.Screen.dialog;
import static mao.filebrowser.operations.Screen.press;
import static mao.filebrowser.operations.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipOutputStream;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.tallafen.node.Cancellation;

import mao.archive.Archives;
import mao.archive.RarFileSystemTest;
import mao.common.dialog.SingleChoiceDialog;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.operations.ArchiveUtils;
import mao.filebrowser.ui.chooser.ChooserDialogFragment;
import mao.filebrowser.ui.dialog.PasswordInputDialog;
import mao.filebrowser.ui.dialog.UnarchiveDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtractJobsTest {
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Reads the whole file and decodes it as UTF-8.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Selects the archive and opens the extract form. */
    private static UnarchiveDialog extractForm(MainActivity activity, String archive) throws Exception {
        JobScreen.select(activity, archive);
        JobScreen.bottomAction(activity, R.id.bottom_action_unarchive);
        // The form is found only after the bottom action has shown it.
        return dialog(activity, UnarchiveDialog.class);
    }

    /**
     * The TextViews under the custom area in order; index 0 is the destination path line and index
     * 1 the names charset line, as the tests use them.
     */
    private static TextView line(UnarchiveDialog dialog, int index) {
        return all(view(dialog).findViewById(R.id.custom), TextView.class).get(index);
    }

    /** Picks the folder named in the chooser the path line opens. */
    private static void pickFolder(MainActivity activity, UnarchiveDialog dialog, String folder) throws Exception {
        line(dialog, 0).performClick();
        Host.idle();
        ChooserDialogFragment chooser = dialog(activity, ChooserDialogFragment.class);
        JobScreen.rowIn(view(chooser), folder).performClick();
        // Tapping the folder opens it in the chooser. Once its name no longer shows as a row, the
        // chooser is inside it, so the positive button confirms that folder.
        Host.waitFor(() -> Host.texts(view(chooser)).stream().noneMatch(t -> t.equals(folder)));
        press(chooser, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void extractsAZipIntoAChosenFolderWithItsNamesCharset() throws Exception {
        Charset gbk = Charset.forName("GBK");
        // Entry names are written in GBK, so reading them as UTF-8 would not yield 文件.txt; the
        // content is plain ASCII either way.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "cn.zip")), gbk)) {
            zip.putNextEntry(new ZipEntry("文件.txt"));
            zip.write("text".getBytes("UTF-8"));
        }
        new File(storage, "out").mkdir();
        MainActivity activity = Host.start();
        UnarchiveDialog dialog = extractForm(activity, "cn.zip");
        // The proposed destination is the archive's name without extension beside it: cn.zip gives
        // storage/cn, and picking out keeps the name, giving storage/out/cn.
        assertEquals(new File(storage, "cn").getPath(), line(dialog, 0).getText().toString());
        pickFolder(activity, dialog, "out");
        assertEquals(new File(storage, "out/cn").getPath(), line(dialog, 0).getText().toString());
        line(dialog, 1).performClick();
        Host.idle();
        SingleChoiceDialog charsets = dialog(activity, SingleChoiceDialog.class);
        // The test relies on item 7 of the charset list being GBK, which the next assertion
        // checks.
        shadowOf(((AlertDialog) charsets.getDialog()).getListView()).performItemClick(7);
        Host.idle();
        assertEquals("GBK", line(dialog, 1).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        File extracted = new File(storage, "out/cn/文件.txt");
        // Waiting on the file too, not just on no running operations, guards against checking
        // before the job has started.
        Host.waitFor(() -> activity.tabController.runningOperations.isEmpty() && extracted.exists());
        assertEquals("text", read(extracted));
    }

    /** Answers the password prompt of the running extraction, asking to be asked no more. */
    private static void answerPassword(MainActivity activity, String password) throws Exception {
        PasswordInputDialog prompt = dialog(activity, PasswordInputDialog.class);
        all(view(prompt), EditText.class).get(0).setText(password);
        all(view(prompt), CheckBox.class).get(0).setChecked(true);
        press(prompt, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void extractsA7zAfterAskingItsPasswordAndRefusesAWrongOne() throws Exception {
        // A 7z protected with "pw", holding a.txt = "aaa" and d/b.txt = "bbb" given as
        // name/content pairs.
        Archives.create(ArchiveFormat.SEVEN_ZIP, new File(storage, "secret.7z"), "pw", false, "a.txt", "aaa", "d/b.txt", "bbb");
        MainActivity activity = Host.start();
        press(extractForm(activity, "secret.7z"), AlertDialog.BUTTON_POSITIVE);
        answerPassword(activity, "bad");
        Host.waitFor(() -> activity.tabController.runningOperations.isEmpty());
        // A wrong password ends the job without leaving a destination folder.
        assertFalse(new File(storage, "secret").exists());

        press(extractForm(activity, "secret.7z"), AlertDialog.BUTTON_POSITIVE);
        answerPassword(activity, "pw");
        Host.waitFor(() -> activity.tabController.runningOperations.isEmpty() && JobScreen.listed(activity, "secret"));
        assertEquals("aaa", read(new File(storage, "secret/a.txt")));
        assertEquals("bbb", read(new File(storage, "secret/d/b.txt")));
    }

    @Test
    public void anArchiveWhoseFirstEntryIsDamagedIsNotReportedExtracted() throws Exception {
        File zip = new File(storage, "bad.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("some text that gets damaged".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("b.txt"));
            out.write("bbb".getBytes("UTF-8"));
        }
        try (RandomAccessFile raf = new RandomAccessFile(zip, "rw")) {
            // a.txt's compressed data follows its 30-byte local header and its name
            raf.seek(30 + "a.txt".length() + 2);
            // The read advances the position, so the seek is repeated before writing the
            // complement, which flips every bit of that byte.
            int b = raf.read();
            raf.seek(30 + "a.txt".length() + 2);
            raf.write(~b);
        }
        // extract reports failure because a.txt cannot be decoded, yet b.txt is still written, so
        // a failing entry does not stop the later ones.
        assertFalse(ArchiveUtils.extract(ArchiveFormat.ZIP, Cancellation.fromPath(zip.getPath()),
                Cancellation.fromPath(new File(storage, "bad").getPath()), null, "UTF-8"));
        assertEquals("bbb", read(new File(storage, "bad/b.txt")));
    }

    /** Extracts the archive to the folder the form proposes and waits for the page to list it. */
    private static void extract(MainActivity activity, String archive, String result) throws Exception {
        // result is the name the proposed destination gets, which the page must list before the
        // caller continues.
        press(extractForm(activity, archive), AlertDialog.BUTTON_POSITIVE);
        Host.waitFor(() -> activity.tabController.runningOperations.isEmpty() && JobScreen.listed(activity, result));
    }

    @Test
    public void extractsATarGzInTwoStepsAndARar() throws Exception {
        // The tar is gzipped into pack.tar.gz and then deleted, so the first extraction has to
        // recreate pack.tar.
        File tar = Archives.create(ArchiveFormat.TAR, new File(storage, "pack.tar"), null, false,
                "a.txt", "aaa", "d/b.txt", "bbb");
        try (OutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(storage, "pack.tar.gz")))) {
            Files.copy(tar.toPath(), gz);
        }
        tar.delete();
        // The rar stores its nested entry with a backslash separator; extraction must turn it into
        // the dir/s.txt path checked below.
        RarFileSystemTest.rar(new File(storage, "old.rar"), "r.txt", "rrr", "dir", null, "dir\\s.txt", "sss");
        MainActivity activity = Host.start();
        // The first step only strips gzip, giving pack.tar; the second unpacks that tar into pack.
        extract(activity, "pack.tar.gz", "pack.tar");
        extract(activity, "pack.tar", "pack");
        assertEquals("aaa", read(new File(storage, "pack/a.txt")));
        assertEquals("bbb", read(new File(storage, "pack/d/b.txt")));

        extract(activity, "old.rar", "old");
        assertEquals("rrr", read(new File(storage, "old/r.txt")));
        assertEquals("sss", read(new File(storage, "old/dir/s.txt")));
    }
}
