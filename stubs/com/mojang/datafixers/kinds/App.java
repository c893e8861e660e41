// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.kinds.App (the library is not available here).
package com.mojang.datafixers.kinds;

/**
 * A value of type {@code A} inside the container {@code F}. Record codec builders are {@code App}s of
 * their record's marker type, which lets the compiler infer the record type in {@code forGetter}.
 */
public interface App<F, A> {
}
