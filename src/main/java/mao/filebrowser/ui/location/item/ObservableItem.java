/*
 * Common data-binding base that the location list's item classes extend.
 */
package mao.filebrowser.ui.location.item;

public abstract class ObservableItem extends androidx.databinding.BaseObservable {
}
