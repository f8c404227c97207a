/*
 * Drives BatchRenameDialog through Screen. Each test selects files, opens rename from the bottom
 * toolbar, and fills in the template, find and replace fields. Pressing the positive button shows
 * a preview AlertDialog, and confirming the preview renames the files on disk. The tests check the
 * preview text, the files before and after confirming, and the error shown for an invalid find
 * pattern.
 */
package mao.filebrowser.operations;

import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.dialog.BatchRenameDialog;

@RunWith(RobolectricTestRunner.class)
public class BatchRenameTest {

    /** Selects the names, fills the batch rename form and asks for the preview. */
    private static BatchRenameDialog preview(Screen screen, String template, String find, boolean regex,
                                             String replace, String... names) throws Exception {
        screen.select(names);
        screen.bottom(R.id.bottom_action_rename);
        BatchRenameDialog dialog = screen.dialog(BatchRenameDialog.class);
        View form = Screen.view(dialog);
        // The fields are found by their hint text, so the form's layout ids are not needed.
        Screen.hinted(form, screen.activity.getString(R.string.name_template)).setText(template);
        Screen.hinted(form, screen.activity.getString(R.string.find)).setText(find);
        Screen.hinted(form, screen.activity.getString(R.string.replace_with)).setText(replace);
        if (regex) {
            Screen.clickable(form, screen.activity.getString(R.string.regular_expression)).performClick();
        }
        // The positive button here only asks for the preview; no file is renamed yet.
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    /** The preview's text once it is shown. */
    private static AlertDialog shownPreview(BatchRenameDialog form) throws Exception {
        // The preview counts as shown once the latest dialog is no longer the form's own dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != form.getDialog());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void countersNamesAndExtensionsWithALiteralFindArePreviewedThenApplied() throws Exception {
        Screen screen = new Screen("b.txt", "a.txt", "c.jpg");
        BatchRenameDialog form = preview(screen, "photo_##_%n.%E", ".", false, "-", "b.txt", "a.txt", "c.jpg");
        AlertDialog preview = shownPreview(form);
        // Counters follow name order (01 for a, then b, then c) although the selection was b, a,
        // c. The literal "." in each produced name becomes "-".
        assertEquals("a.txt -> photo_01_a-txt\nb.txt -> photo_02_b-txt\nc.jpg -> photo_03_c-jpg\n", message(preview));
        // Nothing is renamed until the preview is confirmed.
        assertTrue(Screen.file("a.txt").exists());

        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the last file; the checks that follow cover the rest.
        waitFor(() -> Screen.file("photo_03_c-jpg").exists());
        assertTrue(Screen.file("photo_01_a-txt").exists());
        assertTrue(Screen.file("photo_02_b-txt").exists());
        assertFalse(Screen.file("a.txt").exists());
        waitFor(() -> screen.names().contains("photo_02_b-txt"));
    }

    @Test
    public void aRegexRewritesTheDateToken() throws Exception {
        Screen.make("a.txt", "b.txt");
        Calendar date = Calendar.getInstance();
        date.set(2021, Calendar.MARCH, 4, 5, 6);
        Screen.file("a.txt").setLastModified(date.getTimeInMillis());
        Screen.file("b.txt").setLastModified(date.getTimeInMillis());
        Screen screen = new Screen("a.txt", "b.txt");
        BatchRenameDialog form = preview(screen, "%D_%N", "^(\\d+)-(\\d+)-(\\d+)_(\\w+)\\.txt$", true, "$3$2$1-$4.md",
                "a.txt", "b.txt");
        AlertDialog preview = shownPreview(form);
        // The expected names mean the template gave 2021-03-04_a.txt. The groups are 2021, 03, 04
        // and a, so $3$2$1-$4.md makes 04032021-a.md.
        assertEquals("a.txt -> 04032021-a.md\nb.txt -> 04032021-b.md\n", message(preview));
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Screen.file("04032021-a.md").exists() && Screen.file("04032021-b.md").exists());
    }

    @Test
    public void aBadRegexIsReportedOnTheFindField() throws Exception {
        Screen screen = new Screen("a.txt", "b.txt");
        // "(" is not a valid pattern, so no preview can be built.
        BatchRenameDialog form = preview(screen, "%N", "(", true, "x", "a.txt", "b.txt");
        TextInputLayout find = Screen.view(form).findViewById(R.id.tl_replace);
        // The error is shown on the tl_replace layout, which is the one holding the find field.
        waitFor(() -> find.getError() != null);
        assertTrue(form.getDialog().isShowing());
        // Any pending work is allowed to run first, so a rename that wrongly went ahead would show
        // up in the check below.
        Host.idle();
        assertTrue(Screen.file("a.txt").exists());
    }
}
