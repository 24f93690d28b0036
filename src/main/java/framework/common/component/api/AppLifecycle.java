package framework.common.component.api;

/**
 * The app-lifecycle component (see AppComponent).
 */
public interface AppLifecycle extends AppComponent {
}
