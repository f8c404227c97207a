/*
 * Declares callbacks that receive byte ranges and supply a password string.
 */
package mao.archive.unrar;

import androidx.annotation.Keep;

@Keep
public interface UnrarCallback {
    @Keep
    boolean processData(byte[] data, int offset, int length);

    @Keep
    String needPassword();
}
