package listeners;

/**
 * Implemented by a fragment that handles the back press itself: returns true when it consumed it.
 */
public interface BackPressableFragment {
    boolean onBackPressed();
}
