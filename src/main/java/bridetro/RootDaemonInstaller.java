package bridetro;

import android.util.Log;

import mao.filebrowser.ui.BaseApp;

/**
 * Installs and starts the root helper daemon that serves file access as root. Bare for now: the
 * daemon comes with a later issue, so start2 only logs that root access is unavailable and
 * sendExitSignal has no daemon to stop.
 */
public final class RootDaemonInstaller {
    private static final String TAG = "RootDaemonInstaller";
    private static RootDaemonInstaller instance;
    private final BaseApp app;

    private RootDaemonInstaller(BaseApp app) {
        this.app = app;
    }

    public static synchronized RootDaemonInstaller getInstance(BaseApp app) {
        if (instance == null) {
            instance = new RootDaemonInstaller(app);
        }
        return instance;
    }

    /**
     * Would install the daemon into the app's files and start it as root.
     */
    public void start2() {
        Log.w(TAG, "root daemon not available in this build; " + app.getPackageName() + " runs without root");
    }

    /**
     * Would tell a running daemon to exit; none is ever started yet.
     */
    public static void sendExitSignal() {
    }
}
