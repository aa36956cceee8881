package image.transform;

import java.security.MessageDigest;

/** A set of {@link Option Options} used to update a cache key digest. */
public final class Options implements k1.c_2 {
  /**
   * Option equality is by key alone, so two Option objects with one key address a single entry.
   */
  private final q.a_2<Option<?>, Object> values = new g2.b_2<>();

  @SuppressWarnings("unchecked")
  private static <T> void updateOption(Option<T> option, Object value, MessageDigest md) {
    option.update((T) value, md);
  }

  @Override
  public void a(MessageDigest messageDigest) {
    // Only options that were set feed the digest; unset options add nothing even with a default.
    for (int i = 0; i < values.size(); i++) {
      updateOption(values.i(i), values.m(i), messageDigest);
    }
  }

  /**
   * Returns the current value of the given {@link Option}, or its default value if it has never
   * been set.
   */
  public <T> T get(Option<T> option) {
    // The default applies only when the option is absent, not when its stored value is null.
    return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
  }

  /** Adds all options from other. */
  public void putAll(Options other) {
    values.j(other.values);
  }

  /**
   * Sets the value of the given {@link Option}, replacing the previous value if present, and
   * returns this set.
   */
  @SuppressWarnings("unchecked")
  public <T> Options set(Option<T> option, T value) {
    values.put(option, value);

    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
