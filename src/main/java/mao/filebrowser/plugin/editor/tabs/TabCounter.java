/*
 * Bindable holder of a tab count, constructible only within its package.
 */
package mao.filebrowser.plugin.editor.tabs;

import androidx.databinding.BaseObservable;

public final class TabCounter extends BaseObservable {
public int counter;
TabCounter() {}
}
