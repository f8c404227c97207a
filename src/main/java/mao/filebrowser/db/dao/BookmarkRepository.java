/*
 * Runs BookmarkDao calls on executor.scheduled and reports each outcome through a LiveData
 * returned at once. getAll delivers the ordered list; insert, insertAll and deleteById deliver
 * TRUE once the DAO call has returned.
 */
package mao.filebrowser.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import mao.filebrowser.db.entity.Bookmark;
import mao.fileutils.AppExecutors;

public final class BookmarkRepository {
	private final BookmarkDao dao;
	private final AppExecutors executor;

	public BookmarkRepository(BookmarkDao dao, AppExecutors executor) {
		this.dao = dao;
		this.executor = executor;
	}

	public LiveData<List<Bookmark>> getAll() {
		MutableLiveData<List<Bookmark>> l = new MutableLiveData<>();
		executor.scheduled.execute(() -> postGetAll(l));
		return l;
	}
	private void postGetAll(MutableLiveData<List<Bookmark>> l) {
		l.postValue(dao.getAll());
	}

	public LiveData<Boolean> insert(Bookmark item) {
		MutableLiveData<Boolean> l = new MutableLiveData<>();
		executor.scheduled.execute(() -> postInsert(item, l));
		return l;
	}
	/**
	 * TRUE is posted only after dao.insert returns; if it throws, the returned LiveData stays
	 * without a value.
	 */
	private void postInsert(Bookmark item, MutableLiveData<Boolean> l) {
		dao.insert(item);
		l.postValue(Boolean.TRUE);
	}

	public LiveData<Boolean> insertAll(List<Bookmark> items) {

		MutableLiveData<Boolean> l = new MutableLiveData<>();
		executor.scheduled.execute(() -> postInsertAll(items, l));
		return l;
	}
	private void postInsertAll(List<Bookmark> items, MutableLiveData<Boolean> l) {
		// Same rule as postInsert: TRUE follows only a completed batch, and a failed batch leaves
		// the LiveData empty.
		dao.insertAll(items);
		l.postValue(Boolean.TRUE);
	}

	public LiveData<Boolean> deleteById(String entryId) {

		MutableLiveData<Boolean> l = new MutableLiveData<>();
		executor.scheduled.execute(() -> postDeleteById(entryId, l));
		return l;
	}
	/**
	 * The deleted-row count from dao.deleteById is discarded, so TRUE is posted even when no
	 * bookmark had this id.
	 */
	private void postDeleteById(String entryId, MutableLiveData<Boolean> l) {
		dao.deleteById(entryId);
		l.postValue(Boolean.TRUE);
	}
}
