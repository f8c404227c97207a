/*
 * Bindable sort settings that split a combined order code into a base order and a descending flag.
 * Each base order has its own boolean test.
 */
package mao.filebrowser.ui.search;

import androidx.databinding.BaseObservable;

import mao.fileutils.FileComparators;

public final class SortOptions extends BaseObservable {
    public int order;
    public boolean descending;
    public boolean perFolder;

    public SortOptions(int order, boolean perFolder) {
        // Both parts are derived by FileComparators from the same code, so the direction is held
        // apart from the kind of sort.
        this.order = FileComparators.baseOrder(order);
        this.descending = FileComparators.isDescending(order);
        this.perFolder = perFolder;
    }

    public boolean isByName() {
        return order == 1;
    }

    public boolean isByDate() {
        return order == 3;
    }

    public boolean isBySize() {
        return order == 5;
    }

    public boolean isByType() {
        return order == 7;
    }
}
