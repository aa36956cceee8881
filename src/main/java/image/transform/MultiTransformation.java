/*
 * Chains the given steps: each step's b call receives the previous step's result with the same
 * context and size, and the last result is returned. a forwards the digest to every step in list
 * order. Equality compares the lists in order, so the same steps given in another order are not
 * equal.
 */
package image.transform;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

/**
 * Applies several transformations in series to a single resource.
 *
 * @param <T> The type of resource the transformations operate on.
 */
public class MultiTransformation<T> implements k1.i_2<T> {
  private final Collection<? extends k1.i_2<T>> transformations;

  @SafeVarargs
  public MultiTransformation(k1.i_2<T>... transformationList) {
    // An empty list would return the input untouched, so it is rejected.
    if (transformationList.length == 0) {
      throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
    }
    this.transformations = Arrays.asList(transformationList);
  }

  @Override
  public void a(MessageDigest md) {
    for (k1.i_2<T> transformation : transformations) {
      transformation.a(md);
    }
  }

  @Override
  public n1.v_2<T> b(Context context, n1.v_2<T> resource, int outWidth, int outHeight) {
    n1.v_2<T> previous = resource;
    for (k1.i_2<T> transformation : transformations) {
      n1.v_2<T> transformed = transformation.b(context, previous, outWidth, outHeight);
      // Intermediate results are released once they are no longer needed
      if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
        previous.b();
      }
      previous = transformed;
    }

    return previous;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof MultiTransformation) {
      MultiTransformation<?> other = (MultiTransformation<?>) o;
      return transformations.equals(other.transformations);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return transformations.hashCode();
  }
}
