/*
 * Exercises archive creation from the main screen: files are selected, the archive bottom action
 * opens CreateArchiveDialog, and its spinners, text fields and folder chooser are filled in before
 * pressing OK. The job then runs in the background, and each test waits for the archive file or
 * its row before reading it back with Archives.read and comparing the path-to-text map. The 7z
 * test covers a password and a chosen output folder, and the other covers a zip stored at level 0
 * and a tar.gz unpacked through GZIPInputStream.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.operations.Screen.all;
import static mao.filebrowser.operations.Screen.dialog;
import static mao.filebrowser.operations.Screen.press;
import static mao.filebrowser.operations.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mao.archive.Archives;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.chooser.ChooserDialogFragment;
import mao.filebrowser.ui.dialog.CreateArchiveDialog;

@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Creates missing parent folders first and writes the text as UTF-8, replacing any existing
     * content.
     */
    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * Pairs arguments as path then text; the TreeMap keeps the paths sorted, so two maps compare
     * equal regardless of the order entries were added.
     */
    private static Map<String, String> files(String... pathAndText) {
        Map<String, String> files = new TreeMap<>();
        for (int i = 0; i < pathAndText.length; i += 2) {
            files.put(pathAndText[i], pathAndText[i + 1]);
        }
        return files;
    }

    /** Selects the names, opens the create-archive form and picks the format and level. */
    private CreateArchiveDialog archiveForm(MainActivity activity, String format, String level, String... names)
            throws Exception {
        // Selection and the bottom action come from JobScreen; the first spinner in the dialog is
        // the format and the second the compression level.
        JobScreen.select(activity, names);
        JobScreen.bottomAction(activity, R.id.bottom_action_archive);
        CreateArchiveDialog dialog = dialog(activity, CreateArchiveDialog.class);
        List<Spinner> spinners = all(view(dialog), Spinner.class);
        choose(spinners.get(0), format);
        choose(spinners.get(1), level);
        return dialog;
    }

    /**
     * Picks the first item equal to the value and idles so listeners react; the test fails if the
     * spinner does not offer it.
     */
    private static void choose(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                Host.idle();
                return;
            }
        }
        fail(value + " not offered");
    }

    /**
     * Fields are picked by order in the dialog: index 0 is the archive name and index 1 the
     * password.
     */
    private static EditText field(CreateArchiveDialog dialog, int index) {
        return all(view(dialog), EditText.class).get(index);
    }

    @Test
    public void createsA7zWithAPasswordInAChosenFolder() throws Exception {
        write(new File(storage, "a.txt"), "aaa");
        write(new File(storage, "docs/b.txt"), "bbb");
        new File(storage, "out").mkdir();
        MainActivity activity = Host.start();
        CreateArchiveDialog dialog = archiveForm(activity, "7z", "9", "a.txt", "docs");
        field(dialog, 1).setText("secret");
        // The path button is found by its id among all the dialog's buttons and opens the folder
        // chooser.
        all(view(dialog), android.widget.Button.class).stream()
                .filter(b -> b.getId() == R.id.btn_select_path).findFirst().get().performClick();
        Host.idle();
        ChooserDialogFragment chooser = dialog(activity, ChooserDialogFragment.class);
        JobScreen.rowIn(view(chooser), "out").performClick();
        // Once the chooser has entered the out folder the docs row is gone, and only then is the
        // choice confirmed.
        Host.waitFor(() -> !Host.texts(view(chooser)).contains("docs"));
        press(chooser, AlertDialog.BUTTON_POSITIVE);
        // The dialog shows the chosen folder as a text ending in out, which must be its full path.
        assertEquals(new File(storage, "out").getPath(), Host.texts(view(dialog)).stream()
                .filter(t -> t.endsWith("out")).findFirst().orElse(null));
        // With two items selected, the default name is the parent folder's name plus the format's
        // extension.
        assertEquals(storage.getName() + ".7z", field(dialog, 0).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        File archive = new File(storage, "out/" + storage.getName() + ".7z");
        // The test waits until the archive has content and no operation of the tab controller is
        // still running.
        Host.waitFor(() -> archive.length() > 0 && activity.tabController.runningOperations.isEmpty());
        assertEquals(files("a.txt", "aaa", "docs/b.txt", "bbb"), Archives.read(archive, "secret"));
        // Reading with a wrong password must not give back the same files.
        assertNotEquals(files("a.txt", "aaa", "docs/b.txt", "bbb"), Archives.read(archive, "wrong"));
    }

    @Test
    public void createsAZipAtTheChosenLevelAndATarGz() throws Exception {
        // Two thousand repeats of a 10-character phrase make 20000 characters that would compress
        // very well.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            text.append("same text ");
        }
        write(new File(storage, "big.txt"), text.toString());
        write(new File(storage, "docs/b.txt"), "bbb");
        MainActivity activity = Host.start();
        CreateArchiveDialog dialog = archiveForm(activity, "zip", "0", "big.txt");
        // With a single item selected, the default name is that item's base name with the zip
        // extension.
        assertEquals("big.zip", field(dialog, 0).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        File zip = new File(storage, "big.zip");
        Host.waitFor(() -> JobScreen.listed(activity, "big.zip"));
        assertEquals(files("big.txt", text.toString()), Archives.read(zip, null));
        // Level 0 stores the data, so the zip with its headers is larger than the 20000 bytes of
        // text.
        assertTrue("stored, not compressed", zip.length() > text.length());

        // The gzip format packs several items as a tar first, and the name field is overwritten to
        // pick the output name.
        dialog = archiveForm(activity, "gzip", "5", "big.txt", "docs");
        field(dialog, 0).setText("both.tar.gz");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        File gz = new File(storage, "both.tar.gz");
        Host.waitFor(() -> JobScreen.listed(activity, "both.tar.gz"));
        File tar = new File(storage, "both.tar");
        // The gzip layer is removed into a plain tar so Archives.read can list the entries inside
        // it.
        try (InputStream in = new GZIPInputStream(Files.newInputStream(gz.toPath()))) {
            Files.copy(in, tar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertEquals(files("big.txt", text.toString(), "docs/b.txt", "bbb"), Archives.read(tar, null));
    }
}
