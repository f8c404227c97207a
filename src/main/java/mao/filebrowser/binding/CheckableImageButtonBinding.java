/*
 * Keeps a CheckableImageButton's checked state in two-way sync with a bound value. setChecked
 * pushes a value in only when it differs, and setCheckedListener sends each checked change through
 * notifyCheckedChanged to an InverseBindingListener so the bound value can be read back.
 */
package mao.filebrowser.binding;

import androidx.databinding.InverseBindingListener;

import mao.common.view.CheckableImageButton;

public final class CheckableImageButtonBinding {

    /**
     * Comparing first stops a value the button has just reported from being written back to it.
     */
    public static void setChecked(CheckableImageButton button, boolean checked) {
        if (button.isChecked() != checked) {
            button.setChecked(checked);
        }
    }

    public static void setCheckedListener(CheckableImageButton button,
                                                  final InverseBindingListener listener) {
        if (listener == null) {
            button.setOnCheckedChangeListener(null);
        } else {
            // The wrapper always passes a null checkListener, so every checked change only calls
            // listener.onChange().
            button.setOnCheckedChangeListener(
                    (view, isChecked) -> notifyCheckedChanged(null, listener, view, isChecked));
        }
    }

    /**
     * Runs checkListener first when one is given, then listener.onChange(); listener must be
     * non-null.
     */
    private static void notifyCheckedChanged(
            CheckableImageButton.OnCheckedChangeListener checkListener,
            InverseBindingListener listener, CheckableImageButton button,
            boolean checked) {
        if (checkListener != null) {
            checkListener.onCheckedChanged(button, checked);
        }
        listener.onChange();
    }
}
