package framework.common.component.provider;

/**
 * Helpers for service providers.
 */
public final class ServiceProviders {
    private ServiceProviders() {
    }

    /** A provider that asks the given one once and then keeps handing out that instance. */
    public static <T> ServiceProvider<T> wrap(final ServiceProvider<T> provider) {
        return new ServiceProvider<T>() {
            private volatile T instance;

            @Override
            public T getImpl() {
                if (instance == null) {
                    synchronized (this) {
                        if (instance == null) {
                            instance = provider.getImpl();
                        }
                    }
                }
                return instance;
            }
        };
    }
}
