/*
 * Wraps a RemoteDeviceRepository in a lazily created singleton; the volatile field and class lock
 * make concurrent first calls create just one instance.
 */
package mao.filebrowser.db;

public class RemoteDeviceStore {
    private static volatile RemoteDeviceStore instance;
    public final mao.filebrowser.db.dao.RemoteDeviceRepository dao;

    private RemoteDeviceStore(mao.filebrowser.db.dao.RemoteDeviceRepository dao) {
        this.dao = dao;
    }

    public static RemoteDeviceStore getInstance(mao.filebrowser.db.dao.RemoteDeviceRepository dao) {
        if (instance == null) {
            synchronized (RemoteDeviceStore.class) {
                if (instance == null) {
                    instance = new RemoteDeviceStore(dao);
                }
            }
        }
        return instance;
    }
}
