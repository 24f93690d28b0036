package framework.common.component.runtime;

import framework.common.component.provider.ServiceFactory;
import framework.common.component.provider.ServiceProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's service registry: a service interface maps to the provider of its implementation.
 * AppRuntime registers into and reads from the same registry.
 */
public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<Class<?>, ServiceProvider<?>> providers = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /** A later registration of the same interface replaces the earlier one. */
    public <T> void registerService(Class<T> service, ServiceProvider<? extends T> provider) {
        providers.put(service, provider);
    }

    public <T> void registerFactory(Class<T> service, ServiceFactory<? extends T> factory) {
        providers.put(service, factory);
    }

    /** The implementation the provider hands out, or null when nothing is registered. */
    public <T> T getService(Class<T> service) {
        ServiceProvider<?> provider = providers.get(service);
        return provider == null ? null : service.cast(provider.getImpl());
    }
}
