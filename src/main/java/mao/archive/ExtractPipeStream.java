/*
 * Adapts extractor output to an ExtractRunnable's pipe: each write sends at most 65536 bytes of
 * the chunk, returns the count sent, and turns an IOException into SevenZipException.
 */
package mao.archive;

import java.io.IOException;

import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.SevenZipException;

final class ExtractPipeStream implements ISequentialOutStream {
	private final ExtractRunnable runnable;
	private byte[] buf = new byte[65536];


	ExtractPipeStream(ExtractRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final int write(byte[] data) throws SevenZipException {
		try {
			int length = data.length;
			if (length >= buf.length)
				length = buf.length;
			runnable.pipe.write(data, 0, length);
			return length;
		}
		catch (IOException e) {
			throw new SevenZipException(e);
		}
	}

}
