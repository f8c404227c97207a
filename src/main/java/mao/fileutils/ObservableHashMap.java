/*
 * Makes a HashMap observable for data binding: each mutating override first changes the map
 * through HashMap, then sends one notice through the callback registry. Each registered callback
 * gets the map and the key that changed.
 */
package mao.fileutils;

import androidx.databinding.CallbackRegistry;
import androidx.databinding.ObservableMap;

import java.util.HashMap;

/**
 * A HashMap that tells its callbacks of each key put or removed.
 */
public class ObservableHashMap<K, V> extends HashMap<K, V> implements ObservableMap<K, V> {

    private final CallbackRegistry<OnMapChangedCallback, ObservableMap<K, V>, Object> callbacks =
            new CallbackRegistry<>(new CallbackRegistry.NotifierCallback<OnMapChangedCallback, ObservableMap<K, V>, Object>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onNotifyCallback(OnMapChangedCallback callback, ObservableMap<K, V> sender, int arg, Object key) {
                    callback.onMapChanged(sender, key);
                }
            });

    @Override
    public void addOnMapChangedCallback(OnMapChangedCallback<? extends ObservableMap<K, V>, K, V> callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnMapChangedCallback(OnMapChangedCallback<? extends ObservableMap<K, V>, K, V> callback) {
        callbacks.remove(callback);
    }

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        // Notifies on every put, even when the key was already mapped to an equal value.
        callbacks.notifyCallbacks(this, 0, key);
        return old;
    }

    @Override
    public V remove(Object key) {
        // Checked before removing, because a null return can't tell a missing key from one mapped
        // to null; a missing key sends no notice.
        boolean present = containsKey(key);
        V old = super.remove(key);
        if (present) {
            callbacks.notifyCallbacks(this, 0, key);
        }
        return old;
    }

    @Override
    public void clear() {
        boolean notEmpty = !isEmpty();
        super.clear();
        // An empty map sends no notice; otherwise the callbacks get one notice with a null key
        // that stands for all keys at once.
        if (notEmpty) {
            callbacks.notifyCallbacks(this, 0, null);
        }
    }
}
