/*
 * Checks the floating terminal: from the main screen's toolbar item it is started in the current
 * page's folder, and each line sent from its input field runs in a shell whose output is appended
 * to an output view. The test captures the intent the menu item starts, builds
 * FloatingTermActivity from it, sends pwd and then ls, and polls the output for each answer before
 * destroying the activity.
 */
package mao.filebrowser.plugin.term;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.MainActivity;
import mao.filebrowser.viewmodel.ViewModels;

@RunWith(RobolectricTestRunner.class)
public class FloatingTermTest {

    @Test
    public void theTerminalRunsTypedLinesInTheCurrentFolder() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "notes.txt").createNewFile();
        MainActivity main = Host.start();
        // the terminal opens in the current page's folder, once there is a page
        Host.waitFor(() -> ViewModels.obtainBrowserViewModel(main).currentPage.get() != null);
        // Selecting the item directly starts the terminal activity, and the intent is read back
        // from the shadow because Robolectric does not launch it.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_open_terminal));
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<FloatingTermActivity> controller = Robolectric.buildActivity(FloatingTermActivity.class, started).setup();
        FloatingTermActivity term = controller.get();
        EditText input = term.findViewById(R.id.term_input);
        TextView output = term.findViewById(R.id.term_output);

        input.setText("pwd");
        // The send action on the input field is what submits the typed line to the shell.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // pwd must print the canonical path of external storage, proving the shell started in the
        // current page's folder.
        waitForOutput(output, storage.getCanonicalPath() + "\n");
        input.setText("ls");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForOutput(output, "notes.txt");
        // Destroying the controller lets the activity stop its shell before the sandbox is torn
        // down.
        controller.destroy();
    }

    /** A busy machine may be slow to start the shell: up to 20 s. */
    private static void waitForOutput(TextView output, String text) throws InterruptedException {
        // Polls at 50 ms, idling the main looper each time so output posted from the shell reaches
        // the view; the final assertion prints the whole output on failure.
        for (int i = 0; i < 400 && !output.getText().toString().contains(text); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertTrue(output.getText().toString(), output.getText().toString().contains(text));
    }
}
