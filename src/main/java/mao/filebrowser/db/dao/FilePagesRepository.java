/*
 * Forwards FilePagesDao calls to executor.scheduled so they do not run on the caller's thread.
 * Only getAll reports back, through a LiveData filled later by postValue; insert, insertAll and
 * deleteByEntryId give the caller no signal of completion or failure.
 */
package mao.filebrowser.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import mao.filebrowser.db.entity.FilePages;
import mao.fileutils.AppExecutors;

public final class FilePagesRepository {
	private final FilePagesDao dao;
	private final AppExecutors executor;

	public FilePagesRepository(FilePagesDao filePagesDao, AppExecutors ex) {
		this.dao = filePagesDao;
		this.executor = ex;
	}

	public LiveData<List<FilePages>> getAll() {

		MutableLiveData<List<FilePages>> l = new MutableLiveData<>();
		executor.scheduled.execute(() -> postGetAll(l));
		return l;
	}
	private void postGetAll(MutableLiveData<List<FilePages>> l) {
		l.postValue(dao.getAll());
	}

	private void postInsert(FilePages item) {
		dao.insert(item);
	}

	public void insert(FilePages item) {
		executor.scheduled.execute(() -> postInsert(item));
	}

	private void postInsertAll(List<FilePages> items) {
		dao.insertAll(items);
	}
	/**
	 * Each call is queued separately, so whether an insertAll and a following getAll run in that
	 * order depends on how executor.scheduled runs its tasks.
	 */
	public void insertAll(List<FilePages> items) {
		executor.scheduled.execute(() -> postInsertAll(items));
	}

	private void postDeleteByEntryId(String id) {
		dao.deleteByEntryId(id);
	}
	public void deleteByEntryId(String id) {
		executor.scheduled.execute(() -> postDeleteByEntryId(id));
	}

}
