package mao.fileutils;

import androidx.databinding.ObservableArrayList;

/**
 * An observable list whose items can be moved; a move is told as a removal and an insertion.
 */
public class ObservableItemList<T> extends ObservableArrayList<T> implements MovableList {

    @Override
    public void move(int from, int to) {
        add(to, remove(from));
    }
}
