/*
 * Tests the editor's document tabs and its project tree. Tabs are reached through the popup that
 * the arrow button opens; the test measures and lays out the popup's list before reading rows.
 * Closing a tab raises a save question, which is answered with a dialog button. The tree sits in
 * the start drawer: tapping a node expands a folder or opens a file, and a long click opens a node
 * menu whose items ask for a name in a dialog. Typing goes through the editor's input connection,
 * so the document is marked changed.
 */
package mao.filebrowser.plugin.editor;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static mao.filebrowser.plugin.editor.EditorHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.databinding.EditorPanelBinding;

@RunWith(RobolectricTestRunner.class)
public class EditorTabsTest {

    /** The rows of the open documents' list. */
    static RecyclerView tabList(TextEditorActivity activity) {
        // Each call clicks the arrow again and reads the latest popup.
        click(binding(activity).arrowDownButton);
        RecyclerView list = popup().findViewById(R.id.rv_list);
        // Measuring the list at 480 wide and up to 800 high, then laying it out at that height,
        // gives it its rows, so getChildAt finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** The documents' titles, each row's first text (its close button's word comes after). */
    static List<String> titles(TextEditorActivity activity) {
        RecyclerView list = tabList(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A changed document's title ends with "*", as the test shows after typing.
            titles.add(texts(list.getChildAt(i)).get(0));
        }
        return titles;
    }

    static void close(TextEditorActivity activity, int tab, int answer) {
        // Clicks the row's close button, then answers the dialog that follows with the given
        // button.
        click(tabList(activity).getChildAt(tab).findViewById(R.id.popup_close_document));
        answer(answer);
    }

    static void type(TextEditorActivity activity, String text) {
        // With the caret at 0, commitText inserts at the start: typing "1" into "first\n" makes
        // "1first\n".
        caret(activity, 0);
        binding(activity).editor.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    @Test
    public void tabsOpenSwitchAndCloseAskingToSaveChanges() throws Exception {
        File first = write("a.txt", "first\n");
        File second = write("b.txt", "second\n");
        TextEditorActivity activity = open(first);
        activity.openFile(path(second));
        waitFor(() -> text(activity).equals("second\n"));
        assertEquals(Arrays.asList("a.txt", "b.txt"), titles(activity));

        // Tapping row 0 switches back to a.txt.
        click(tabList(activity).getChildAt(0));
        assertEquals("first\n", text(activity));
        type(activity, "1");
        assertEquals(Arrays.asList("a.txt*", "b.txt"), titles(activity));

        // Neutral cancels and keeps the tab along with its change. Negative closes without saving,
        // so the file keeps "first\n" and b.txt becomes active.
        close(activity, 0, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("cancel keeps the tab", Arrays.asList("a.txt*", "b.txt"), titles(activity));
        close(activity, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("b.txt"), titles(activity));
        assertEquals("first\n", read(first));
        assertEquals("second\n", text(activity));

        type(activity, "2");
        // Positive saves "2second\n", and closing the only tab left finishes the activity.
        close(activity, 0, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> read(second).equals("2second\n") && activity.isFinishing());
    }

    /** Chooses an item of the tree node's menu and names the entry in the dialog it opens. */
    static void create(int item, String name) {
        // Uses the popup menu that the preceding long click showed.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void theProjectTreeOpensFilesAndMakesNewOnes() throws Exception {
        File project = new File(Environment.getExternalStorageDirectory(), "project");
        // Making project/src first also creates the project folder, which write needs, and gives
        // the tree a subfolder to show.
        new File(project, "src").mkdirs();
        TextEditorActivity activity = open(write("project/a.txt", "first\n"));
        write("project/b.txt", "second\n");
        EditorPanelBinding binding = binding(activity);
        // Opens the drawer without animation, so the tree can be used at once.
        binding.drawerLayout.openDrawer(GravityCompat.START, false);
        RecyclerView tree = binding.tree;
        waitFor(() -> texts(tree).equals(Arrays.asList("project")));

        click(tree.getChildAt(0));
        // After expanding, the folder src is listed before the files.
        waitFor(() -> texts(tree).equals(Arrays.asList("project", "src", "a.txt", "b.txt")));
        // Row 3 is b.txt; the dialog its tap shows is confirmed before the editor switches text.
        click(tree.getChildAt(3));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(activity).equals("second\n"));
        assertEquals(2, tabs(activity).documents.size());

        tree.getChildAt(0).performLongClick();
        create(R.id.new_file, "c.txt");
        waitFor(() -> texts(tree).contains("c.txt"));
        assertTrue(new File(project, "c.txt").isFile());
        // After c.txt is added, row 1 is still src, so lib is made inside it.
        tree.getChildAt(1).performLongClick();
        create(R.id.new_folder, "lib");
        waitFor(() -> new File(project, "src/lib").isDirectory());
    }
}
