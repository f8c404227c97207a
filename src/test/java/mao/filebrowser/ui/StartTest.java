/*
 * Starts the main activity under Robolectric on an external storage folder seeded with one folder
 * and one file, then checks what the first start leaves behind. The pager lists both entries, the
 * title reads Root and the drawer offers Storage and Root. The database holds a txt association
 * and two file pages, and the temporary file system can hand out a folder that exists.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.Host.offMainThread;
import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theProgramStartsOnTheStorageFolder() throws Exception {
        // The seed entries are made before Host.start, so the first listing the activity loads
        // already contains them.
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Documents").mkdirs();
        new File(storage, "readme.txt").createNewFile();

        MainActivity activity = Host.start();
        View page = activity.findViewById(R.id.main_pager);
        // Only readme.txt is waited on; Documents is then asserted against the same page without
        // waiting.
        waitFor(() -> texts(page).contains("readme.txt"));
        assertTrue(texts(page).contains("Documents"));
        assertEquals("Root", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        List<String> drawer = texts(activity.findViewById(R.id.expand_menu));
        assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("Storage", "Root")));

        AppDatabase database = AppDatabase.getInstance(activity, BaseApp.getExecutors());
        // The association query runs through offMainThread and is handed to waitFor, which is
        // satisfied once the query returns a non-null row.
        waitFor(() -> offMainThread(() -> database.associationDao().findByExtension("txt")) != null);
        assertEquals(2, (int) offMainThread(() -> database.filePageDao().getAll().size()));
        assertTrue(BaseApp.getInstance().getTempFileSystem().tempDirFor("probe").resolve("x").getParentFile().isDirectory());
    }
}
