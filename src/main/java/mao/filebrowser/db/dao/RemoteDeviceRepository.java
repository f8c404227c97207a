package mao.filebrowser.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.q;

import java.util.List;

import mao.filebrowser.db.entity.RemoteDevice;
import mao.fileutils.AppExecutors;

/**
 * Every DAO call runs on executor.scheduled. Public methods return at once with an object that
 * exists before the work finishes.
 */
public final class RemoteDeviceRepository {
	private final RemoteDeviceDao dao;
	private final AppExecutors executor;

	public RemoteDeviceRepository(RemoteDeviceDao dao, AppExecutors executor) {
		this.dao = dao;
		this.executor = executor;
	}

	public LiveData<List<RemoteDevice>> getAll() {

		q<List<RemoteDevice>> l = new q<>();
		executor.scheduled.execute(() -> postGetAll(l));
		return l;
	}

	private void postGetAll(q<List<RemoteDevice>> l) {
		l.a(dao.getAll());
	}

	public LiveData<Boolean> insert(RemoteDevice item) {
		q<Boolean> l = new q<>();
		executor.scheduled.execute(() -> postInsert(item, l));
		return l;
	}
	/**
	 * Boolean.TRUE is reached only after dao.insert returns without throwing.
	 */
	private void postInsert(RemoteDevice item, q<Boolean> l) {
		dao.insert(item);
		l.a(Boolean.TRUE);
	}

	public LiveData<Boolean> deleteByEntryId(String entryId) {

		q<Boolean> l = new q<>();
		executor.scheduled.execute(() -> postDeleteByEntryId(entryId, l));
		return l;
	}
	private void postDeleteByEntryId(String entryId, q<Boolean> l) {
		// The DAO discards the row count, so TRUE follows even when no device had this id.
		dao.deleteByEntryId(entryId);
		l.a(Boolean.TRUE);
	}
}
