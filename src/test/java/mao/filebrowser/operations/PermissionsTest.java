/*
 * Checks the permissions dialog, which shows one mode as twelve check boxes, an octal field and an
 * rwx string, all kept in step. The bits and rwx helpers read the boxes and the string back, so
 * each edit can be checked on all three views. The first test then applies the mode to two files,
 * and the second recreates the screen while the dialog is open.
 */
package mao.filebrowser.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.dialog.PermissionsDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /** The check boxes' states as a string, owner read first, sticky last. */
    private static String bits(View view) {
        StringBuilder bits = new StringBuilder();
        // Boxes are read in layout order, so the string matches only if the dialog lists owner,
        // group and others before the three special bits.
        for (CheckBox box : Screen.all(view, CheckBox.class)) {
            bits.append(box.isChecked() ? '1' : '0');
        }
        return bits.toString();
    }

    /** The rwx string: the text view in monospace below the octal field. */
    private static String rwx(View view) {
        EditText octal = Screen.find(view, EditText.class);
        ViewGroup form = (ViewGroup) octal.getParent();
        // Relies on the rwx text being the octal field's next sibling within the same parent.
        return ((TextView) form.getChildAt(form.indexOfChild(octal) + 1)).getText().toString();
    }

    @Test
    public void theBitsOctalAndStringAgreeAndOkChangesTheModes() throws Exception {
        Screen.make("a.txt", "b.txt");
        Files.setPosixFilePermissions(Screen.file("a.txt").toPath(), PosixFilePermissions.fromString("rw-r-----"));
        Files.setPosixFilePermissions(Screen.file("b.txt").toPath(), PosixFilePermissions.fromString("rw-r-----"));
        Screen screen = new Screen("a.txt", "b.txt");
        screen.select("a.txt", "b.txt");
        screen.bottom(R.id.bottom_action_permissions);
        PermissionsDialog dialog = screen.dialog(PermissionsDialog.class);
        View view = Screen.view(dialog);
        EditText octal = Screen.find(view, EditText.class);
        // 0640 gives owner 110, group 100, others 000 and no special bits, hence 110100000000.
        assertEquals("110100000000", bits(view));
        assertEquals("0640", octal.getText().toString());
        assertEquals("rw-r-----", rwx(view));

        // Ticking owner execute adds 0100, turning 0640 into 0740.
        Screen.clickable(view, "Owner execute").performClick();
        Host.idle();
        assertEquals("0740", octal.getText().toString());
        assertEquals("rwxr-----", rwx(view));

        // Typing an octal value updates the boxes: 0755 is 111 101 101, plus 000 for the special
        // bits.
        octal.setText("0755");
        Host.idle();
        assertEquals("111101101000", bits(view));
        assertEquals("rwxr-xr-x", rwx(view));

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // b.txt becoming executable signals that the change has been written, and both files are
        // then checked.
        Host.waitFor(() -> Screen.file("b.txt").canExecute());
        for (String name : new String[] {"a.txt", "b.txt"}) {
            assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(Screen.file(name).toPath())));
        }
    }

    @Test
    public void theDialogTheSystemRestoresShowsTheModeAsLeftAndOkCloses() throws Exception {
        Screen.make("c.txt");
        Files.setPosixFilePermissions(Screen.file("c.txt").toPath(), PosixFilePermissions.fromString("rw-r-----"));
        Screen screen = new Screen("c.txt");
        screen.select("c.txt");
        screen.bottom(R.id.bottom_action_permissions);
        Screen.clickable(Screen.view(screen.dialog(PermissionsDialog.class)), "Owner execute").performClick();
        Host.idle();
        screen.restore();
        PermissionsDialog dialog = screen.dialog(PermissionsDialog.class);
        // The unsaved 0740 survives the restore instead of reverting to the file's 0640.
        assertEquals("0740", Screen.find(Screen.view(dialog), EditText.class).getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(dialog.isAdded());
    }
}
