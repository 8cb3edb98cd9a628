package app.di;

import javax.inject.Provider;

/**
 * Provider subtype that declares no members of its own.
 */
public interface ScopedProvider extends Provider {
}
