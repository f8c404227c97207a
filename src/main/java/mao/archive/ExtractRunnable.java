package mao.archive;

import java.io.PipedOutputStream;

import net.sf.sevenzipjbinding.SevenZipException;

import org.tallafen.node.IoUtils;

final class ExtractRunnable implements Runnable {
	final ArchiveFileSystem archive;
	final PipedOutputStream pipe;
	final int itemIndex;

	ExtractRunnable(ArchiveFileSystem archive, PipedOutputStream pipe, int itemIndex) {
		this.archive = archive;
		this.pipe = pipe;
		this.itemIndex = itemIndex;
	}

	@Override
	public final void run() {
		// Runs on a pool thread. Closing the pipe in finally gives the reader end-of-stream, even
		// when extraction fails.
		try {
			ExtractPipeStream pipeStream = new ExtractPipeStream(this);
			// 在后台线程解压到管道
			ArchiveFileSystem.ExtractCallback callback = new ArchiveFileSystem.ExtractCallback(pipeStream, null, archive.state.alias, archive.state.source);
			archive.inArchive.extract(new int[] {itemIndex}, false, callback);
		}
		catch (SevenZipException e) {
		}
		finally {
			IoUtils.closeQuietly(pipe);
		}
	}

}
