package callback;

/**
 * An ApiCallback for a loaded product or detail that also hears of the loaded value before the
 * success call, so the implementer can cache it.
 */
public interface ProductCallback<T> extends ApiCallback<T> {

    /**
     * The loaded value, given before onSuccess.
     */
    default void onReceived(T data) {
    }
}
