// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which no
// registry here serves: only what this program calls, written from its calls.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The base of the bindings: finds the layout's views, watches the observables that the binding
 * registers, and runs executeBindings on the main thread after a change, or at once on
 * executePendingBindings.
 */
public abstract class ViewDataBinding extends BaseObservable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<View, ViewDataBinding> boundRoots = new WeakHashMap<>();

    private final View root;
    private final FieldListener[] localFieldObservers;
    private ViewDataBinding containingBinding;
    private boolean pendingRebind;
    /**
     * Unlike the library, this runs executePendingBindings even while the root is detached,
     * instead of waiting for the root to be attached again.
     */
    private final Runnable rebindRunnable = () -> {
        synchronized (this) {
            pendingRebind = false;
        }
        executePendingBindings();
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.localFieldObservers = new FieldListener[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    /**
     * Told of a change of the observable registered at localFieldId; returns whether views must be
     * bound again.
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /**
     * The library turns a call made while bindings are running into a scheduled rebind; this stub
     * has no such guard, so such a call runs them again.
     */
    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
        } else if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other.hasPendingBindings()) {
            other.executeBindings();
        }
    }

    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        // The library schedules this as a Choreographer frame callback; this stub posts it to a
        // Handler on the main looper.
        mainHandler.post(rebindRunnable);
    }

    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.containingBinding = this;
        }
    }

    /**
     * The library keeps the binding in the view's tag; here a static map holds it, and the view's
     * tag is left alone.
     */
    protected void setRootTag(View view) {
        synchronized (boundRoots) {
            boundRoots.put(view, this);
        }
    }

    static ViewDataBinding getBinding(View view) {
        synchronized (boundRoots) {
            return boundRoots.get(view);
        }
    }

    protected boolean updateRegistration(int localFieldId, Observable observable) {
        return updateRegistration(localFieldId, (Object) observable);
    }

    protected boolean updateRegistration(int localFieldId, ObservableList<?> observable) {
        return updateRegistration(localFieldId, (Object) observable);
    }

    protected boolean updateRegistration(int localFieldId, ObservableMap<?, ?> observable) {
        return updateRegistration(localFieldId, (Object) observable);
    }

    private boolean updateRegistration(int localFieldId, Object observable) {
        FieldListener listener = localFieldObservers[localFieldId];
        if (listener != null) {
            if (listener.target == observable) {
                return false;
            }
            listener.unregister();
            localFieldObservers[localFieldId] = null;
        }
        if (observable == null) {
            return listener != null;
        }
        listener = new FieldListener(localFieldId, observable);
        localFieldObservers[localFieldId] = listener;
        listener.register();
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    /**
     * The views of an inflated layout by slot: the root and the views tagged "binding_N" at N,
     * the views with the given ids at their slots, and the bindings of included layouts.
     */
    protected static Object[] mapBindings(DataBindingComponent component, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(component, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent component, View view, Object[] bindings,
                                    IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String) {
            String name = (String) tag;
            if (isRoot && name.startsWith("layout")) {
                // A suffix that is not a number makes parseInt throw here, where the library
                // leaves the slot unset.
                index = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
            } else if (name.startsWith("binding_")) {
                index = Integer.parseInt(name.substring("binding_".length()));
            }
        }
        if (index < 0 && view.getId() > 0 && viewsWithIds != null) {
            int slot = viewsWithIds.get(view.getId(), -1);
            if (slot >= 0 && bindings[slot] == null) {
                bindings[slot] = view;
            }
        } else if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        IncludedLayouts.Include[] included = includes == null || index < 0 ? null : includes.byParent.get(index);
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only a single child tagged "layout/<name>_0" counts as an include; the library also
            // binds the several children of an included merge layout together.
            IncludedLayouts.Include include = IncludedLayouts.find(included, child.getTag());
            if (include != null) {
                ViewDataBinding binding = getBinding(child);
                bindings[include.index] = binding != null ? binding
                        : DataBindingUtil.bind(component, child, include.layoutId);
            } else {
                mapBindings(component, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    /**
     * The layouts included in a binding's layout, by the slot of the view that holds them.
     */
    public static class IncludedLayouts {
        static final class Include {
            final String layout;
            final int index;
            final int layoutId;

            Include(String layout, int index, int layoutId) {
                this.layout = layout;
                this.index = index;
                this.layoutId = layoutId;
            }
        }

        final SparseArray<Include[]> byParent = new SparseArray<>();

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            Include[] includes = new Include[layouts.length];
            for (int i = 0; i < layouts.length; i++) {
                includes[i] = new Include(layouts[i], indexes[i], layoutIds[i]);
            }
            byParent.put(index, includes);
        }

        static Include find(Include[] includes, Object tag) {
            if (includes != null && tag instanceof String) {
                for (Include include : includes) {
                    if (tag.equals("layout/" + include.layout + "_0")) {
                        return include;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Registered on one observable for a local field; tells the binding of its changes.
     */
    private final class FieldListener extends Observable.OnPropertyChangedCallback {
        final int localFieldId;
        final Object target;
        private ObservableList.OnListChangedCallback<ObservableList<Object>> listCallback;
        private ObservableMap.OnMapChangedCallback<ObservableMap<Object, Object>, Object, Object> mapCallback;

        /**
         * The library's listeners reach the binding through a weak reference; these inner
         * instances hold it strongly, so a registered observable keeps the binding reachable.
         */
        FieldListener(int localFieldId, Object target) {
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            handleFieldChange(localFieldId, sender, propertyId);
        }

        @SuppressWarnings("unchecked")
        void register() {
            if (target instanceof Observable) {
                ((Observable) target).addOnPropertyChangedCallback(this);
            } else if (target instanceof ObservableList) {
                listCallback = new ObservableList.OnListChangedCallback<ObservableList<Object>>() {
                    @Override
                    public void onChanged(ObservableList<Object> sender) {
                        handleFieldChange(localFieldId, sender, 0);
                    }

                    @Override
                    public void onItemRangeChanged(ObservableList<Object> sender, int start, int count) {
                        onChanged(sender);
                    }

                    @Override
                    public void onItemRangeInserted(ObservableList<Object> sender, int start, int count) {
                        onChanged(sender);
                    }

                    @Override
                    public void onItemRangeMoved(ObservableList<Object> sender, int from, int to, int count) {
                        onChanged(sender);
                    }

                    @Override
                    public void onItemRangeRemoved(ObservableList<Object> sender, int start, int count) {
                        onChanged(sender);
                    }
                };
                ((ObservableList<Object>) target).addOnListChangedCallback(listCallback);
            } else {
                mapCallback = new ObservableMap.OnMapChangedCallback<ObservableMap<Object, Object>, Object, Object>() {
                    @Override
                    public void onMapChanged(ObservableMap<Object, Object> sender, Object key) {
                        handleFieldChange(localFieldId, sender, 0);
                    }
                };
                ((ObservableMap<Object, Object>) target).addOnMapChangedCallback(mapCallback);
            }
        }

        @SuppressWarnings("unchecked")
        void unregister() {
            if (target instanceof Observable) {
                ((Observable) target).removeOnPropertyChangedCallback(this);
            } else if (target instanceof ObservableList) {
                ((ObservableList<Object>) target).removeOnListChangedCallback(listCallback);
            } else {
                ((ObservableMap<Object, Object>) target).removeOnMapChangedCallback(mapCallback);
            }
        }
    }
}
