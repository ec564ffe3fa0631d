package vellerel.kaviarasu.songs;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service that made it.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
