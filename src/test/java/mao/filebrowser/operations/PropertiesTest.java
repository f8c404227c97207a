/*
 * Checks the properties sheet opened from the bottom bar: totals, date and permissions for a
 * selection, the label and version of an APK, and the checksum dialog reached from the sheet. Each
 * test selects files, opens the sheet through properties and then waits for the expected text to
 * appear, because the checks are made only once it is shown.
 */
package mao.filebrowser.operations;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.dialog.ChecksumDialog;
import mao.filebrowser.ui.dialog.PropertiesSheet;

@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    private static PropertiesSheet properties(Screen screen, String... names) throws Exception {
        screen.select(names);
        screen.bottom(R.id.bottom_action_properties);
        return screen.dialog(PropertiesSheet.class);
    }

    @Test
    public void theSheetShowsSizeCountsDateAndPermissionsOfTheSelection() throws Exception {
        // Each file holds its own path as text: 9 bytes for dir/x.txt, 13 for dir/sub/y.txt and 5
        // for z.txt make 27 B, in two folders (dir and dir/sub) and three files.
        Screen.make("dir/x.txt", "dir/sub/y.txt", "z.txt");
        Calendar date = Calendar.getInstance();
        // Seconds are left unset because the expected date text goes only down to minutes.
        date.set(2021, Calendar.MARCH, 4, 5, 6);
        Files.setPosixFilePermissions(Screen.file("dir").toPath(), PosixFilePermissions.fromString("rwxr-x---"));
        Files.setPosixFilePermissions(Screen.file("z.txt").toPath(), PosixFilePermissions.fromString("rw-r-----"));
        Screen.file("dir").setLastModified(date.getTimeInMillis());
        Screen.file("z.txt").setLastModified(date.getTimeInMillis());
        PropertiesSheet sheet = properties(new Screen("dir", "z.txt"), "dir", "z.txt");
        waitFor(() -> texts(Screen.view(sheet)).containsAll(Arrays.asList(
                "Size", "27 B", "Folders", "2", "Files", "3", "2021-03-04 05:06")));
        // the date and permissions are those of the first file, whose name the sheet shows
        List<String> texts = texts(Screen.view(sheet));
        assertTrue(texts.contains(texts.contains("dir") ? "rwxr-x---" : "rw-r-----"));
    }

    @Test
    public void anApkShowsItsLabelAndVersion() throws Exception {
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"org.example.probe\" android:versionName=\"1.2.3\">"
                + "<application android:label=\"Probe\"/></manifest>").getBytes());
        // Builds a minimal APK with the aapt tool, which must be on the path, with the framework
        // resources at that location; a nonzero exit fails the test early.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", Screen.file("probe.apk").getPath())
                .inheritIO().start();
        assertEquals(0, aapt.waitFor());
        PropertiesSheet sheet = properties(new Screen("probe.apk"), "probe.apk");
        waitFor(() -> texts(Screen.view(sheet)).containsAll(Arrays.asList("Probe", "org.example.probe", "1.2.3")));
    }

    @Test
    public void theChecksumsAreComparedWithAPastedValueAndCopied() throws Exception {
        Screen screen = new Screen("a.txt");
        PropertiesSheet sheet = properties(screen, "a.txt");
        Screen.view(sheet).findViewById(R.id.btn_checksum).performClick();
        Host.idle();
        ChecksumDialog checksum = screen.dialog(ChecksumDialog.class);
        EditText md5 = checksum.getView().findViewById(R.id.et_md5sum);
        EditText sha1 = checksum.getView().findViewById(R.id.et_sha1sum);
        CircularProgressButton md5Button = checksum.getView().findViewById(R.id.btn_md5sum);
        md5Button.performClick();
        checksum.getView().findViewById(R.id.btn_sha1sum).performClick();
        waitFor(() -> sha1.length() > 0 && md5.length() > 0);
        // of the file's bytes "a.txt"
        assertEquals("a5e54d1fd7bb69a228ef0dcd2431367e", md5.getText().toString());
        assertEquals("cfc7b4885384957ae445bc14914d4588f607651c", sha1.getText().toString());

        // Surrounding spaces and upper case do not prevent a match, so the pasted value counts as
        // equal and the hint shows the equal message.
        TextInputLayout compare = checksum.getView().findViewById(R.id.til_md5_compare);
        ((EditText) checksum.getView().findViewById(R.id.et_md5_compare)).setText(" A5E54D1FD7BB69A228EF0DCD2431367E ");
        assertEquals(screen.activity.getString(R.string.checksum_equals), compare.getHint().toString());
        ((EditText) checksum.getView().findViewById(R.id.et_md5_compare)).setText("0123");
        // A mismatch is shown as the field's error rather than as its hint.
        assertEquals(screen.activity.getString(R.string.checksum_not_equals), compare.getError().toString());

        // Pressing the MD5 button again once its sum is shown copies the sum to the clipboard and
        // shows a toast.
        md5Button.performClick();
        Host.idle();
        ClipboardManager clipboard = (ClipboardManager) screen.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(md5.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.activity.getString(R.string.copied_checksum), ShadowToast.getTextOfLatestToast());
    }
}
