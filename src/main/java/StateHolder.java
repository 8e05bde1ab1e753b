/**
 * Provides one lazily created shared instance with no state or behaviour of its own.
 */
public final class StateHolder {
    private static StateHolder instance = null;

    public static StateHolder getInstance() {
        if (instance == null) {
            instance = new StateHolder();
        }
        return instance;
    }
}
