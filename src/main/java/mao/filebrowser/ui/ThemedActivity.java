/*
 * Base activity that publishes itself in the static current field and tints the navigation bar
 * with the theme's primary color. The static helpers show, dismiss or look up dialog fragments
 * through current's fragment manager and do nothing, or return null, when no activity is current.
 */
package mao.filebrowser.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import mao.filebrowser.R;
import mao.fileutils.ResourceUtils;

@SuppressLint("Registered")
public class ThemedActivity extends AppCompatActivity {

    /**
     * The most recently created or resumed activity, used to show and look up dialogs.
     */
    public static ThemedActivity current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so code running inside it already finds this activity
        // through current.
        current = this;
        super.onCreate(savedInstanceState);
        int color = ResourceUtils.getAttrColor(R.attr.colorPrimary);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = current.getWindow();
            // With a black primary color and an already black navigation bar the system-bar
            // background flag is cleared; otherwise it is set, which setNavigationBarColor needs
            // to take effect.
            if (color == Color.BLACK && window.getNavigationBarColor() == Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setNavigationBarColor(color);
        }
    }

    @Override
    public void onResume() {
        current = this;
        super.onResume();
    }

    public static void showFragment(DialogFragment fragment, String tag) {
        ThemedActivity current = ThemedActivity.current;
        if (current == null)
            return;
        FragmentManager fm = current.getSupportFragmentManager();
        fragment.show(fm, tag);
        // Runs the show transaction at once, so findFragment or dismissFragment with the same tag
        // can find the dialog immediately.
        fm.executePendingTransactions();
    }

    public static void dismissFragment(String tag) {
        ThemedActivity current = ThemedActivity.current;
        if (current == null)
            return;
        Fragment fragment = current.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static Fragment findFragment(String tag) {
        ThemedActivity current = ThemedActivity.current;
        if (current == null)
            return null;
        return current.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here: opening B from A sets current to B before A may
        // be destroyed, and A must not wipe that.
        if (current == this)
            current = null;
    }
}
