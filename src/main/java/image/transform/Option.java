package image.transform;

import java.security.MessageDigest;

/**
 * An option with a key, a default value and an updater that adds it to a cache key digest.
 *
 * @param <T> The type of the object that will be used to update the digest.
 */
public final class Option<T> {
  /**
   * Shared no-op updater; the unchecked cast in emptyUpdater holds since it never reads the value.
   */
  private static final Updater<Object> EMPTY_UPDATER =
      new Updater<Object>() {
        @Override
          public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
          // Do nothing.
        }
      };

  private final T defaultValue;
  private final Updater<T> updater;
  private final String key;

  /**
   * Computed lazily; two threads may both compute it, giving equal bytes from the same key.
   */
  private volatile byte[] keyBytes;

  private Option(String key, T defaultValue, Updater<T> updater) {
    this.key = g2.j_2.b(key);
    this.defaultValue = defaultValue;
    this.updater = g2.j_2.d(updater);
  }

  public static <T> Option<T> create(String key, T defaultValue, Updater<T> updater) {
    return new Option<>(key, defaultValue, updater);
  }

  private static <T> Updater<T> emptyUpdater() {
    return (Updater<T>) EMPTY_UPDATER;
  }

  private byte[] getKeyBytes() {
    if (keyBytes == null) {
      keyBytes = key.getBytes(k1.c_2.a_5);
    }
    return keyBytes;
  }

  /**
   * No default and a no-op updater, so this option never changes the digest.
   */
  public static <T> Option<T> ofKey(String key) {
    return new Option<>(key, /*defaultValue=*/ null, Option.<T>emptyUpdater());
  }

  public static <T> Option<T> ofDefault(String key, T defaultValue) {
    return new Option<>(key, defaultValue, Option.<T>emptyUpdater());
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  /**
   * Equality and hashCode use only the key, so options differing only in default or updater are
   * interchangeable.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  public void update(T updatedValue, MessageDigest messageDigest) {
    // The updater gets the key bytes so it can tag the value inside the digest.
    updater.update(getKeyBytes(), updatedValue, messageDigest);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + key + "'}";
  }

  public interface Updater<T> {
    /**
     * Updates messageDigest incorporating the given value.
     *
     * @param keyBytes keyBytes
     * @param value     The value to be incorporated into messageDigest.
     * @param messageDigest a MessageDigest.
     */
    void update(byte[] keyBytes, T value, MessageDigest messageDigest);
  }
}
