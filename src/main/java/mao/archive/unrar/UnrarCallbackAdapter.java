/*
 * Base callback whose processData is final and always returns false.
 */
package mao.archive.unrar;

public abstract class UnrarCallbackAdapter implements UnrarCallback {

	@Override
	public final boolean processData(byte[] data, int offset, int length) {
		return false;
	}
}
