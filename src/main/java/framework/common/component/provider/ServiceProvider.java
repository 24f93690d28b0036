package framework.common.component.provider;

/**
 * Hands out the implementation of a service registered with ServiceManager.
 */
public interface ServiceProvider<T> {
    T getImpl();
}
