package mao.filebrowser;

import java.nio.file.Paths;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of the start: points the device's external storage at the folder given by the
 * system property "storage", before the application is made.
 */
public class StorageFolderPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        String folder = System.getProperty("storage");
        if (folder != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder).toAbsolutePath());
        }
    }
}
