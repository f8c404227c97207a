/*
 * Declares an empty final class with no fields or methods.
 */
package mao.filebrowser.binding;

public final class SwitchMapHolder {
}
