/*
 * Base for a data binding over a properties panel that nests two child bindings and a title text,
 * with a PropertiesJob as the view model that subclasses set.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.operations.item.PropertiesJob;

public abstract class AbstractPropertiesBinding extends ViewDataBinding {
    protected PropertiesJob viewModel;
    public final BasePropertiesBinding baseProperties;
    public final SearchItemBinding extraProperties;
    public final TextView titleText;

    protected AbstractPropertiesBinding(Object bindingComponent, View root, BasePropertiesBinding baseProperties, SearchItemBinding extraProperties, TextView titleText) {
        // Three local observable slots are reserved, which PropertiesBinding maps to the two
        // children and the view model.
        super(bindingComponent, root, 3);
        this.baseProperties = baseProperties;
        // Marking each child as contained routes rebind requests from the child through this
        // binding.
        this.setContainedBinding(this.baseProperties);
        this.extraProperties = extraProperties;
        this.setContainedBinding(this.extraProperties);
        this.titleText = titleText;
    }
    public abstract void setViewModel(PropertiesJob viewModel);
}
