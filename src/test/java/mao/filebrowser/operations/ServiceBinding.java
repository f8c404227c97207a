package mao.filebrowser.operations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The device's part in binding OperationService: Robolectric answers binds with what a test
 * registers, so the running service's binder is registered before the service binds itself.
 */
public final class ServiceBinding {

    private ServiceBinding() {
    }

    public static void register(Application app) {
        ServiceController<OperationService> controller = Robolectric.buildService(OperationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OperationService.class),
                controller.get().new LocalBinder());
        controller.create();
    }
}
