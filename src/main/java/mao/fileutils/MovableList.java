package mao.fileutils;

/**
 * A list whose items can be moved to another position.
 */
public interface MovableList {

    void move(int from, int to);
}
