package commons.text;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Looks up the InputMethodManager.
 */
public final class InputMethodHelper {

    /**
     * Get the InputMethodManager of the context's window.
     *
     * @return InputMethodManager instance, or null if the context has none
     */
    static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
