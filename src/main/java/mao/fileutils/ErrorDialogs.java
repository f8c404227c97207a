/*
 * Shows an error message in a dialog that has only an OK button, and holds a fixed list of charset
 * names.
 */
package mao.fileutils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import mao.filebrowser.R;
import mao.filebrowser.ui.BaseApp;

public final class ErrorDialogs {
    public static final String[] ENCODINGS = new String[]{"UTF-8", "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE", "Shift_JIS", "GB18030", "GBK", "EUC-JP", "EUC-KR", "Big5", "ISO-8859-1", "ISO-8859-2", "ISO-8859-5", "ISO-8859-8", "ISO-8859-9", "windows-1251", "windows-1256", "KOI8-R"};

    /**
     * Can be called from any thread, because building the dialog is handed to BaseApp's
     * runOnMainThread.
     */
    public static void showError(final Context context, final String message) {
        BaseApp.getInstance().runOnMainThread(() -> ErrorDialogs.buildErrorDialog(context, message));
    }

    /**
     * The positive button has a null listener, so pressing OK just dismisses the dialog.
     */
    private static void buildErrorDialog(Context context, String message) {
        (new AlertDialog.Builder(context)).setTitle(R.string.error).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }
}
