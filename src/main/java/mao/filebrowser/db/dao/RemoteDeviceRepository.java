/*
 * Runs RemoteDeviceDao calls on executor.scheduled and hands back a LiveData at once for each.
 * getAll delivers the device list; insert and deleteByEntryId post TRUE after the DAO returns.
 */
package mao.filebrowser.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import mao.filebrowser.db.entity.RemoteDevice;
import mao.fileutils.AppExecutors;

public final class RemoteDeviceRepository {
	private final RemoteDeviceDao dao;
	private final AppExecutors executor;

	public RemoteDeviceRepository(RemoteDeviceDao dao, AppExecutors executor) {
		this.dao = dao;
		this.executor = executor;
	}

	public LiveData<List<RemoteDevice>> getAll() {

		MutableLiveData<List<RemoteDevice>> l = new MutableLiveData<>();
		executor.scheduled.execute(() -> postGetAll(l));
		return l;
	}

	private void postGetAll(MutableLiveData<List<RemoteDevice>> l) {
		l.postValue(dao.getAll());
	}

	public LiveData<Boolean> insert(RemoteDevice item) {
		MutableLiveData<Boolean> l = new MutableLiveData<>();
		executor.scheduled.execute(() -> postInsert(item, l));
		return l;
	}
	/**
	 * TRUE is posted only after dao.insert returns; if it throws, the returned LiveData never gets
	 * a value.
	 */
	private void postInsert(RemoteDevice item, MutableLiveData<Boolean> l) {
		dao.insert(item);
		l.postValue(Boolean.TRUE);
	}

	public LiveData<Boolean> deleteByEntryId(String entryId) {

		MutableLiveData<Boolean> l = new MutableLiveData<>();
		executor.scheduled.execute(() -> postDeleteByEntryId(entryId, l));
		return l;
	}
	/**
	 * TRUE is posted whether or not a row had this id, since the DAO does not report a count.
	 */
	private void postDeleteByEntryId(String entryId, MutableLiveData<Boolean> l) {
		dao.deleteByEntryId(entryId);
		l.postValue(Boolean.TRUE);
	}
}
