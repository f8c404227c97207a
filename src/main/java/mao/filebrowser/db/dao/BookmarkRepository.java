package mao.filebrowser.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.q;

import java.util.List;

import mao.filebrowser.db.entity.Bookmark;
import mao.fileutils.AppExecutors;

/**
 * Every DAO call runs on executor.scheduled, and each public method returns its object before the
 * work finishes.
 */
public final class BookmarkRepository {
	private final BookmarkDao dao;
	private final AppExecutors executor;

	public BookmarkRepository(BookmarkDao dao, AppExecutors executor) {
		this.dao = dao;
		this.executor = executor;
	}

	public LiveData<List<Bookmark>> getAll() {
		q<List<Bookmark>> l = new q<>();
		executor.scheduled.execute(() -> postGetAll(l));
		return l;
	}
	private void postGetAll(q<List<Bookmark>> l) {
		l.a(dao.getAll());
	}

	public LiveData<Boolean> insert(Bookmark item) {
		q<Boolean> l = new q<>();
		executor.scheduled.execute(() -> postInsert(item, l));
		return l;
	}
	private void postInsert(Bookmark item, q<Boolean> l) {
		dao.insert(item);
		l.a(Boolean.TRUE);
	}

	public LiveData<Boolean> insertAll(List<Bookmark> items) {

		q<Boolean> l = new q<>();
		executor.scheduled.execute(() -> postInsertAll(items, l));
		return l;
	}
	private void postInsertAll(List<Bookmark> items, q<Boolean> l) {
		// An exception in insertAll skips the next line, so a failed batch produces no TRUE.
		dao.insertAll(items);
		l.a(Boolean.TRUE);
	}

	public LiveData<Boolean> deleteById(String entryId) {

		q<Boolean> l = new q<>();
		executor.scheduled.execute(() -> postDeleteById(entryId, l));
		return l;
	}
	private void postDeleteById(String entryId, q<Boolean> l) {
		// The deleted-row count is ignored here, so TRUE follows even when nothing matched the id.
		dao.deleteById(entryId);
		l.a(Boolean.TRUE);
	}
}
