package commons.text;

import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

/**
 * Looks up the InputMethodManager through its hidden peekInstance() method.
 */
public final class InputMethodHelper {
    /**
     * The last InputMethodManager returned by peekInstance().
     */
    private static InputMethodManager cachedManager;

    /**
     * Reflective handle to InputMethodManager's hidden method peekInstance,
     * looked up once.
     */
    private static Method peekInstanceMethod;

    static {
        try {
            // If the lookup fails, peekInstanceMethod stays null. Each later invoke then throws,
            // and that exception is swallowed.
            peekInstanceMethod = Class.forName("android.view.inputmethod.InputMethodManager")
                    .getMethod("peekInstance");
        } catch (Exception e) {

        }
    }

    /**
     * Get InputMethodManager via InputMethodManager#peekInstance()
     *
     * @return InputMethodManager instance, or the previously cached one if the call fails
     */
    static InputMethodManager getInputMethodManager() {
        try {
            // A failed invoke keeps the previous value, which is null if none was ever obtained. A
            // successful call that returns null overwrites the cache with null.
            cachedManager = (InputMethodManager) peekInstanceMethod.invoke(null);
        } catch (Exception e) {

        }

        return cachedManager;
    }
}
