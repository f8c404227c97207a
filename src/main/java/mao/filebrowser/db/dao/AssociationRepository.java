/*
 * Wraps AssociationDao so callers never run SQL on their own thread: each public method hands the
 * DAO call to executor.scheduled and returns at once.
 */
package mao.filebrowser.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import mao.filebrowser.db.entity.FileAssociation;
import mao.fileutils.AppExecutors;

public final class AssociationRepository {
	private final AssociationDao dao;
	private final AppExecutors executor;

	public AssociationRepository(AssociationDao dao, AppExecutors executor) {
		this.dao = dao;
		this.executor = executor;
	}

	public LiveData<FileAssociation> findByExtension(String ext) {

		// The LiveData starts with no value; postValue fills it later, with null when no
		// association matches.
		MutableLiveData<FileAssociation> l = new MutableLiveData<>();
		executor.scheduled.execute(() -> postFindByExtension(ext, l));
		return l;
	}
	private void postFindByExtension(String ext, MutableLiveData<FileAssociation> l) {
		l.postValue(dao.findByExtension(ext));
	}

	public void insert(FileAssociation item) {
		executor.scheduled.execute(() -> postInsert(item));
	}
	private void postInsert(FileAssociation item) {
		dao.insert(item);
	}

}
