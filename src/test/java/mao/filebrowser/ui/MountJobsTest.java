/*
 * Robolectric tests of archives mounted as browsable folders. A mount starts either from a tap in
 * the list, whose VIEW intent is caught and delivered back, or from an intent as another app would
 * send it. A file is then added with createFile, and the archive is unmounted from its drawer
 * row's menu, saving or discarding the change. The last test changes the mount's names charset and
 * label. An empty tabController.shortcuts marks the unmount as finished.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.operations.Screen.all;
import static mao.filebrowser.operations.Screen.dialog;
import static mao.filebrowser.operations.Screen.press;
import static mao.filebrowser.operations.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import mao.archive.Archives;
import mao.common.dialog.TextInputDialog;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.dialog.ArchiveOptionsDialog;
import mao.filebrowser.ui.dialog.UnmountDialog;

@RunWith(RobolectricTestRunner.class)
public class MountJobsTest {
    private final File storage = Environment.getExternalStorageDirectory();

    /** Makes an empty file in the folder the page shows, through the toolbar's menu. */
    static void createFile(MainActivity activity, String name) throws Exception {
        // A RoboMenuItem with the toolbar item's id is passed straight to onOptionsItemSelected.
        // The name dialog it opens is filled, confirmed, and the new file is waited for.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_create_file));
        Host.idle();
        TextInputDialog input = dialog(activity, TextInputDialog.class);
        all(view(input), EditText.class).get(0).setText(name);
        press(input, AlertDialog.BUTTON_POSITIVE);
        Host.waitFor(() -> JobScreen.listed(activity, name));
    }

    @Test
    public void anArchiveTappedInTheListMountsAndKeepsAFileAddedWhenSaved() throws Exception {
        // A zip holding a.txt = "aaa".
        File zip = Archives.create(ArchiveFormat.ZIP, new File(storage, "docs.zip"), null, false, "a.txt", "aaa");
        MainActivity activity = Host.start();
        JobScreen.row(activity, "docs.zip").performClick();
        Host.idle();
        // The tap starts a VIEW intent, and delivering it back to the activity mounts the archive.
        JobScreen.deliver(activity, JobScreen.viewIntent());
        Host.waitFor(() -> JobScreen.listed(activity, "a.txt"));
        createFile(activity, "new.txt");

        JobScreen.drawerMenu(activity, "docs.zip", R.id.umount);
        UnmountDialog ask = dialog(activity, UnmountDialog.class);
        // The positive answer saves, so new.txt is written into the zip after a.txt.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        Host.waitFor(() -> activity.tabController.shortcuts.isEmpty());
        assertEquals("[a.txt, new.txt]", Archives.read(zip, null).keySet().toString());
    }

    @Test
    public void anArchiveSentByAnotherAppMountsAndDropsAFileAddedWhenDiscarded() throws Exception {
        File archive = Archives.create(ArchiveFormat.SEVEN_ZIP, new File(storage, "pack.7z"), null, false, "a.txt", "aaa");
        MainActivity activity = Host.start();
        // A file URI with the 7z MIME type stands in for a request from another app.
        JobScreen.deliver(activity, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(archive),
                "application/x-7z-compressed"));
        Host.waitFor(() -> JobScreen.listed(activity, "a.txt"));
        createFile(activity, "new.txt");

        JobScreen.drawerMenu(activity, "pack.7z", R.id.umount);
        UnmountDialog ask = dialog(activity, UnmountDialog.class);
        // The negative answer discards, so the archive keeps only its original a.txt = "aaa".
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        Host.waitFor(() -> activity.tabController.shortcuts.isEmpty());
        assertEquals("{a.txt=aaa}", Archives.read(archive, null).toString());
    }

    @Test
    public void theMountPointsOptionsChangeTheNamesCharsetAndTheLabel() throws Exception {
        File zip = new File(storage, "cn.zip");
        // One GBK-named entry with no data.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"))) {
            out.putNextEntry(new ZipEntry("文件.txt"));
        }
        MainActivity activity = Host.start();
        JobScreen.deliver(activity, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip"));
        // The entry count is waited on instead of the name, because under the mount's initial
        // UTF-8 charset (checked below) the name is not listed as 文件.txt.
        Host.waitFor(() -> activity.tabController.getCurrentPage().entries.size() == 1);
        assertFalse(JobScreen.listed(activity, "文件.txt"));

        JobScreen.drawerMenu(activity, "cn.zip", R.id.edit);
        ArchiveOptionsDialog options = dialog(activity, ArchiveOptionsDialog.class);
        // Field 0 is the names charset and field 1 the label.
        List<TextView> fields = all(view(options).findViewById(R.id.custom), TextView.class);
        assertEquals("UTF-8", fields.get(0).getText().toString());
        fields.get(0).performClick();
        // Matches the popup item by its text "GBK".
        assertTrue(JobScreen.popupChoice("GBK"));
        fields.get(1).setText("label");
        press(options, AlertDialog.BUTTON_POSITIVE);
        // With GBK applied, the entry is now listed under its real name.
        Host.waitFor(() -> JobScreen.listed(activity, "文件.txt"));

        // Reopening the options shows the saved charset and label.
        JobScreen.drawerMenu(activity, "cn.zip", R.id.edit);
        ArchiveOptionsDialog again = dialog(activity, ArchiveOptionsDialog.class);
        fields = all(view(again).findViewById(R.id.custom), TextView.class);
        assertEquals("GBK", fields.get(0).getText().toString());
        assertEquals("label", fields.get(1).getText().toString());
    }
}
