package app.di;

import V3.a_2;

/**
 * Provider subtype that declares no members of its own.
 */
public interface ScopedProvider extends a_2 {
}
