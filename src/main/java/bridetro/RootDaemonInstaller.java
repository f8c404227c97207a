package bridetro;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import mao.filebrowser.ui.BaseApp;

/**
 * Starts the root file server (RootDaemon) through su, as app_process running the app's code, and
 * points FileAccessor at its socket once it is ready; sendExitSignal ends it and FileAccessor goes
 * back to local file calls.
 */
public final class RootDaemonInstaller {
    private static final String TAG = "RootDaemonInstaller";
    private static RootDaemonInstaller instance;
    private final BaseApp app;
    /** The su process running the daemon; its standard input is the daemon's life line. */
    private Process process;
    /** Cleared by sendExitSignal, so a start still waiting for su gives up. */
    private boolean wanted;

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
     * Starts the daemon unless it runs already. su may wait for the user's grant, so the start
     * runs on a thread of its own, which then logs the daemon's output until it ends.
     */
    public void start2() {
        synchronized (this) {
            if (wanted) {
                return;
            }
            wanted = true;
        }
        new Thread(this::run, TAG).start();
    }

    private void run() {
        File socket = new File(app.getFilesDir(), "bridetro.socket");
        String command = "export CLASSPATH='" + app.getPackageCodePath() + "'; exec app_process /system/bin "
                + RootDaemon.class.getName() + " '" + socket.getPath() + "'";
        Process su;
        try {
            su = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.w(TAG, "no su: root access is not available", e);
            synchronized (this) {
                wanted = false;
            }
            return;
        }
        try (BufferedReader output = new BufferedReader(new InputStreamReader(su.getInputStream()))) {
            String line = output.readLine();
            synchronized (this) {
                if (!RootDaemon.READY.equals(line) || !wanted) {
                    Log.w(TAG, "root daemon not started: " + line);
                    wanted = false;
                    su.getOutputStream().close();
                    return;
                }
                process = su;
                FileAccessor.setSocketPath(socket.getPath());
            }
            while ((line = output.readLine()) != null) {
                Log.i(TAG, line);
            }
        } catch (IOException e) {
            Log.w(TAG, "root daemon output", e);
        }
        synchronized (this) {
            if (process == su) {
                // The daemon ended by itself: local file calls take over.
                process = null;
                wanted = false;
                FileAccessor.setSocketPath(null);
            }
        }
    }

    /**
     * Closes the daemon's standard input, which ends it. FileAccessor turns local at once; its
     * pooled connection is taken out and closed.
     */
    public static void sendExitSignal() {
        RootDaemonInstaller daemon = instance;
        if (daemon == null) {
            return;
        }
        synchronized (daemon) {
            daemon.wanted = false;
            Process su = daemon.process;
            daemon.process = null;
            if (su == null) {
                return;
            }
            FileAccessor pooled = FileAccessor.getInstance();
            FileAccessor.setSocketPath(null);
            try {
                pooled.close();
                su.getOutputStream().close();
            } catch (IOException e) {
                Log.w(TAG, "exit signal", e);
            }
        }
    }
}
