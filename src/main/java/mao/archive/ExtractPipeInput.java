package mao.archive;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * The reading end of a pipe that a pool thread extracts into. The extracting thread stores a
 * failure before it closes the writing end, and the reader then gets that failure instead of end
 * of stream.
 */
final class ExtractPipeInput extends PipedInputStream {
	volatile IOException failure;

	ExtractPipeInput(int pipeSize) {
		super(pipeSize);
	}

	@Override
	public synchronized int read() throws IOException {
		int b = super.read();
		if (b == -1 && failure != null) throw failure;
		return b;
	}
}
