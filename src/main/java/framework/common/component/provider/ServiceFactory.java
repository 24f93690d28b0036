package framework.common.component.provider;

/**
 * A provider asked again at every lookup, so it can hand out a new instance each time.
 */
public interface ServiceFactory<T> extends ServiceProvider<T> {
}
