// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which no
// registry here serves: only what this program calls, written from its calls.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Makes the binding of a layout from its inflated views.
 */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    /**
     * The mappers this one hands unknown layouts on to.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
