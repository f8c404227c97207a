/*
 * Adds, mounts, edits, removes and unmounts remote servers from the main screen's drawer, against
 * an SFTP server or a Tomcat WebDAV server started by the test on temporary folders. sftpServer
 * and webDavServer keep the started server in a field so stopServers shuts it down after each
 * test, failed ones too. addServer opens the form through the overflow popup and the storage-type
 * list, fills it, submits it and waits for the drawer to show the name; open then taps that row
 * and waits for a file to be listed. Other tests count the stored servers off the main thread,
 * restore the activity with a dialog open, and check the error for a wrong password.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.operations.Screen.all;
import static mao.filebrowser.operations.Screen.dialog;
import static mao.filebrowser.operations.Screen.press;
import static mao.filebrowser.operations.Screen.restored;
import static mao.filebrowser.operations.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import mao.archive.SftpServer;
import mao.common.dialog.ListDialog;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.db.AppDatabase;
import mao.filebrowser.ui.dialog.CloudDeviceDialog;
import mao.filebrowser.ui.location.item.StorageItem;
import mao.filecache.WebDavServer;

/**
 * SFTP and WebDAV servers added from the main screen, against servers on 127.0.0.1 that ask for
 * the user "user" with the password "secret". The screen is tall enough for the drawer to show
 * every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ServerJobsTest {
    /**
     * Gives each test fresh folders for the served files, the SSH host key and Tomcat's base
     * folder, and deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Both fields stay null unless the test starts that server, and stopServers checks for that.
     */
    private SshServer sshd;
    private Tomcat tomcat;

    @After
    public void stopServers() throws Exception {
        if (sshd != null) {
            // The argument true asks SSHD to stop immediately rather than waiting for open
            // sessions to close.
            sshd.stop(true);
        }
        if (tomcat != null) {
            // stop ends serving, and destroy then releases the components that stop leaves in
            // place.
            tomcat.stop();
            tomcat.destroy();
        }
    }

    /** An SFTP server of this machine's files; returns the address of the folder it serves. */
    private String sftpServer(String... files) throws Exception {
        File remote = served(files);
        sshd = SftpServer.start(new File(tmp.getRoot(), "host.key"));
        return "sftp://127.0.0.1:" + sshd.getPort() + remote.getPath();
    }

    /** Tomcat's WebDAV servlet behind Basic authentication; returns its address. */
    private String webDavServer(String... files) throws Exception {
        File served = served(files);
        // Tomcat gets its own new folder as its base, apart from the folder it serves.
        tomcat = WebDavServer.start(served, tmp.newFolder("tomcat"));
        return WebDavServer.url(tomcat);
    }

    private File served(String... files) throws Exception {
        // newFolder with no name creates a new uniquely named folder, so the SFTP and WebDAV
        // helpers never share one.
        File folder = tmp.newFolder();
        for (String name : files) {
            ArchiveJobsTest.write(new File(folder, name), name);
        }
        return folder;
    }

    /** Fills the server form: address, display name, password and user. */
    private static void fill(CloudDeviceDialog form, String uri, String name, String user, String password) {
        // Fields are taken in the order that all finds them in the form's view. The password is
        // the third field and the user the fourth, which differs from the order of the parameters.
        List<EditText> fields = all(view(form), EditText.class);
        fields.get(0).setText(uri);
        fields.get(1).setText(name);
        fields.get(2).setText(password);
        fields.get(3).setText(user);
    }

    /** Opens the server form through the overflow menu's "add cloud storage"; type 0 is SFTP, 1 WebDAV. */
    private static CloudDeviceDialog newServerForm(MainActivity activity, int type) throws Exception {
        // The tap opens the overflow popup, and Host.idle runs the posted work so that the popup
        // is showing before it is searched.
        activity.findViewById(R.id.action_overflow).performClick();
        Host.idle();
        assertTrue(JobScreen.popupChoice(R.id.add_cloud_storage));
        ListDialog types = dialog(activity, ListDialog.class);
        // The position is the row of the storage-type list, the same index that decides SFTP or
        // WebDAV.
        shadowOf(((AlertDialog) types.getDialog()).getListView()).performItemClick(type);
        Host.idle();
        return dialog(activity, CloudDeviceDialog.class);
    }

    /** Adds a server through the server form. */
    private static void addServer(MainActivity activity, int type, String uri, String name, String password)
            throws Exception {
        CloudDeviceDialog form = newServerForm(activity, type);
        // The user is always "user", the name that both test servers expect.
        fill(form, uri, name, "user", password);
        press(form, AlertDialog.BUTTON_POSITIVE);
        // Adding counts as done once the drawer shows the display name. The password is not tried
        // here.
        Host.waitFor(() -> texts(activity.findViewById(R.id.expand_menu)).contains(name));
    }

    /** The names of the drawer's storage group. */
    private static List<String> storage(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads the controller's storage entries directly, so the names come from the model rather
        // than the drawer's text.
        for (StorageItem item : activity.tabController.entries) {
            names.add(item.name);
        }
        return names;
    }

    /** Taps the drawer row of the server and waits for its files to be listed. */
    private static void open(MainActivity activity, String name, String file) throws Exception {
        JobScreen.rowIn(activity.findViewById(R.id.expand_menu), name).performClick();
        Host.waitFor(() -> JobScreen.listed(activity, file));
    }

    @Test
    public void anSftpServerIsAddedKeptAfterARestartAndMounted() throws Exception {
        String uri = sftpServer("a.txt", "b.txt");
        MainActivity activity = Host.start();
        addServer(activity, 0, uri, "home", "secret");
        AppDatabase database = AppDatabase.getInstance(activity, BaseApp.getExecutors());
        // The stored servers are counted through Host.offMainThread instead of on the main thread.
        assertEquals(1, (int) Host.offMainThread(() -> database.remoteDeviceDao().getAll().size()));

        // A new activity from a second start can show "home" only from the stored server.
        MainActivity again = Host.start();
        Host.waitFor(() -> texts(again.findViewById(R.id.expand_menu)).contains("home"));
        open(again, "home", "a.txt");
        assertTrue(JobScreen.listed(again, "b.txt"));
    }

    @Test
    public void aWebDavServerIsAddedMountedEditedAndRemoved() throws Exception {
        String uri = webDavServer("c.txt");
        MainActivity activity = Host.start();
        addServer(activity, 1, uri, "dav", "secret");
        open(activity, "dav", "c.txt");

        JobScreen.drawerMenu(activity, "dav", R.id.edit);
        CloudDeviceDialog form = dialog(activity, CloudDeviceDialog.class);
        List<EditText> fields = all(view(form), EditText.class);
        // The edit form comes back filled with the saved address and password.
        assertEquals(uri, fields.get(0).getText().toString());
        assertEquals("secret", fields.get(2).getText().toString());
        fields.get(1).setText("work");
        press(form, AlertDialog.BUTTON_POSITIVE);
        // Saving the form under a new name replaces the entry rather than adding a second one.
        Host.waitFor(() -> storage(activity).contains("work"));
        assertFalse(storage(activity).contains("dav"));

        JobScreen.drawerMenu(activity, "work", R.id.remove);
        Host.waitFor(() -> !storage(activity).contains("work"));
        AppDatabase database = AppDatabase.getInstance(activity, BaseApp.getExecutors());
        // Removing the server also deletes its stored row.
        assertEquals(0, (int) Host.offMainThread(() -> database.remoteDeviceDao().getAll().size()));
    }

    @Test
    public void theStorageTypeListIsShownAgainWhenTheSystemRestoresTheActivity() throws Exception {
        MainActivity activity = Host.start();
        activity.findViewById(R.id.action_overflow).performClick();
        Host.idle();
        assertTrue(JobScreen.popupChoice(R.id.add_cloud_storage));
        dialog(activity, ListDialog.class);
        // restored rebuilds the activity with the list dialog open. Position 1 of the list rebuilt
        // in the new activity is still WebDav, the index that newServerForm uses for WebDAV.
        ListDialog types = dialog(restored(activity), ListDialog.class);
        assertEquals("WebDav", ((AlertDialog) types.getDialog()).getListView().getAdapter().getItem(1));
    }

    @Test
    public void theServerFormTheSystemRestoresKeepsWhatWasEnteredAndAddsTheServer() throws Exception {
        String uri = sftpServer("a.txt");
        MainActivity activity = Host.start();
        // The form is filled but not submitted before the restore, so only the saved dialog state
        // carries the entries.
        fill(newServerForm(activity, 0), uri, "kept", "user", "secret");
        MainActivity restored = restored(activity);
        CloudDeviceDialog form = dialog(restored, CloudDeviceDialog.class);
        assertEquals(uri, all(view(form), EditText.class).get(0).getText().toString());
        press(form, AlertDialog.BUTTON_POSITIVE);
        // Submitting the restored form adds the server to the restored activity.
        Host.waitFor(() -> storage(restored).contains("kept"));
    }

    @Test
    public void aWrongPasswordIsReported() throws Exception {
        String uri = sftpServer("a.txt");
        MainActivity activity = Host.start();
        // Adding succeeds despite the wrong password, because the credentials are first used when
        // the server is mounted below.
        addServer(activity, 0, uri, "box", "wrong");
        JobScreen.rowIn(activity.findViewById(R.id.expand_menu), "box").performClick();
        // Waits until an AlertDialog is showing and no operation is still running, so the failed
        // mount has fully ended.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && activity.tabController.runningOperations.isEmpty());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                .anyMatch(text -> text.startsWith("Auth fail")));
        // A failed mount leaves no mount shortcut.
        assertTrue(activity.tabController.shortcuts.isEmpty());
    }

    @Test
    public void aServerIsUnmountedFromTheDrawer() throws Exception {
        String uri = sftpServer("a.txt");
        MainActivity activity = Host.start();
        addServer(activity, 0, uri, "unit", "secret");
        open(activity, "unit", "a.txt");
        JobScreen.drawerMenu(activity, "unit", R.id.umount);
        Host.waitFor(() -> activity.tabController.shortcuts.isEmpty() && !JobScreen.listed(activity, "a.txt"));
        // With no mount left, the drawer no longer shows the Mount points group.
        assertFalse(texts(activity.findViewById(R.id.expand_menu)).contains("Mount points"));
    }
}
