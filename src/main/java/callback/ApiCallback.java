package callback;

/**
 * Result of a server call or a cache read. Every method has a default, so an implementer overrides
 * only the ones it needs.
 * <p>
 * onSuccess and onResult are one event under two names, and so are onError and onFailure: the
 * default of each name passes the call on to the other name of its pair when the implementer
 * overrides that one. A caller may therefore invoke either name and reach whichever the implementer
 * wrote. An event whose pair the implementer overrides neither name of is dropped.
 */
public interface ApiCallback<T> {

    default void onSuccess(T data) {
        if (overrides(this, "onResult", Object.class)) onResult(data);
    }

    default void onResult(T data) {
        if (overrides(this, "onSuccess", Object.class)) onSuccess(data);
    }

    /**
     * The message is the error text or, from ApiErrorHandler, an ErrorMessage as JSON.
     */
    default void onError(String message) {
        if (overrides(this, "onFailure", String.class)) onFailure(message);
    }

    default void onFailure(String message) {
        if (overrides(this, "onError", String.class)) onError(message);
    }

    /**
     * True when the callback's class (or a superclass) declares the method itself, rather than
     * inheriting this interface's default. A generic override is found through its bridge method.
     */
    private static boolean overrides(Object callback, String name, Class<?> parameterType) {
        try {
            return !callback.getClass().getMethod(name, parameterType).isDefault();
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
