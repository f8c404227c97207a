package mao.archive;

import java.io.IOException;
import java.io.PipedOutputStream;

import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.SevenZipException;

import org.tallafen.node.IoUtils;

final class ExtractRunnable implements Runnable {
	final ArchiveFileSystem archive;
	final PipedOutputStream pipe;
	final int itemIndex;
	final ExtractPipeInput input;

	ExtractRunnable(ArchiveFileSystem archive, PipedOutputStream pipe, int itemIndex, ExtractPipeInput input) {
		this.archive = archive;
		this.pipe = pipe;
		this.itemIndex = itemIndex;
		this.input = input;
	}

	@Override
	public final void run() {
		// Runs on a pool thread. Closing the pipe in finally ends the reader's stream; a failure is
		// stored first, so the reader gets it instead of end of stream.
		try {
			ExtractPipeStream pipeStream = new ExtractPipeStream(this);
			// 在后台线程解压到管道
			ArchiveFileSystem.ExtractCallback callback = new ArchiveFileSystem.ExtractCallback(pipeStream, null, archive.state.alias, archive.state.source);
			archive.inArchive.extract(new int[] {itemIndex}, false, callback);
			if (callback.result != ExtractOperationResult.OK) {
				input.failure = new IOException("Can't read archive item: " + callback.result);
			}
		}
		catch (SevenZipException e) {
			input.failure = new IOException(e);
		}
		finally {
			IoUtils.closeQuietly(pipe);
		}
	}

}
