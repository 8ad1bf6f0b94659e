package lifecycle;

/**
 * Told when the screen it was added to (through ActivityHost.addListener) is shown or hidden.
 */
public interface LifecycleListener {
    void onHostShown();

    void onHostHidden();
}
