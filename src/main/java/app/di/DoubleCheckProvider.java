package app.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Double-checked-lock wrapper around any {@link Provider}, ensuring the
 * underlying provider is invoked at most once across threads.
 *
 * <ul>
 *   <li>{@link #UNINITIALIZED} sentinel marks "not yet initialized".
 *   <li>{@link #resolveReentrant(Object, Object)} guards against
 *       reentrant circular factory invocation.
 *   <li>The provider reference is cleared once the instance is
 *       materialized so the factory closure can be GC'd.
 * </ul>
 */
public final class DoubleCheckProvider implements Provider {

  /**
   * A private sentinel that no provider can return. A null result is therefore cached like any
   * other value.
   */
  private static final Object UNINITIALIZED = new Object();

  /** Cleared once resolved to release the provider closure. */
  private volatile Provider provider;

  /**
   * Holds the materialized value, or the {@link #UNINITIALIZED}
   * sentinel until first {@link #get()}. Volatile so the
   * double-checked-lock optimization below is correct under the
   * Java Memory Model.
   */
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheckProvider(Provider provider) {
    this.provider = provider;
  }

  /**
   * Convenience factory: if {@code provider} is already a
   * {@link DoubleCheckProvider} it is returned as is, otherwise wrapped.
   */
  public static Provider doubleCheck(Provider provider) {
    Preconditions.checkNotNull(provider);
    // Avoids wrapping twice, which would add a second lock around the same provider.
    if (provider instanceof DoubleCheckProvider) {
      return provider;
    }
    return new DoubleCheckProvider(provider);
  }

  @Override
  public Object get() {
    // A single volatile read. Once the value is set, callers never take the lock.
    Object result = instance;
    // Fast path: skip the lock once initialized.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock, because another thread may have finished initializing while this
        // one waited.
        result = instance;
        if (result == UNINITIALIZED) {
          // Runs while holding the lock. A recursive get() on the same thread re-enters the lock
          // and may store a value first.
          result = provider.get();
          // Throws if a recursive call already stored a different instance.
          instance = resolveReentrant(instance, result);
          // Release the provider closure now that we have a value.
          provider = null;
        }
      }
    }
    return result;
  }

  /**
   * Returns {@code current}, unless {@code previous} already holds a
   * different real value, which means the provider was invoked
   * recursively; in that case throws.
   */
  public static Object resolveReentrant(Object previous, Object current) {
    // Compares by identity, not equals(). A recursive call that stored the same object is
    // accepted.
    if (previous != UNINITIALIZED && previous != current) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + previous
              + " & "
              + current
              + ". This is likely due to a circular dependency.");
    }
    return current;
  }
}
