// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which no
// registry here serves: only what this program calls, written from its calls.
package androidx.databinding;

/**
 * Passed through to the bindings; this program defines no binding adapters that need one.
 */
public interface DataBindingComponent {
}
