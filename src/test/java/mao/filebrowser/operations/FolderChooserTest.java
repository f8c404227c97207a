/*
 * Checks the folder chooser that opens from the unarchive dialog's extract path field. The first
 * test walks into a folder, makes a new one through the name dialog behind the neutral button,
 * picks it and extracts there. The second test recreates the screen while the chooser is open and
 * checks that it returns with its listing and buttons.
 */
package mao.filebrowser.operations;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mao.common.dialog.TextInputDialog;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.chooser.ChooserDialogFragment;
import mao.filebrowser.ui.dialog.UnarchiveDialog;

@RunWith(RobolectricTestRunner.class)
public class FolderChooserTest {

    @Test
    public void theChooserWalksFoldersMakesOneAndReturnsItsPathToTheUnarchiveDialog() throws Exception {
        Screen.make("out/inner/");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(Screen.file("pack.zip")))) {
            out.putNextEntry(new ZipEntry("note.txt"));
            out.write("inside".getBytes());
        }
        Screen screen = new Screen("pack.zip", "out");
        screen.select("pack.zip");
        screen.bottom(R.id.bottom_action_unarchive);
        UnarchiveDialog unarchive = screen.dialog(UnarchiveDialog.class);
        TextView path = Screen.hinted(Screen.view(unarchive), screen.activity.getString(R.string.extract_path));
        // The default target is a folder beside the archive, named after it without the extension.
        assertEquals(Screen.file("pack").getPath(), path.getText().toString());
        path.performClick();
        Host.idle();

        ChooserDialogFragment chooser = screen.dialog(ChooserDialogFragment.class);
        View folders = Screen.view(chooser);
        waitFor(() -> texts(folders).contains("out"));
        Screen.tap(folders, "out");
        waitFor(() -> texts(folders).contains("inner"));

        // The neutral button asks for a name and creates that folder inside the folder being
        // listed, here out.
        Screen.press(chooser, DialogInterface.BUTTON_NEUTRAL);
        TextInputDialog name = screen.dialog(TextInputDialog.class);
        Screen.find(Screen.view(name), EditText.class).setText("made");
        Screen.press(name, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> texts(folders).contains("made"));
        assertTrue(Screen.file("out/made").isDirectory());

        Screen.tap(folders, "made");
        // Waiting for inner to vanish shows that the chooser now lists made, which is empty.
        waitFor(() -> !texts(folders).contains("inner"));
        Screen.press(chooser, DialogInterface.BUTTON_POSITIVE);
        // The archive's base name is appended to the chosen folder, so the extraction goes to
        // out/made/pack.
        assertEquals(Screen.file("out/made/pack").getPath(), path.getText().toString());

        Screen.press(unarchive, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> Screen.file("out/made/pack/note.txt").exists());
    }

    @Test
    public void theChooserTheSystemRestoresListsItsFolderWithItsButtons() throws Exception {
        // Here pack.zip is only an empty file; the test never extracts and just needs an entry to
        // open the dialog on.
        Screen.make("pack.zip", "out/");
        Screen screen = new Screen("pack.zip", "out");
        screen.select("pack.zip");
        screen.bottom(R.id.bottom_action_unarchive);
        Screen.hinted(Screen.view(screen.dialog(UnarchiveDialog.class)), screen.activity.getString(R.string.extract_path)).performClick();
        Host.idle();
        screen.dialog(ChooserDialogFragment.class);

        screen.restore();
        ChooserDialogFragment chooser = screen.dialog(ChooserDialogFragment.class);
        waitFor(() -> texts(Screen.view(chooser)).contains("out"));
        // The neutral button, which makes folders, must still be visible after the restore.
        assertEquals(View.VISIBLE, ((AlertDialog) chooser.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }
}
